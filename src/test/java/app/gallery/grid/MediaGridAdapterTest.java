/*
 * Tests the media grid adapter inside a Robolectric activity. setUp builds a RecyclerView whose
 * GridLayoutManager takes its span count from the adapter, submits eight items and lays the grid
 * out at 320 by 470 px. Holders exist only after that, so cell() works only after layOut. A
 * recording action listener appends every tap and long press to heard, and the tests compare that
 * log with expected strings. The static helpers media, layOut and cell are also imported by
 * PagedGridsTest.
 */
package app.gallery.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;
import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.listener.DataChangeListener;

@RunWith(RobolectricTestRunner.class)
public class MediaGridAdapterTest {
    /**
     * Items count as the same when their ids match and as unchanged when equals holds;
     * PagedGridsTest reuses this for the thumbnail adapter.
     */
    static final DiffUtil.ItemCallback<MediaItem> DIFF = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    private PlainActivity activity;
    private RecyclerView grid;
    private MediaGridAdapter<MediaItem> adapter;
    /**
     * Listener calls in arrival order, such as "tap 7" or "long press 6 at 2".
     */
    private final List<String> heard = new ArrayList<>();

    /** Items 1 to count, newest first as the gallery lists them; even ids are 125 s videos. */
    static List<MediaItem> media(int count) {
        List<MediaItem> items = new ArrayList<>();
        // Counting down puts the newest item first, so for media(8) position 0 holds id 8 (a
        // video), position 1 id 7 (an image) and position 2 id 6.
        for (int id = count; id >= 1; id--) {
            MediaItem item;
            if (id % 2 == 0) {
                VideoItem video = new VideoItem(id);
                // 125 000 ms is 2 min 5 s, which the cell shows as "02:05".
                video.setDuration(125_000L);
                item = video;
            } else {
                item = new ImageItem(id);
            }
            // Dates rise one minute per id, so the newest-first order agrees with the dates: id 8
            // is seven minutes after id 1.
            item.setDateTaken(1_600_000_000_000L + id * 60_000L);
            item.setPath("/storage/emulated/0/DCIM/Camera/" + id + (id % 2 == 0 ? ".mp4" : ".jpg"));
            items.add(item);
        }
        return items;
    }

    static void layOut(View view) {
        // Exact specs force a measure and layout pass at a known size, so cell sizes have fixed
        // numbers. Calling it again after a change applies pending adapter updates to the visible
        // cells.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    static View cell(RecyclerView grid, int position) {
        // Throws NullPointerException when the position has no laid-out holder, for example before
        // layOut or off screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void touch(int action, int position) {
        View cell = cell(grid, position);
        // One pointer at the cell's centre, in the grid's coordinates, with down time 0. It goes
        // through dispatchTouchEvent so that item touch listeners added to the grid see it.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a window for
        // setContentView.
        activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        adapter = new MediaGridAdapter<>(activity, DIFF);
        adapter.setActionListener(new OnMediaActionListener() {
            @Override
            public void onViewClick(View view, BaseItem... items) {
                heard.add("tap " + ((MediaItem) items[0]).getId());
            }

            @Override
            public void onItemLongClick(MediaItem item, int position) {
                heard.add("long press " + item.getId() + " at " + position);
            }
        });
        grid = new RecyclerView(activity);
        // The column count is read from the adapter before any layout; the first test expects 4
        // for a 320 px width.
        grid.setLayoutManager(new GridLayoutManager(activity, adapter.getColumnCount()));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // The list is submitted before layOut, so the first layout already binds all eight items.
        adapter.submitList(media(8));
        layOut(grid);
    }

    @Test
    public void showsImagesAndVideosInSquareCellsAndPassesTapsAndLongPresses() {
        // 320 px wide with cells of at most 100 px: 4 columns of 80 px
        assertEquals(4, adapter.getColumnCount());
        // Position 1 is id 7, an image; position 0 is id 8, a video.
        View image = cell(grid, 1);
        View video = cell(grid, 0);
        assertEquals(80, image.getHeight());
        assertEquals(80, image.getWidth());
        assertTrue(image.findViewById(R.id.cgallery_image_thumb).isShown());
        assertEquals("02:05", ((TextView) video.findViewById(R.id.cgallery_video_duration)).getText().toString());
        // Outside selection mode the video checkbox stays invisible.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.cgallery_video_checkbox).getVisibility());

        // A tap on id 7 logs "tap 7"; a long press on position 2 hits id 6.
        image.performClick();
        cell(grid, 2).performLongClick();
        assertEquals(Arrays.asList("tap 7", "long press 6 at 2"), heard);
        // the long press outside selection mode also picks the item for the selection to come
        assertEquals(6, adapter.getSelectedItems().get(0).getId());
    }

    @Test
    public void selectionModeTogglesOnTapSelectsADraggedRangeAndSelectsAll() {
        List<String> counts = new ArrayList<>();
        // Each selection change reports "selected/total"; only the last entry is checked.
        adapter.setCountListener((selected, total) -> counts.add(selected + "/" + total));
        adapter.setSelectionMode(true);
        // The grid is laid out again so visible cells rebind with their checkboxes shown.
        layOut(grid);
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.cgallery_image_checkbox).getVisibility());

        // In selection mode a tap toggles the item instead of reaching the action listener, which
        // is why heard stays empty.
        cell(grid, 1).performClick();
        assertEquals("1/8", counts.get(counts.size() - 1));
        // Rebinding shows the masking view on the now-selected cell.
        layOut(grid);
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.cgallery_image_masking).getVisibility());
        cell(grid, 1).performClick();
        assertEquals("0/8", counts.get(counts.size() - 1));
        assertTrue(heard.isEmpty());

        // a long press in selection mode starts a drag selection there, as the screens do
        SelectionTouchListener dragSelect = new SelectionTouchListener.Builder(activity).setAdapter(adapter).build();
        grid.addOnItemTouchListener(dragSelect);
        // A down at position 1 followed by startSelection(1) anchors the drag there. Moving to
        // position 6 covers positions 1 to 6, which is six items.
        touch(MotionEvent.ACTION_DOWN, 1);
        dragSelect.startSelection(1);
        touch(MotionEvent.ACTION_MOVE, 6);
        assertEquals(6, adapter.getSelectedItems().size());
        // Moving back to position 3 shrinks the range to positions 1 to 3, which are ids 7, 6 and
        // 5. The move after ACTION_UP leaves the selection unchanged.
        touch(MotionEvent.ACTION_MOVE, 3);
        touch(MotionEvent.ACTION_UP, 3);
        touch(MotionEvent.ACTION_MOVE, 7);
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : adapter.getSelectedItems()) {
            ids.add(item.getId());
        }
        assertEquals(Arrays.asList(7, 6, 5), ids);
        assertEquals("3/8", counts.get(counts.size() - 1));

        boolean[] published = new boolean[1];
        adapter.setDataListener(new DataChangeListener() {
            @Override
            public void onDataChanged() {
                published[0] = true;
            }

            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return activity.getLifecycle();
            }
        });
        // Idling the main looper runs what was posted. The test then expects a data-change call
        // and all eight items selected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(published[0]);
        assertEquals(8, adapter.getSelectedItems().size());

        // Leaving selection mode empties the selection.
        adapter.setSelectionMode(false);
        assertEquals(0, adapter.getSelectedItems().size());
    }
}
