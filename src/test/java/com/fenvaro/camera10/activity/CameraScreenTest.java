/*
 * Drives the camera screen end to end under Robolectric, with native graphics and a 360x640 dp
 * xhdpi screen, through what a user touches: clicks, touches, key events, menu grid items and
 * dialog buttons. setUp must run first: it installs CameraDevice, registers CameraStore under the
 * MediaStore authority, clears ClickThrottle's static lastClickTime and grants the permissions.
 * Most tests then call start(), which keeps the controller and activity in fields for the helpers
 * and for tearDown, and waits for the preview. Results are read back from the open Camera's
 * parameters, the finished MediaStore rows and their files, started intents, dialogs and
 * shutter-sound counts, mostly by polling through await.
 */
package com.fenvaro.camera10.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvaro.camera10.CameraDevice;
import com.fenvaro.camera10.utils.ClickThrottle;
import com.fenvaro.camera10.utils.FilterTable;
import com.fenvaro.camera10.utils.PreferenceStore;
import com.fenvaro.camera10.view.BottomView;
import com.fenvaro.camera10.view.PhotoMenu;
import com.fenvaro.cfilters.CameraGLSurfaceView;
import com.fenvaro.cfilters.OffScreenRender;
import com.fenvaro.lib.cameracompat.CameraFactory;
import com.fenvaro.lib.cameracompat.CameraType;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cgallery.activitys.CGalleryActivity;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import media.sync.FakeMediaStore;

