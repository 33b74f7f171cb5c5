/*
 * Saves captured images and registers images and videos with MediaStore, choosing one of two paths
 * by isScopedStorage. On the scoped path a pending row is inserted under a relative path, and the
 * bytes are written through a descriptor that the resolver opens. The row then gets its size and
 * IS_PENDING cleared, or is deleted if nothing was written. On the legacy path an absolute file
 * under DCIM is written first, and then a row with its DATA path and size is inserted. For video,
 * insertVideo creates a pending row before recording, and updateVideoMetadata fills in size and
 * duration afterwards or deletes an empty entry. JPEG bytes go through an ImageWriter when one is
 * given; other data is written as is.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.cameracompat.exif.ImageWriter;
import com.fenvaro.lib.cameracompat.util.DeviceSupport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CameraStorage {

    /**
     * True from API level R upward, since the test is strictly greater than Q.
     */
    public static final boolean isScopedStorage = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;

    /**
     * On the scoped path this is a relative path for MediaStore RELATIVE_PATH; otherwise it is the
     * absolute public DCIM directory.
     */
    public static final String dcimDir = isScopedStorage ? "DCIM" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    /**
     * Default target used by generateFilePath when no relativePath is given.
     */
    public static final String cameraDir = dcimDir + "/Camera";

    /**
     * Destination for every capture format other than JPEG and PNG in generateFilePath.
     */
    public static final String rawDir = cameraDir + "/raw";

    static {
        // The computed value is discarded.
        String.valueOf(cameraDir.toLowerCase().hashCode());
    }

    /**
     * Returns the byte count to record as the size. The writer's count is used for JPEG (or null
     * format) when a writer exists, and writer exceptions are logged and give 0. Otherwise
     * writeBytes is used, which returns nothing, so the size is data.length. With null data and no
     * JPEG writer, the result is 0.
     */
    public static int writeToDescriptor(FileDescriptor fileDesc, byte[] data, ImageWriter writer, String format) {
        int size = 0;
        if(writer!=null && (format==null || format.equalsIgnoreCase("jpeg"))) {
            try {
                size = writer.saveToDescriptor(data, fileDesc);
            } catch (Exception e) {
                Log.e("CameraStorage", "Failed to write data", e);
            }
        } else if(data!=null){
            writeBytes(fileDesc, data);
            size = data.length;
        }
        return size;
    }

    /**
     * Same size rules as writeToDescriptor, but for a path. Any non-JPEG format written as raw
     * bytes, PNG included, first creates rawDir.
     */
    public static int writeToFile(String filepath, byte[] data, ImageWriter writer, String format) {
        int size = 0;
        if(writer!=null && (format==null || format.equalsIgnoreCase("jpeg"))) {
            try {
                size = writer.saveToPath(data, filepath);
            } catch (Exception e) {
                Log.e("CameraStorage", "Failed to write data", e);
            }
        } else if(data!=null) {
            if(format==null || !format.equalsIgnoreCase("jpeg")) {
                new File(rawDir).mkdirs();
            }
            writeBytesToFile(filepath, data);
            size = data.length;
        }
        return size;
    }

    /**
     * DISPLAY_NAME ends in .jpg for a null, "jpeg" or "image/jpeg" format and in .raw for anything
     * else, so title "IMG_1" with "png" gives "IMG_1.raw". MIME_TYPE is always image/jpeg.
     * Location columns are added only when a location exists.
     */
    public static ContentValues buildImageValues(String title,
                                                 long date,
                                                 Location location,
                                                 int orientation,
                                                 int width,
                                                 int height,
                                                 String captureFormat) {
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, (captureFormat == null || captureFormat.equalsIgnoreCase("jpeg") || captureFormat.equalsIgnoreCase("image/jpeg")) ? (title + ".jpg") : (title + ".raw"));
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        putDimensions(values, width, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return values;
    }

    /**
     * Adds the absolute file path and byte size that the legacy path registers.
     */
    public static ContentValues buildImageValuesWithData(String title,
                                                 long date,
                                                 Location location,
                                                 int orientation,
                                                 int jpegLength,
                                                 String path,
                                                 int width,
                                                 int height,
                                                 String captureFormat) {
        ContentValues values = buildImageValues(title, date, location, orientation, width, height, captureFormat);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, jpegLength);
        return values;
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void putDimensions(ContentValues values, int width, int height) {
        if (DeviceSupport.atLeastJellyBean) {
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        }
    }

    /**
     * Any Throwable from the insert is logged and turned into a null URI.
     */
    private static Uri insertValues(ContentResolver resolver, ContentValues values) {
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Log.e("CameraStorage", "Failed to write MediaStore" + th);
        }
        return uri;
    }

    /**
     * Legacy registration: the file must already exist at path, and jpegLength is stored as its
     * size.
     */
    public static Uri insertImage(ContentResolver resolver,
                                           String title,
                                           long date,
                                           Location location,
                                           int orientation,
                                           int jpegLength,
                                           String path,
                                           int width,
                                           int height,
                                           String captureFormat) {
        return insertValues(resolver, buildImageValuesWithData(title, date, location, orientation, jpegLength, path, width, height, captureFormat));
    }

    /**
     * Creates a hidden pending row before recording starts. For example, a 1920x1080 size gives
     * RESOLUTION "1920x1080". DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds
     * (dateTaken / 1000). The row stays pending until updateVideoMetadata clears IS_PENDING.
     * Unlike insertValues, exceptions from insert propagate to the caller.
     */
    public static Uri insertVideo(ContentResolver resolver, String relativePath, VideoSize videoSize, Location loc) {
        long dateTaken = System.currentTimeMillis();
        String videoName = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(dateTaken);
        String displayName = videoName + ".mp4";
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Video.VideoColumns.TITLE, videoName);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, videoSize.getWidth() + "x" + videoSize.getHeight());
        if (loc != null) {
            values.put(MediaStore.Video.VideoColumns.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Video.VideoColumns.LONGITUDE, loc.getLongitude());
        }
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    }

    /**
     * Rows go to the primary external volume with IS_PENDING 1, so the image stays hidden until
     * saveImage clears it.
     */
    public static Uri insertPendingImage(ContentResolver resolver,
                                         String relativePath,
                                         String title,
                                         long date,
                                         Location location,
                                         int orientation,
                                         int width,
                                         int height,
                                         String captureFormat) {
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues values = buildImageValues(title, date, location, orientation, width, height, captureFormat);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return resolver.insert(uri, values);
    }

    public static Uri saveImage(ContentResolver resolver,
                                String relativePath,
                                String title,
                                long date,
                                Location location,
                                int orientation,
                                ImageWriter writer,
                                byte[] data,
                                int width,
                                int height,
                                String captureFormat) {
        Uri uri;
        if (isScopedStorage) {
            uri = insertPendingImage(resolver, relativePath, title, date, location, orientation, width, height, captureFormat);
            if (uri != null) {
                // The descriptor is opened for writing and closed by try-with-resources.
                try ( ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
                    if (pfd != null) {
                        int size = CameraStorage.writeToDescriptor(pfd.getFileDescriptor(), data, writer, captureFormat);
                        // A zero size means neither path wrote anything; throwing sends control to
                        // the catch, which deletes the pending row.
                        if (size == 0) {
                            throw new IOException("Nothing written");
                        }
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.MediaColumns.SIZE, size);
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);
                    }
                } catch (IOException e) {
                    Log.e("CameraStorage", "IOException by writeFile SDK_INT >= Q.");
                    resolver.delete(uri, null, null);
                    uri = null;
                }
            }
        } else {
            // On the legacy path relativePath is an absolute directory, and generateFilePath
            // creates it if needed.
            String path = CameraStorage.generateFilePath(relativePath, title, captureFormat);
            if (path != null) {
                int size = CameraStorage.writeToFile(path, data, writer, captureFormat);
                File file = new File(path);
                // When the file exists, its real length replaces the size that writeToFile
                // reported. When it doesn't, no row is inserted.
                if(file.exists() && file.isFile()) {
                    size = (int) file.length();
                }
                uri = (file.exists() && file.isFile()) ? CameraStorage.insertImage(resolver,title,date,location,orientation,size,path, width,height, captureFormat) : null;
            } else {
                uri = null;
            }
        }
        return uri;
    }

    /**
     * A null relativePath falls back to cameraDir. On the legacy path a missing directory is
     * created, and null is returned if mkdirs fails. A null or "jpeg" format gives .jpg and "png"
     * gives .png. Any other format ignores relativePath, so ("/x", "IMG", "dng") gives rawDir +
     * "/IMG.raw".
     */
    public static String generateFilePath(String relativePath, String title, String captureFormat) {
        if(relativePath==null) {
            relativePath = cameraDir;
        }
        if(!isScopedStorage) {
            File dir = new File(relativePath);
            if(!dir.exists()) {
                if(!dir.mkdirs()) {
                    Log.e("CameraStorage", "generateFilepath mkdirs(" + relativePath + "): fail");
                    return null;
                }
            }
        }
        if(captureFormat==null || captureFormat.equalsIgnoreCase("jpeg")) {
            return relativePath + "/" + title + ".jpg";
        }
        else if(captureFormat.equalsIgnoreCase("png")) {
            return relativePath + "/" + title + ".png";
        } else {
            return rawDir + "/" + title + ".raw";
        }
    }

    @SuppressLint("NewApi")
    public static void launchDirectoryPicker(Fragment fragment, int requestNum){
        launchDirectoryPickerAt(fragment, requestNum, null);
    }

    /**
     * Opens the system tree picker with a read grant. The chosen tree comes back to the fragment's
     * onActivityResult under requestNum, and uri, when given, sets where the picker starts.
     */
    public static void launchDirectoryPickerAt(Fragment fragment, int requestNum, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(uri!=null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        fragment.startActivityForResult(intent, requestNum);
    }

    /**
     * Reads the byte size and duration in milliseconds through a read descriptor. Any IOException
     * or RuntimeException is logged and leaves the values as far as they were read. A missing
     * duration fails parseLong, so a non-zero size can be stored with duration 0. A size of 0
     * means nothing usable was recorded, so the row is deleted; otherwise size and duration are
     * stored and the entry is made visible.
     */
    public static void updateVideoMetadata(Uri uri, ContentResolver resolver) {
        long fileSize = 0;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null)) {
            if (pfd != null) {
                fileSize = pfd.getStatSize();
                retriever.setDataSource(pfd.getFileDescriptor());
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
        } catch (IOException | RuntimeException e) {
            Log.e("CameraStorage", "cannot access the file");
        } finally {
            // Placed in finally so the retriever is released on every path.
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e("CameraStorage", "cannot release the retriever");
            }
        }

        if (fileSize == 0) {
            try {
                resolver.delete(uri, null, null);
            } catch (Throwable t) {
                Log.e("CameraStorage", "Failed to delete video: " + uri);
            }
        } else {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.VideoColumns.SIZE, fileSize);
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
    }

    /**
     * Errors are logged, not thrown, so the caller gets no signal of failure.
     */
    public static void writeBytes(FileDescriptor fileDesc, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileDesc);
            out.write(bytes);
        } catch (Exception e) {
            Log.e("CameraStorage", "Failed to write data", e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("CameraStorage", "Failed to close file after write", e);
            }
        }
    }

    /**
     * Creates the file, or truncates it if it already exists. Errors are only logged.
     */
    public static void writeBytesToFile(String filePath, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(bytes);
        } catch (Exception e) {
            Log.e("CameraStorage", "Failed to write data", e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("CameraStorage", "Failed to close file after write", e);
            }
        }
    }
}
