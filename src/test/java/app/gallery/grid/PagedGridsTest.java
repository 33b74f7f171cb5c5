/*
 * Tests the paged grids. Each is fed a PagedList built by paged(): one page holds the whole list,
 * and loading and notifying run on the calling thread. setUp gives each test an activity whose
 * content view is a fresh RecyclerView. Each test attaches its own adapter and layout manager,
 * lays out with MediaGridAdapterTest.layOut at 320 by 470 px, and reads cells with
 * MediaGridAdapterTest.cell. The shared listener logs an album's bucket name for an AlbumItem and
 * "tap <id>" for anything else. NATIVE graphics mode lets the timeline test draw the grid into a
 * Bitmap and read real pixels.
 */
package app.gallery.grid;

import static app.gallery.grid.MediaGridAdapterTest.cell;
import static app.gallery.grid.MediaGridAdapterTest.layOut;
import static app.gallery.grid.MediaGridAdapterTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.TimeLineGroupItem;
import com.fenvaro.lib.cgallery.widget.MediaItemDecoration;
import com.fenvaro.lib.cgallery.widget.MyGridLayoutManager;
import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The paged grids: the timeline, the album list and the collage picker's thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagedGridsTest {
    private PlainActivity activity;
    private RecyclerView grid;
    private final List<String> heard = new ArrayList<>();
    /**
     * Long presses are ignored; only taps are logged.
     */
    private final OnMediaActionListener listener = new OnMediaActionListener() {
        @Override
        public void onViewClick(View view, BaseItem... items) {
            heard.add(items[0] instanceof AlbumItem ? ((AlbumItem) items[0]).getBucketName() : "tap " + ((MediaItem) items[0]).getId());
        }

        @Override
        public void onItemLongClick(MediaItem item, int position) {
        }
    };

    /** One page holding the whole list, as the gallery's view models configure paging. */
    static <T> PagedList<T> paged(List<T> items) {
        PositionalDataSource<T> source = new PositionalDataSource<T>() {
            @Override
            public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<T> callback) {
                // The initial load hands over every item at position 0 and reports the list size
                // as the total.
                callback.onResult(items, 0, items.size());
            }

            @Override
            public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<T> callback) {
                // Clamping keeps subList inside the list. With 8 items, startPosition 10 and
                // loadSize 8, this gives subList(8, 8), an empty page.
                int start = Math.min(params.startPosition, items.size());
                callback.onResult(items.subList(start, Math.min(items.size(), start + params.loadSize)));
            }
        };
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(items.size()).setEnablePlaceholders(false).build();
        // Runnable::run executors make loading and notifying happen immediately on the caller's
        // thread, so the list is filled when build() returns.
        return new PagedList.Builder<>(source, config).setFetchExecutor(Runnable::run).setNotifyExecutor(Runnable::run).build();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        grid = new RecyclerView(activity);
        activity.setContentView(grid);
    }

    @Test
    public void timelineRowsSpanTheGridAndTheDayOfTheTopRowSticks() {
        // three days of twelve items each, every day under its header row
        List<BaseItem> rows = new ArrayList<>();
        List<String> days = new ArrayList<>();
        for (int day = 0; day < 3; day++) {
            // Every day reuses ids 1 to 12, offset by 100 per day (day 1 holds 101 to 112). Its
            // dates are moved back one day, so the rows run from the newest day to the oldest.
            List<MediaItem> items = media(12);
            for (MediaItem item : items) {
                item.setId(item.getId() + 100 * day);
                item.setDateTaken(item.getDateTaken() - day * 86_400_000L);
            }
            // The header is built from the day's newest item and takes its date; days keeps each
            // header's day text for later comparison.
            TimeLineGroupItem header = new TimeLineGroupItem(items.get(0));
            header.setDateTaken(items.get(0).getDateTaken());
            days.add(header.getDay());
            rows.add(header);
            rows.addAll(items);
        }
        List<RecyclerView.ViewHolder> headers = new ArrayList<>();
        // Rows are compared by identity only.
        TimelineGridAdapter adapter = new TimelineGridAdapter(activity, new DiffUtil.ItemCallback<BaseItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull BaseItem oldItem, @NonNull BaseItem newItem) {
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(@NonNull BaseItem oldItem, @NonNull BaseItem newItem) {
                return oldItem == newItem;
            }
        }) {
            @Override
            public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Every bound header holder is recorded; the test reads the last one bound as the
                // header now drawn at the top.
                super.bindHeaderViewHolder(holder, position);
                headers.add(holder);
            }
        };
        adapter.setActionListener(listener);
        // The 4 passed here is replaced by the adapter's span count and span lookup. Header rows
        // then span the full 320 px, and media cells take one 80 px column.
        GridLayoutManager layoutManager = new MyGridLayoutManager(activity, 4);
        layoutManager.setSpanCount(adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        grid.setLayoutManager(layoutManager);
        // The decoration takes the adapter, which it uses to draw the current day's header over
        // the top of the grid.
        grid.addItemDecoration(new MediaItemDecoration(adapter));
        grid.setAdapter(adapter);
        adapter.submitList(paged(rows));
        layOut(grid);

        // Position 0 is day 0's header and position 1 is its first item, id 12.
        assertEquals(days.get(0), text(cell(grid, 0), R.id.cgallery_timeline));
        assertEquals(320, cell(grid, 0).getWidth());
        assertEquals(80, cell(grid, 1).getWidth());
        cell(grid, 1).performClick();
        assertEquals(Arrays.asList("tap 12"), heard);

        // scrolled past the first day and the second day's header: that header is drawn on top
        grid.scrollBy(0, 2 * cell(grid, 0).getHeight() + 5 * 80);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(screen));
        RecyclerView.ViewHolder sticky = headers.get(headers.size() - 1);
        assertEquals(days.get(1), text(sticky.itemView, R.id.cgallery_timeline));
        assertTrue(layoutManager.findFirstVisibleItemPosition() > 13);
        // Pixel (2, 2) lies where the decoration draws the header, so it must carry the header
        // background colour.
        assertEquals(activity.getColor(R.color.cgallery_header_background), screen.getPixel(2, 2));
    }

    @Test
    public void albumsShowTheirCountForTheMediaTypeInAListOrInTwoColumns() {
        List<AlbumItem> albums = new ArrayList<>();
        for (String name : new String[]{"Camera", "Screenshots"}) {
            MediaItem cover = media(1).get(0);
            cover.setBucketName(name);
            AlbumItem album = new AlbumItem(cover);
            // Integer division gives 6 / 3 = 2 images for Camera and 11 / 3 = 3 for Screenshots,
            // plus one video each.
            for (int i = 0; i < name.length() / 3; i++) {
                album.increaseImageCount();
            }
            album.increaseVideoCount();
            albums.add(album);
        }
        DiffUtil.ItemCallback<AlbumItem> diff = new DiffUtil.ItemCallback<AlbumItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
                return oldItem.getBucketId() == newItem.getBucketId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
                return oldItem.equals(newItem);
            }
        };
        // The expected counts for modes 0, 1 and 2 are the total, the images and the videos:
        // Camera 3, 2, 1 and Screenshots 4, 3, 1.
        int[][] counts = {{3, 4}, {2, 3}, {1, 1}};
        for (int mode = 0; mode < 3; mode++) {
            AlbumAdapter adapter = new AlbumAdapter(activity, diff, 1);
            adapter.setCountMode(mode);
            // A new layout manager is needed for each adapter because the span count comes from
            // that adapter.
            grid.setLayoutManager(new GridLayoutManager(activity, adapter.getSpanCount()));
            grid.setAdapter(adapter);
            adapter.submitList(paged(albums));
            layOut(grid);
            assertEquals("Screenshots", text(cell(grid, 1), R.id.cgallery_album_item_title));
            assertEquals(counts[mode][0] + "", text(cell(grid, 0), R.id.cgallery_album_item_count));
            assertEquals(counts[mode][1] + "", text(cell(grid, 1), R.id.cgallery_album_item_count));
        }

        // With 0 as the last argument the adapter's span count gives two columns: 320 / 2 = 160 px
        // square cells.
        AlbumAdapter gridAdapter = new AlbumAdapter(activity, diff, 0);
        gridAdapter.setClickListener(listener);
        grid.setLayoutManager(new GridLayoutManager(activity, gridAdapter.getSpanCount()));
        grid.setAdapter(gridAdapter);
        gridAdapter.submitList(paged(albums));
        layOut(grid);
        assertEquals(160, cell(grid, 1).getWidth());
        assertEquals(160, cell(grid, 1).getHeight());
        cell(grid, 1).performClick();
        assertEquals(Arrays.asList("Screenshots"), heard);
    }

    @Test
    public void pickerThumbnailsCountPicksUpToNine() throws InterruptedException {
        List<MediaItem> items = media(8);
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(activity, MediaGridAdapterTest.DIFF);
        // as the collage picker opens an album: 8 picks so far, two of them (item 8 twice) here
        adapter.setClickCount(8);
        adapter.setPendingItems(Arrays.asList(items.get(0), items.get(0)));
        adapter.setActionListener(listener);
        grid.setLayoutManager(new GridLayoutManager(activity, adapter.getColumnCount()));
        grid.setAdapter(adapter);
        // The same list is handed over twice; the picks must not be counted again, so id 8 still
        // shows 2 rather than 4.
        adapter.setItemList(paged(items));
        // the album's list is delivered again
        adapter.setItemList(paged(items));
        layOut(grid);
        assertEquals("2", text(cell(grid, 0), R.id.cgallery_grid_picker_count));
        // Id 7 has no picks yet, so its count view is gone.
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.cgallery_grid_picker_count).getVisibility());

        // The tap on id 7 is the ninth pick and is logged.
        cell(grid, 1).performClick();
        // taps within half a second of the last one are dropped
        cell(grid, 2).performClick();
        // 510 ms is past the half-second window, so this tap is not dropped as a repeat.
        Thread.sleep(510);
        // the ninth pick was the last
        cell(grid, 2).performClick();
        layOut(grid);
        assertEquals(Arrays.asList("tap 7"), heard);
        assertEquals("1", text(cell(grid, 1), R.id.cgallery_grid_picker_count));
        // Id 6 stays unpicked because the nine places are taken.
        assertEquals(View.GONE, cell(grid, 2).findViewById(R.id.cgallery_grid_picker_count).getVisibility());

        // the host takes one pick of item 8 back, which frees a place
        adapter.selectItem(items.get(0));
        Thread.sleep(510);
        // With one place freed, the tap on id 6 is accepted.
        cell(grid, 2).performClick();
        layOut(grid);
        assertEquals("1", text(cell(grid, 0), R.id.cgallery_grid_picker_count));
        assertEquals(Arrays.asList("tap 7", "tap 6"), heard);
    }
}
