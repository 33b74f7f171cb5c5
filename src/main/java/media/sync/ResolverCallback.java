/*
 * Callback interface that hands a ContentResolver to its implementer through onResolver.
 */
package media.sync;

import android.content.ContentResolver;

public interface ResolverCallback {
    void onResolver(ContentResolver resolver);
}
