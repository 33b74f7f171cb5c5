/*
 * Runs the collage editor under native graphics. Each test stores single-color PNGs in a
 * MediaStore provider backed by a temporary folder, starts the editor with their Uris, and drives
 * it with raw touch events, menu clicks and activity results. It then checks cell bounds, pixel
 * colors, image matrices and the saved file. setUp must run before photo(), which needs both the
 * provider and the resolver. idle() drains the main looper after every step that posts work, so
 * assertions see the finished state.
 */
package com.fenvaro.lib.grid.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvaro.lib.cameracompat.MediaSaveServiceTest.FakeMediaStore;

import net.fenvaro.kximagefilter.filtershow.FilterShowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The collage jobs, with the editor started as the gallery starts it: photos put in MediaStore,
 * their Uris in "result_multi_pick" and the gallery's picker in "intent-picker". The screen is
 * 720 px wide at density 2, so the grid is 720 x 720 and a layout's 4 dp margin and 2 dp spacing
 * are 8 and 4 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SimpleGridEditActivityTest {
    /**
     * The replace action must start this intent; the cell-menu test compares the started intent
     * with it using filterEquals.
     */
    private static final Intent PICKER = new Intent().setClassName("com.filter.hdcamera.prok",
            "com.fenvaro.lib.cgallery.activitys.CGalleryPickerActivity");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FakeMediaStore mediaStore;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is registered under the MediaStore authority, so resolver inserts and
        // streams reach it. Its root points at the temporary folder, so the written files land
        // there.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        mediaStore.root = folder.getRoot();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Each call adds a row and writes a 40 x 30 PNG of one color. Names follow the row count, so
     * they never clash: photo0.png, photo1.png, and so on.
     */
    private Uri photo(int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo" + mediaStore.rows.size() + ".png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /**
     * idle() runs whatever the activity posted to the main looper during setup before the caller
     * asserts anything.
     */
    private static SimpleGridEditActivity open(Uri... photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleGridEditActivity.class);
        intent.putParcelableArrayListExtra("result_multi_pick", new ArrayList<>(Arrays.asList(photos)));
        intent.putExtra("intent-picker", PICKER);
        SimpleGridEditActivity activity = Robolectric.buildActivity(SimpleGridEditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The grid is the first child of grid_container.
     */
    private static EditGridView grid(Activity activity) {
        return (EditGridView) ((ViewGroup) activity.findViewById(R.id.grid_container)).getChildAt(0);
    }

    private static EditImageView cell(Activity activity, int position) {
        return (EditImageView) grid(activity).getChildAt(position);
    }

    /**
     * One pixel is enough because each photo is filled with a single color.
     */
    private static int color(Activity activity, int position) {
        return ((BitmapDrawable) cell(activity, position).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer ids run from 0 in pair order; an odd trailing value is dropped by the integer
        // division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down and event times are 0, there is no meta or button state, precision is 1 on both
        // axes, and the source is the touchscreen.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Taps a cell and clicks one entry of its menu. */
    private static void menu(Activity activity, int position, int entry) {
        EditGridView grid = grid(activity);
        View cell = grid.getChildAt(position);
        // Pressing and releasing at the cell's centre counts as a tap, which opens the grid's
        // popupWindow; the entry id then chooses the action.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        grid.popupWindow.getContentView().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void opensTwoToNinePhotosInTheFirstLayoutWithItsMarginAndSpacing() throws Exception {
        Uri red = photo(Color.RED);
        // One stored photo repeated fills any count, so the loop checks that every cell gets a
        // non-empty size from 2 to 9 photos.
        for (int count = 2; count <= 9; count++) {
            Uri[] photos = new Uri[count];
            Arrays.fill(photos, red);
            EditGridView grid = grid(open(photos));
            assertEquals(count, grid.getChildCount());
            for (int i = 0; i < count; i++) {
                assertTrue(grid.getChildAt(i).getWidth() > 0 && grid.getChildAt(i).getHeight() > 0);
            }
        }
        // two photos side by side: content 704 px from the 8 px margin, each cell 4 px in from its half
        EditGridView grid = grid(open(red, red));
        assertEquals(12, grid.getChildAt(0).getLeft());
        assertEquals(356, grid.getChildAt(0).getRight());
        // The second half starts at 360, so its cell starts at 364, leaving two 4 px insets, 8 px,
        // between the cells.
        assertEquals(364, grid.getChildAt(1).getLeft());
    }

    @Test
    public void layoutPickerShowsTheLayoutsForTheCountAndAppliesTheTappedOne() throws Exception {
        SimpleGridEditActivity activity = open(photo(Color.RED), photo(Color.GREEN), photo(Color.BLUE));
        // Three photos also open in the first layout, where cell 0 ends at 356, as it does for two
        // photos.
        assertEquals(356, cell(activity, 0).getRight());
        shadowOf(activity).clickMenuItem(R.id.grid_action_layout);
        idle();
        assertTrue(activity.layoutChangePending);
        ImageView[] icons = {activity.findViewById(R.id.icon_1), activity.findViewById(R.id.icon_2), activity.findViewById(R.id.icon_3)};
        assertNotNull(icons[0].getDrawable());
        assertNotNull(icons[1].getDrawable());
        // The third icon stays blank because three photos have only two layouts, which matches
        // currentLayouts.
        assertNull(icons[2].getDrawable());
        assertEquals(2, activity.currentLayouts.size());

        icons[1].performClick();
        idle();
        // the second layout for three photos: one photo across the top, two below
        assertFalse(activity.layoutChangePending);
        assertEquals(3, grid(activity).getChildCount());
        // The top cell spans the width: 720 - 8 px margin - 4 px inset = 708.
        assertEquals(708, cell(activity, 0).getRight());
        // Changing the layout keeps the photos in order, so cell 0 still shows the first one.
        assertEquals(Color.RED, color(activity, 0));
    }

    @Test
    public void movesAndZoomsThePhotoInItsSelectedCell() throws Exception {
        SimpleGridEditActivity activity = open(photo(Color.RED), photo(Color.BLUE));
        EditGridView grid = grid(activity);
        EditImageView cell = cell(activity, 0);
        float[] before = new float[9];
        cell.getImageMatrix().getValues(before);

        // The down event at (100, 360) selects the left cell, and the move of +30 and -10 shifts
        // its matrix by the same amounts.
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 360));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 350));
        float[] moved = new float[9];
        cell.getImageMatrix().getValues(moved);
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 10, moved[Matrix.MTRANS_Y], 0.01);

        // the selected cell is framed
        Bitmap drawn = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        grid.drawContent(new Canvas(drawn));
        // The cell's left edge shows the frame color, while 20 px inside shows the photo.
        assertEquals(0xff037af4, drawn.getPixel(cell.getLeft(), 360));
        assertEquals(Color.RED, drawn.getPixel(cell.getLeft() + 20, 360));

        // two level fingers spread from 400 to 500 and then 570 px: zoom by 570 / 500, no turn
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 350, 530, 350));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 350, 630, 350));
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 350, 700, 350));
        assertEquals(570f / 500f, cell.getScaleTimes(), 0.001);
        float[] zoomed = new float[9];
        cell.getImageMatrix().getValues(zoomed);
        assertEquals(moved[Matrix.MSCALE_X] * 570f / 500f, zoomed[Matrix.MSCALE_X], 0.001);
        // Both fingers stay on y = 350, so the angle does not change and no skew appears.
        assertEquals(0, zoomed[Matrix.MSKEW_X], 0.001);
        // Only the selected cell zooms; the other one keeps a scale of 1.
        assertEquals(1f, cell(activity, 1).getScaleTimes(), 0);
    }

    @Test
    public void cellMenuReplacesThroughThePickerDeletesDuplicatesAndEdits() throws Exception {
        Uri yellow = photo(Color.YELLOW);
        SimpleGridEditActivity activity = open(photo(Color.RED), photo(Color.GREEN), photo(Color.BLUE));
        ShadowActivity shadow = shadowOf(activity);

        // text1 opens the picker. Returning the yellow Uri as the result data puts it into cell 0.
        menu(activity, 0, R.id.text1);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertTrue(picker.intent.filterEquals(PICKER));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(yellow));
        idle();
        assertEquals(Color.YELLOW, color(activity, 0));

        // text2 removes cell 1, which was green, and blue moves up to position 1.
        menu(activity, 1, R.id.text2);
        assertEquals(2, grid(activity).getChildCount());
        assertEquals(Color.BLUE, color(activity, 1));

        // text3 duplicates cell 1 at the end, so blue shows up again at position 2.
        menu(activity, 1, R.id.text3);
        assertEquals(3, grid(activity).getChildCount());
        assertEquals(Color.BLUE, color(activity, 2));

        // the app's editor on the cell's photo: its mono copy comes back into the cell
        menu(activity, 0, R.id.text4);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(yellow, edit.getData());
        // The real filter editor runs on the edit intent, and its result code and intent are
        // passed back to the collage activity.
        FilterShowActivity editor = Robolectric.buildActivity(FilterShowActivity.class, edit).setup().get();
        editor.findViewById(R.id.filtershow_mono).performClick();
        editor.findViewById(R.id.filtershow_save).performClick();
        shadow.receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        int mono = color(activity, 0);
        // A gray version of yellow keeps red high and red close to blue. The failure message
        // prints the pixel in hex.
        assertTrue(Integer.toHexString(mono), Color.red(mono) > 200 && Math.abs(Color.red(mono) - Color.blue(mono)) < 8);
        assertEquals(Color.BLUE, color(activity, 1));
    }

    @Test
    public void savesTheCollageAsANewImageInMediaStore() throws Exception {
        SimpleGridEditActivity activity = open(photo(Color.RED), photo(Color.BLUE));
        // the hexagon: the second photo in a hexagon cut out of the first
        activity.onLayoutCountSelected(2);
        idle();
        shadowOf(activity).clickMenuItem(R.id.grid_action_save);
        // The loading dialog shows during the save. The loop polls for up to 300 × 10 ms, idling
        // each time, so the posted completion can finish the activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The collage row is found by its DCIM/Collage relative path; get() fails the test if no
        // such row exists.
        ContentValues row = mediaStore.rows.values().stream()
                .filter(values -> "DCIM/Collage".equals(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)))
                .findFirst().get();
        // IS_PENDING being 0 shows the row was released after its bytes were written.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The provider stores each file at root/relative path/display name.
        Bitmap saved = BitmapFactory.decodeFile(new File(folder.getRoot(),
                "DCIM/Collage/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        // The saved image is as wide as the 720 px grid.
        assertEquals(720, saved.getWidth());
        // blue in the hexagon's middle, red in the corner of its box, outside the hexagon
        assertTrue(Color.blue(saved.getPixel(360, 360)) > 200 && Color.red(saved.getPixel(360, 360)) < 50);
        assertTrue(Color.red(saved.getPixel(195, 195)) > 200 && Color.blue(saved.getPixel(195, 195)) < 50);
    }
}