/**
 * The camera screen as the app shows it: CameraActivity with CooCameraFragment on the phone of
 * {@link CameraDevice}, saving to MediaStore.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {CameraDevice.Gpu.class, CameraDevice.Sensor.class})
public class CameraScreenTest {
    // The four runtime permissions CameraActivity requests, in the order the denial test asserts;
    // the splash asks only for the first three, and setUp grants all of them so start() reaches
    // the preview.
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by start(); stays null in tests that never build CameraActivity, which is why tearDown
    // checks it before driving the lifecycle down.
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    /** MediaStore as the camera writes to it: a pending row's file lies at its RELATIVE_PATH. */
    public static class CameraStore extends FakeMediaStore {
        @Override
        public Uri insert(Uri table, ContentValues values) {
            // Copied before DATA is added, so the caller's ContentValues stays as it was passed
            // in.
            values = new ContentValues(values);
            // Rows without RELATIVE_PATH are stored as given; otherwise DATA becomes external
            // storage + RELATIVE_PATH + "/" + DISPLAY_NAME, so a RELATIVE_PATH of DCIM/Camera puts
            // the file in the folder the shutter test checks as the photo's parent.
            String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (relative != null) {
                values.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                        relative + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            }
            // the primary volume is the external one
            return super.insert(Uri.parse(table.toString().replace("external_primary", "external")), values);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads back the DATA path that insert stored; a uri with no row fails with
            // FileNotFoundException, as callers of openFile expect.
            Cursor row = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(row.getString(0));
            // Creates the row's folder on first use, so writing to a new RELATIVE_PATH does not
            // fail on a missing directory.
            file.getParentFile().mkdirs();
            // The caller's mode string, such as "w" or "rw", is parsed into ParcelFileDescriptor
            // flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void setUp() throws Exception {
        CameraDevice.install();
        // Content resolver calls the app makes to MediaStore.AUTHORITY reach CameraStore, so saves
        // become rows and files the tests can read.
        Robolectric.setupContentProvider(CameraStore.class, MediaStore.AUTHORITY);
        FakeMediaStore.startRepository();
        // The throttle's last click time is static and outlives a test; setting it back to 0 keeps
        // each test's first clicks from depending on when the previous test clicked last.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        // INTERNET is granted apart from PERMISSIONS, so tests that deny PERMISSIONS still keep
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Each built activity is taken down through pause, stop and destroy before the next
            // test builds its own.
            controller.pause().stop().destroy();
        }
        // Released after every test, whether or not an activity was built.
        AdManager.getInstance().release();
    }

    private void start() throws Exception {
        // setup() runs create, start, resume and visible on an activity built with no intent.
        start(Robolectric.buildActivity(CameraActivity.class).setup());
    }

    private void start(ActivityController<CameraActivity> controller) throws Exception {
        this.controller = controller;
        activity = controller.get();
        // The preview gets its surface from CameraDevice before the wait below begins.
        CameraDevice.showSurface(activity);
        // the preview is up once the menu is bound to it
        await(() -> activity.findViewById(R.id.iv_main_flash) != null && ReflectionHelpers.getField(menu(), "listener") != null);
    }

    /** The system's answer to the last permission request: the camera permission given or refused. */
    private static void answer(Activity activity, int result) {
        // Builds the result intent the platform delivers after its permission dialog, reporting
        // only CAMERA with the given result, and hands it to Activity's non-public
        // dispatchRequestPermissionsResult with the request code of the last recorded request, so
        // the activity's permission callback runs as it would after the real dialog.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** Back on the screen after another one: the display gives the preview a new surface. */
    private void resume() throws Exception {
        // The new surface is given only after resume, as the display would give it, and
        // awaitPreview then waits for the camera.
        controller.pause().resume();
        CameraDevice.showSurface(activity);
        awaitPreview();
    }

    /** The camera previews again, ready to shoot. */
    private void awaitPreview() throws Exception {
        CooCameraFragment fragment = (CooCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // camera() is checked for null first because shadowOf cannot take a null camera while none
        // is open; previewReady is the fragment's own flag, read by reflection, and must also be
        // true before a shot is taken.
        await(() -> camera() != null && shadowOf(camera()).isPreviewing() && (boolean) ReflectionHelpers.getField(fragment, "previewReady"));
    }

    // All waits in the tests go through here, polling the condition by way of
    // FakeMediaStore.await.
    private static void await(Callable<Boolean> condition) throws Exception {
        FakeMediaStore.await(condition);
    }

    private PhotoMenu menu() {
        // Walks up the parents from the flash button until a PhotoMenu is found, so the button
        // must sit inside one.
        View view = activity.findViewById(R.id.iv_main_flash);
        while (!(view instanceof PhotoMenu)) {
            view = (View) view.getParent();
        }
        return (PhotoMenu) view;
    }

    private static Camera camera() {
        // The driver for CameraType.AUTO keeps the open android.hardware.Camera in its "camera"
        // field; it reads as null while no camera is open, which is why waits check camera() !=
        // null first.
        return ReflectionHelpers.getField(CameraFactory.createDriver(CameraType.AUTO), "camera");
    }

    private static String parameter(String key) {
        // Reads one key of the flattened camera parameters, for example "picture-size" giving
        // "4000x3000"; an unset key gives null, as the video test checks for "video-size" after
        // leaving video.
        return camera().getParameters().get(key);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The thumbnail, pause, shutter, snapshot and photo/video buttons under the preview. */
    private View bottom(int index) {
        BottomView bottom = activity.findViewById(R.id.bottom_view);
        // Child 0 of BottomView is the zoom SeekBar; child 1 holds the buttons in the order listed
        // above, so bottom(2) is the shutter and bottom(4) the photo/video switch.
        return ((ViewGroup) bottom.getChildAt(1)).getChildAt(index);
    }

    private void more(int position) {
        GridView grid = activity.findViewById(R.id.gv_main_more_list);
        // The settings button is clicked only while the grid is hidden. Positions as the tests use
        // them: 0 starts a 3 s countdown before shots, 1 shows grid lines, 2 silences the shutter,
        // 3 turns on the touch shutter and 4 opens SettingActivity.
        if (grid.getVisibility() != View.VISIBLE) {
            click(R.id.iv_main_setting);
        }
        // No item view is passed, and the id given equals the position.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; each call makes one event, so
        // a gesture is a series of calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the newest photo (or video) in MediaStore, once there is one. */
    private ContentValues newest(Uri table) throws Exception {
        // The columns are read in this order, so index 3 in the cursor is IS_PENDING.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.IS_PENDING};
        // The lambda fills this shared row because it cannot assign a local; a non-empty row ends
        // the wait.
        ContentValues row = new ContentValues();
        await(() -> {
            try (Cursor cursor = app.getContentResolver().query(table, columns, null, null, null)) {
                // Only the first row is looked at, and only once it is no longer pending, so a
                // file still being written is not read yet. Values are stored as strings;
                // ContentValues parses them when the tests call getAsLong or getAsInteger.
                if (cursor.moveToFirst() && cursor.getInt(3) == 0) {
                    for (int i = 0; i < columns.length; i++) {
                        row.put(columns[i], cursor.getString(i));
                    }
                }
            }
            return row.size() > 0;
        });
        return row;
    }

    /** Whether the saved photo's left edge is white, as the sensor's picture mirrored. */
    private boolean leftIsWhite(ContentValues photo) throws Exception {
        // ImageIO decodes the saved picture on the JVM, straight from the path in DATA.
        BufferedImage image = ImageIO.read(new File(photo.getAsString(MediaStore.MediaColumns.DATA)));
        // getRGB returns packed ARGB, so masking with 0xFF keeps the blue channel; a value above
        // 128 at x 0, y 4 counts as white. Back-camera shots read false and the mirrored
        // front-camera shot reads true.
        return (image.getRGB(0, 4) & 0xFF) > 128;
    }

    private static int shutterSounds() {
        // Counts SHUTTER_CLICK plays recorded by Robolectric's MediaActionSound shadow; the tests
        // compare it with 0 or 1 to tell whether a shot sounded.
        return ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK);
    }

    @Test
    public void startsThroughTheSplashToTheBackCameraInPhotoMode() throws Exception {
        // With all denied, the splash asks for permissions instead of moving on.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for three, without RECORD_AUDIO.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Taking the recorded dialog intent off the queue leaves only the activity the splash
        // starts next.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // Granted before the answer, so permission checks agree with the reported result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        answer(splash, PackageManager.PERMISSION_GRANTED);

        // no start ad gets ready: 1 s, then five polls 500 ms apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        // 2999 ms after the grant nothing has started; one millisecond later, at 3000 ms, the
        // splash starts the main screen and finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // The camera screen is built from the very intent the splash started.
        start(Robolectric.buildActivity(CameraActivity.class, main).setup());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CooCameraFragment);
        // Camera id 0 is the back camera the test name expects.
        assertEquals(0, (int) ReflectionHelpers.getField(CameraFactory.createDriver(CameraType.AUTO), "cameraId"));
        assertTrue(shadowOf(camera()).isPreviewing());
        // the largest photo size within the GPU's reach, with a preview of its ratio
        assertEquals("4000x3000", parameter("picture-size"));
        assertEquals("1440x1080", parameter("preview-size"));
        // The back camera's offered sizes are kept comma-separated: 4000x3000 for 4:3, 3000x3000
        // for 1:1 and 3840x2160 for full screen, as the aspect-ratio test picks them.
        assertEquals("4000x3000,3000x3000,3840x2160", PreferenceStore.getString(app, "pictureBackSizeValue", null));
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenLeadToTheAppsSettings() throws Exception {
        shadowOf(app).denyPermissions(PERMISSIONS);
        // Built without start(), whose wait for the preview does not apply while permissions are
        // denied.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);
        // Drops the recorded dialog intent so the next one read is the re-request.
        shadow.getNextStartedActivity();

        // denied once: the reason is given and OK asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // The latest dialog is the rationale, with hint_for_permission_grant as its message.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.hint_for_permission_grant),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts a new permission request, recorded as an intent whose action ends in
        // REQUEST_PERMISSIONS.
        assertTrue(shadow.getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));

        // denied for good: OK opens the app's page in the system settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second, distinct dialog is showing.
        assertTrue(denied != rationale && denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        // While the camera permission is refused, no camera fragment has been added.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // granted there: back on the screen, the camera shows
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The controller already exists, so it is resumed rather than rebuilt and then handed to
        // start(controller) to wait for the preview.
        controller.pause().resume();
        start(controller);
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void shutterCountsDownThenSavesThePhotoWhoseThumbnailOpensTheGallery() throws Exception {
        start();
        // nothing taken yet: no thumbnail
        await(() -> bottom(0).getVisibility() == View.INVISIBLE);
        // Item 0 turns on the countdown that the shutter then runs.
        more(0);
        bottom(2).performClick();
        TextView countdown = activity.findViewById(R.id.tv_main_time_count_down);
        // Each second the looper is idled so the shown digit updates, no shutter has sounded yet,
        // and one second of looper time passes; after "1" the shot is taken and one sound is
        // counted.
        for (String second : new String[]{"3", "2", "1"}) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(second, countdown.getText().toString());
            assertEquals(View.VISIBLE, countdown.getVisibility());
            assertEquals(0, shutterSounds());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, shutterSounds());

        ContentValues photo = newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        File file = new File(photo.getAsString(MediaStore.MediaColumns.DATA));
        // CameraStore put the file under RELATIVE_PATH, so the photo lies in DCIM/Camera on
        // external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
        // The SIZE column matches the bytes written to the file.
        assertEquals(file.length(), (long) photo.getAsLong(MediaStore.MediaColumns.SIZE));
        // The back camera's picture is saved unmirrored.
        assertFalse(leftIsWhite(photo));
        await(() -> bottom(0).getVisibility() == View.VISIBLE);

        bottom(0).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The thumbnail opens CGalleryActivity's detail action on the saved row's _ID, inside the
        // album whose bucket is Camera.
        assertEquals(CGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("cgallery.intent.action.Camera2Detail", gallery.getAction());
        assertEquals((int) photo.getAsInteger(MediaStore.MediaColumns._ID), gallery.getIntExtra("args-current-id", -1));
        assertEquals("Camera", ((AlbumItem) gallery.getParcelableExtra("args-album")).getBucketName());
    }

    @Test
    public void volumeKeysShootOnlyWhenSetTo() throws Exception {
        start();
        // Without the volume setting a volume key takes no picture.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shutterSounds());

        // The setting is stored, then a pause and resume pass before volume down is pressed; that
        // press shoots.
        PreferenceStore.putBoolean(app, "pref_setting_picture_volume", true);
        resume();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shutterSounds());
        // Waits until the shot's row is finished.
        newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Test
    public void videoModeRecordsUntilTheShutterStopsIt() throws Exception {
        start();
        // The photo/video switch starts recording on its own, so the wait below looks for a
        // MediaRecorder in the recording state.
        bottom(4).performClick();
        // The recorder wrapper hangs off CooCamera's static instance; its "recorder" field is null
        // until a MediaRecorder is made, which the wait checks before reading its state.
        Object videoRecorder = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(CooCamera.class, "instance"), "recorder");
        await(() -> ReflectionHelpers.getField(videoRecorder, "recorder") != null
                && shadowOf((MediaRecorder) ReflectionHelpers.getField(videoRecorder, "recorder")).getState() == ShadowMediaRecorder.STATE_RECORDING);
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) ReflectionHelpers.getField(videoRecorder, "recorder"));
        // Video uses 1920x1080 and shows the running clock.
        assertEquals("1920x1080", parameter("video-size"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main_time_clock).getVisibility());
        // the encoder writes the pending video
        new FileOutputStream(shadow.getOutputFileDescriptor()).write(new byte[100]);

        // Both looper time and real time pass before the shutter stops the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        bottom(2).performClick();
        // Stopping returns the recorder to its initial state and finishes the video's row, whose
        // size is the 100 bytes written to the recorder's output.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadow.getState());
        ContentValues video = newest(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(100, (int) video.getAsInteger(MediaStore.MediaColumns.SIZE));
        // back to photos
        await(() -> "1440x1080".equals(parameter("preview-size")) && parameter("video-size") == null);
        // The switch is labelled for video again and the clock is hidden.
        assertEquals(app.getString(R.string.bottom_video), ((TextView) bottom(4)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_main_time_clock).getVisibility());
    }

    @Test
    public void filtersChosenFromTheListOrBySwipingAreNamedAndTakenIntoThePhoto() throws Exception {
        start();
        CameraGLSurfaceView preview = activity.findViewById(R.id.texture);
        TextView name = activity.findViewById(R.id.tv_main_zoom);
        click(R.id.iv_main_filter);
        // hlv_filter's first child holds one view per filter; item 3 is vintage, and column 2 of
        // FilterTable's row 3 is the effect id the preview must show.
        ViewGroup filters = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlv_filter)).getChildAt(0);
        filters.getChildAt(3).performClick();
        assertEquals(app.getString(R.string.filter_vintage), name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals((int) FilterTable.filterTable.get(3).get(2), preview.getEffectId());

        // a swipe to the left takes the next filter
        View gestures = activity.findViewById(R.id.preview_gestures);
        // A 300 px drag from x 600 to x 300, with 10 px of vertical drift, counts as a left swipe
        // and moves from filter 3 to filter 4, instant.
        touch(gestures, MotionEvent.ACTION_DOWN, 600, 500);
        touch(gestures, MotionEvent.ACTION_MOVE, 300, 510);
        touch(gestures, MotionEvent.ACTION_UP, 300, 510);
        assertEquals(app.getString(R.string.filter_instant), name.getText().toString());
        assertEquals((int) FilterTable.filterTable.get(4).get(2), preview.getEffectId());
        // The filter name hides 500 ms after a change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, name.getVisibility());

        // the photo goes through the filter renderer (the stand-in's filters pass it through)
        bottom(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filtered photo is still saved unmirrored.
        assertFalse(leftIsWhite(newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }

    @Test
    public void aFilterRendererReleasedBeforeItsInitHasRunEndsItsThread() throws Exception {
        // Threads alive before create; the set difference after create, narrowed to names starting
        // with eglThread+, must be exactly one renderer thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        OffScreenRender renderer = OffScreenRender.create(app.getAssets(), null);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(thread -> !thread.getName().startsWith("eglThread+"));
        assertEquals(1, started.size());
        // Release is requested right after create; the join gives the thread up to 5 s to end.
        renderer.requestRelease();
        Thread thread = started.iterator().next();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void switchingToTheFrontCameraWhichMirrorsWhatATapShoots() throws Exception {
        start();
        // After the switch and 200 ms, the wait polls until a camera previews again; the driver's
        // id is then 1, the front camera.
        click(R.id.iv_main_changecamera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> camera() != null && shadowOf(camera()).isPreviewing());
        assertEquals(1, (int) ReflectionHelpers.getField(CameraFactory.createDriver(CameraType.AUTO), "cameraId"));

        // touch shutter: on the front camera a tap shoots, mirrored as the mirror setting says
        more(3);
        tap(activity.findViewById(R.id.preview_gestures), 300, 400);
        // The front camera's shot is mirrored, so the white side of the sensor's picture ends up
        // on the left.
        assertTrue(leftIsWhite(newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }

    @Test
    public void flashCyclesOnAutoOffForPhotosAndTorchForVideo() throws Exception {
        start();
        // From the default, each click on the flash button moves to the next mode: on, then auto,
        // then off.
        for (String mode : new String[]{"on", "auto", "off"}) {
            click(R.id.iv_main_flash);
            assertEquals(mode, parameter("flash-mode"));
        }
        // Once video is up, the same button sets the torch instead.
        bottom(4).performClick();
        await(() -> "1920x1080".equals(parameter("video-size")));
        click(R.id.iv_main_flash);
        assertEquals("torch", parameter("flash-mode"));
    }

    @Test
    public void aspectRatioChoiceRestartsThePreviewAtThatSize() throws Exception {
        start();
        click(R.id.iv_main_picture_size);
        // 16:9 is the screen's, offered as full screen
        assertEquals(View.GONE, activity.findViewById(R.id.iv_mian_16_9).getVisibility());
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.iv_mian_4_3)).isChecked());
        click(R.id.iv_mian_1_1);
        // After 1:1 is chosen the camera comes back at 3000x3000 with a 1080x1080 preview, and the
        // choice is saved for the back camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> "3000x3000".equals(parameter("picture-size")) && shadowOf(camera()).isPreviewing());
        assertEquals("1080x1080", parameter("preview-size"));
        assertEquals("3000x3000", PreferenceStore.getString(app, "pref_photo_size_back", null));

        click(R.id.iv_main_picture_size);
        // Full screen picks 3840x2160 with a 1920x1080 preview.
        click(R.id.iv_mian_full);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> "3840x2160".equals(parameter("picture-size")) && "1920x1080".equals(parameter("preview-size")));
    }

    @Test
    public void manualPanelExposureSliderAndZoomReachTheCamera() throws Exception {
        start();
        View pro = activity.findViewById(R.id.pro_view);
        click(R.id.iv_main_manual);
        click(R.id.iv_main_manual_awb);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlv_manual_awb_judge)).getChildAt(0)).getChildAt(3).performClick();
        // Item 3 of the white-balance row is daylight.
        assertEquals("daylight", parameter("whitebalance"));
        assertEquals(View.VISIBLE, pro.getVisibility());
        // a scene returns white balance and ISO to auto
        click(R.id.iv_main_manual_sce);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.hlv_manual_sense_judge)).getChildAt(0)).getChildAt(1).performClick();
        // Item 1 of the scene row is night.
        assertEquals("night", parameter("scene-mode"));
        assertEquals("auto", parameter("whitebalance"));

        click(R.id.iv_main_manual_iso);
        View iso = activity.findViewById(R.id.hlv_manual_iso_judge);
        // A tap at the top centre of the ISO dial gives ISO1600.
        tap(iso, iso.getWidth() / 2f, 10);
        assertEquals("ISO1600", parameter("iso"));
        // and a manual ISO returns the scene to auto
        assertEquals("auto", parameter("scene-mode"));
        click(R.id.iv_main_manual_af);
        // The focus dial gets 100 ms to appear before a tap at its top centre sets manual focus at
        // position 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View focus = activity.findViewById(R.id.mdjv_manual_focus_judge);
        tap(focus, focus.getWidth() / 2f, 10);
        assertEquals("manual", parameter("focus-mode"));
        assertEquals("5", parameter("manual-focus-position"));
        click(R.id.iv_main_manual_time);
        View time = activity.findViewById(R.id.mdjv_manual_time_judge);
        // A lone ACTION_UP 10 px from the dial's right end sets the exposure time to 33333333.
        touch(time, MotionEvent.ACTION_UP, time.getWidth() - 10, 10);
        assertEquals("33333333", parameter("exposure-time"));

        // the pro mark resets them all
        pro.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pro mark hides itself as it resets ISO, focus and exposure time.
        assertEquals(View.GONE, pro.getVisibility());
        assertEquals("auto", parameter("iso"));
        assertEquals("continuous-picture", parameter("focus-mode"));
        assertEquals("0", parameter("exposure-time"));

        // a tap on the preview shows the exposure slider
        tap(activity.findViewById(R.id.preview_gestures), 300, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View slider = activity.findViewById(R.id.bv_main_balance_judge);
        // Pressing at the top of the exposure slider sets compensation to 6, shown after the
        // manual_exposure_compensation label.
        touch(slider, MotionEvent.ACTION_DOWN, 10, 10);
        touch(slider, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("6", parameter("exposure-compensation"));
        assertEquals(app.getString(R.string.manual_exposure_compensation) + " :6",
                ((TextView) activity.findViewById(R.id.tv_main_zoom)).getText().toString());

        SeekBar zoom = (SeekBar) ((BottomView) activity.findViewById(R.id.bottom_view)).getChildAt(0);
        // The SeekBar's own listener is called with progress 50 and fromUser true, as a drag to
        // the middle would call it.
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 50, true);
        shadowOf(Looper.getMainLooper()).idle();
        // half of the 4x zoom is the 2x step
        assertEquals("2", parameter("zoom"));
        assertEquals(" X 4", ((TextView) activity.findViewById(R.id.tv_main_zoom)).getText().toString());
    }

    @Test
    public void tapFocusesThereShowingTheFocusViewAndShootsWithTouchShutter() throws Exception {
        start();
        // Touch shutter on, then the settings button is clicked again before the preview is
        // tapped.
        more(3);
        click(R.id.iv_main_setting);
        tap(activity.findViewById(R.id.preview_gestures), 200, 300);
        // The tap asks the camera to autofocus and shows the exposure slider.
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bv_main_balance_judge).getVisibility());

        // A successful focus result is delivered, then 500 ms pass before the focus view is drawn.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View focus = activity.findViewById(R.id.focus_view);
        // The focus view is drawn into a bitmap so its pixels can be read; (215, 300) is 15 px
        // right of the tap at (200, 300).
        Bitmap drawn = Bitmap.createBitmap(focus.getWidth(), focus.getHeight(), Bitmap.Config.ARGB_8888);
        focus.draw(new Canvas(drawn));
        // the ring around the tapped point turns green
        assertEquals(Color.GREEN, drawn.getPixel(215, 300));
        // on the back camera the touch shutter shoots once focused
        newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Test
    public void moreGridShowsGridLinesSilencesTheShutterAndOpensSettings() throws Exception {
        start();
        // Item 1 shows the grid lines; item 2 then makes the shot silent, so the saved photo
        // counts no shutter sound.
        more(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.glv_main_gridlineview).getVisibility());
        more(2);
        bottom(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        newest(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(0, shutterSounds());

        // Item 4 starts SettingActivity.
        more(4);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheMenuThenAsksToExit() throws Exception {
        start();
        more(0);
        View grid = activity.findViewById(R.id.gv_main_more_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The first back press only hides the grid, and no dialog is shown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The second back press asks first: the activity finishes only after the dialog's positive
        // button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
