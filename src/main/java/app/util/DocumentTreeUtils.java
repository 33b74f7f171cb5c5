/*
 * Builds external-storage document-tree URIs from file paths and uses them to create directories
 * through the document provider. createDirectory turns the parent folder into such a URI and asks
 * DocumentsContract to create a child directory under it.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;

public class DocumentTreeUtils {


    /**
     * 根据文件（夹）获取uri
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Uri getDocumentUri(Context context, File file) {
        return buildDocumentUri(context, file.getPath());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Uri buildDocumentUri(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        // Both paths are canonicalised so links or relative parts do not stop the prefix match.
        String canonical = canonicalPath(new File(path));
        String root = canonicalPath(Environment.getExternalStorageDirectory());
        String volumeId = "primary";
        int start;
        // drop the storage volume root; the volume id is "primary" or the removable volume name
        if (canonical.equals(root) || canonical.startsWith(root + "/")) {
            start = root.length();
        } else if (canonical.startsWith("/storage/")) {
            // Index 9 is just past "/storage/", so for /storage/card/DCIM the volume id is card
            // and the remainder starts at /DCIM.
            int slash = canonical.indexOf('/', 9);
            start = slash < 0 ? canonical.length() : slash;
            volumeId = canonical.substring(9, start);
        } else {
            // Other paths lose at most their first 19 characters and keep the primary volume id.
            start = Math.min(19, canonical.length());
        }
        sb.append(canonical.substring(start));
        if (sb.length() > 0 && sb.charAt(0) == '/') {
            sb.deleteCharAt(0);
        }

        String filePath = sb.toString();
        // The storage root itself leaves an empty path, giving one empty segment and a URI that
        // ends in the volume id and %3A.
        String[] segments = filePath.split("/");

        sb.delete(0, filePath.length());
        sb.append("content://com.android.externalstorage.documents/tree/" + volumeId + "%3A/document/" + volumeId + "%3A");
        for (int i = 0, len = segments.length; i < len; i++) {
            String segment = segments[i];
            if (i != 0) {
                sb.append("%2F");
            }
            sb.append(segment);
        }
        Uri uri = Uri.parse(sb.toString());
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return uri;
        }
        return null;
    }

    /**
     * Falls back to the absolute path when resolving fails with an IOException.
     */
    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Throws IllegalStateException when there is no content resolver or the parent is missing;
     * returns false when no URI can be built, creation throws an IOException, or the provider
     * returns null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean createDirectory(Context context, File parentFile, String name) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            throw new IllegalStateException("ContentResolver is null");

        boolean exists = parentFile.exists();
        if (!exists)
            throw new IllegalStateException("ParentFile is not found");

        Uri uri = getDocumentUri(context, parentFile);
        Uri result = null;
        try {
            if (null != uri) {
                result = DocumentsContract.createDocument(resolver, uri, DocumentsContract.Document.MIME_TYPE_DIR, name);
            }
        } catch (IOException e) {
            result = null;
        }
        return null != result;
    }
}
