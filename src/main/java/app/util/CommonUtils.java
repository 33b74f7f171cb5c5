/*
 * Resolves the app's hidden folder on external storage, creates its private and recycle-bin
 * subdirectories, and publishes their absolute paths in static fields, which start as null.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.gallery.core.common.config.StorageConfig;

import java.io.File;

public class CommonUtils {
    /**
     * Computed when the class is first loaded, independent of initStorage.
     */
    public final static String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    public static String privateDirPath;
    public static String recyclerBinPath;
    /**
     * Once set, kept across calls unless a later config supplies a non-empty name.
     */
    public static String folderName;

    public static void initStorage(Context context, StorageConfig storageConfig) {
        File externalPath = Environment.getExternalStorageDirectory();
        if (storageConfig != null) {
            String customFolderName = storageConfig.getFolderName();
            if (customFolderName != null && !"".equals(customFolderName)){
                folderName = customFolderName;
            }
        }
        if (folderName == null) {
            folderName = context.getPackageName();
        }
        // Example: package name app.gallery yields folder .app.gallery.
        if (!folderName.startsWith(".")) {
            folderName = "." + folderName;
        }
        File privatePath = new File(externalPath, folderName + "/.nomedia/.private");
        File recyclerBinFile = new File(externalPath, folderName + "/.nomedia/.recyclerBin");
        if (!privatePath.exists()) {
            if (!privatePath.mkdirs()) {
                Log.e("CommonUtils", "mkdirs failed");
            }
        }
        if (!recyclerBinFile.exists()) {
            if (!recyclerBinFile.mkdirs()) {
                Log.e("CommonUtils", "mkdirs failed");
            }
        }

        // A path is published only if its directory exists after the mkdirs attempt; otherwise the
        // field keeps its earlier value.
        if (privatePath.exists()) {
            privateDirPath = privatePath.getAbsolutePath();
        }
        if (recyclerBinFile.exists()) {
            recyclerBinPath = recyclerBinFile.getAbsolutePath();
        }
    }
}
