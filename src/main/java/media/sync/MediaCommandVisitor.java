/*
 * Applies diff results to the media provider through a ContentResolver. It inserts new items,
 * deletes or updates existing ones, and writes provider-assigned ids and bucket ids back into each
 * inserted item. The pair and visit hooks do nothing.
 */
package media.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.List;

public class MediaCommandVisitor implements DataSource2<List<MediaItem>> {
    /**
     * True by default, so deleteItems also removes each item's file before applying the item to
     * the resolver.
     */
    private boolean removeExisting = true;
    private ContentResolver resolver;

    public MediaCommandVisitor(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onPairVisit(List<MediaItem> origin, List<MediaItem> another) {

    }

    @Override
    public void onBeforeVisit(List<MediaItem> items) {

    }

    /**
     * An item whose insert returns no uri is left as it was. Otherwise it is marked inserted. Only
     * when the provider chose a different id is the bucket id read back from the new row; a failed
     * read is logged and the old bucket id is kept.
     */
    @Override
    public void insertItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            Uri uri = resolver.insert(item.getContentUri(), item.toContentValues());
            if (uri != null) {
                item.markInserted();
                // parseId takes the numeric last uri segment, for example 42 from a uri ending in
                // /42; the long is then cast to int.
                int newId = (int) ContentUris.parseId(uri);
                if (newId != item.getId()) {
                    item.setId(newId);
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.BUCKET_ID}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int bucketId = cursor.getInt(0);
                            //更新BucketID
                            item.setBucketId(bucketId);
                        }
                    } catch (Exception e) {
                        Log.e("MediaCommandVisitor", e.getMessage());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void deleteItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            // Items already marked deleted are skipped, so the same item is not applied a second
            // time.
            if (!item.isDeleted()) {
                if (removeExisting) {
                    item.removeFile();
                }
                item.applyTo(resolver);
            }
        }
    }

    @Override
    public void updateItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            item.markUpdated();
            item.applyTo(resolver);
        }
    }

    @Override
    public void onAfterVisit(List<MediaItem> items) {

    }

    public void setRemoveExisting(boolean removeExisting) {
        this.removeExisting = removeExisting;
    }
}
