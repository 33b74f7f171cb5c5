/*
 * Runs MediaSaveService against an in-memory MediaStore provider registered under MediaStore's
 * authority, so the saver's inserts, updates and file writes land in a temporary folder that the
 * tests read back. Each test queues one job; awaitSaved then idles the main looper until the job's
 * callback has stored a Uri in saved, stops the saver and lets the test check the row and the
 * file. One test checks that a JPEG without EXIF gets the camera's orientation and GPS back from a
 * parsed EXIF writer. The other checks that finishing a pending video clears IS_PENDING and
 * records its size.
 */
package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.fenvaro.lib.cameracompat.exif.ExifUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaSaveServiceTest {

    /** MediaStore as far as the saver uses it: rows in memory, each file at RELATIVE_PATH/DISPLAY_NAME. */
    public static class FakeMediaStore extends ContentProvider {
        public final Map<Uri, ContentValues> rows = new HashMap<>();
        public File root;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Row ids count up from 1 with the map's size, and the returned Uri is the key the
            // tests later look up in rows.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the new columns into the stored row and reports one row changed; this is how
            // the saver's final IS_PENDING and SIZE values reach the assertions.
            rows.get(uri).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.remove(uri) == null ? 0 : 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ContentValues row = rows.get(uri);
            // The path comes from the row's own columns, so the saver has to insert RELATIVE_PATH
            // and DISPLAY_NAME before opening the file; parent folders are made on demand.
            File file = new File(root, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                    + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FakeMediaStore mediaStore;
    private ContentResolver resolver;
    private MediaSaveService saver;
    /**
     * A one-slot array lets the save callbacks, which are lambdas, hand their Uri back to the test
     * thread.
     */
    private final Uri[] saved = new Uri[1];

    @Before
    public void setUp() {
        // Registering the fake under MediaStore.AUTHORITY routes the application resolver's
        // MediaStore calls to it.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        mediaStore.root = folder.getRoot();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        saver = new MediaSaveService(null);
        saver.start();
    }

    private void awaitSaved() throws InterruptedException {
        // Polls for up to 3000 rounds of 10 ms; idling the main looper each round lets callbacks
        // posted to the main thread run and fill saved[0].
        for (int i = 0; i < 3000 && saved[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        saver.stop();
        assertNotNull(saved[0]);
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 black image encoded by ImageIO, so it carries no EXIF of its own.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void filteredJpegKeepsCameraOrientationAndLocationInDcimCamera() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        File camera = folder.newFile("camera.jpg");
        Files.write(camera.toPath(), jpeg());
        ExifInterface cameraExif = new ExifInterface(camera.getPath());
        // Only this file's EXIF, with rotation 90 and the GPS fix, is parsed and handed to the
        // saver; the image it saves is a fresh EXIF-less JPEG.
        cameraExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        cameraExif.setGpsInfo(location);
        cameraExif.saveAttributes();

        // The renderer hands back a JPEG without EXIF; the writer parsed from the camera's puts it back.
        saver.addImage(jpeg(), CameraStorage.cameraDir, "IMG_1", 1000L, location, 8, 8, 90,
                ExifUtil.parse(Files.readAllBytes(camera.toPath())), uri -> saved[0] = uri, resolver, "jpeg");
        // Waits for the callback's Uri, which the row and file checks below depend on.
        awaitSaved();

        ContentValues row = mediaStore.rows.get(saved[0]);
        assertEquals("DCIM/Camera", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(90, (int) row.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));
        // The file sits at the title IMG_1 plus .jpg under DCIM/Camera, since the fake's openFile
        // lays files out from the row's columns.
        File file = new File(folder.getRoot(), "DCIM/Camera/IMG_1.jpg");
        assertEquals(file.length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
        ExifInterface exif = new ExifInterface(file.getPath());
        assertEquals(90, exif.getRotationDegrees());
        assertEquals(48.85, exif.getLatLong()[0], 1e-4);
        assertEquals(2.35, exif.getLatLong()[1], 1e-4);
    }

    @Test
    public void finishingAPendingVideoPublishesItsRow() throws Exception {
        // The video row is inserted pending; 100 bytes are then written through the provider so
        // that SIZE has a known value to check.
        Uri uri = CameraStorage.insertVideo(resolver, CameraStorage.cameraDir, new VideoSize(1280, 720), null);
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)) {
            new FileOutputStream(pfd.getFileDescriptor()).write(new byte[100]);
        }

        // The callback's parameter shadows the field, so the field is reached through this.saved.
        saver.finishPendingVideo(uri, resolver, saved -> this.saved[0] = saved);
        awaitSaved();

        ContentValues row = mediaStore.rows.get(uri);
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(100, (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
    }
}
