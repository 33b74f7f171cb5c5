/*
 * A Robolectric test that drives DetailAdapter in a horizontal RecyclerView over two items: a
 * 10-second video at position 0 and a photo at 1. Native graphics and a shadow media player let
 * real views lay out and a fake video prepare and play. The test advances the main looper's clock
 * by hand with idleFor. The listener records the calls the test cares about as strings in heard,
 * so the order of taps, mute changes and video requests can be asserted in one list.
 */
package app.gallery.grid;

import static app.gallery.grid.MediaGridAdapterTest.layOut;
import static app.gallery.grid.MediaGridAdapterTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.CompatVideoView;
import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.TimeFormatUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailAdapterTest {
    /**
     * Listener events in arrival order; the photo part removes its "tap", so the video's events
     * start at index 0.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Runs every main-looper task due within millis of virtual time, so delayed posts such as
     * progress reports and tap timeouts fire without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * One down/up pair at a fixed point, held 50 ms, starting at offset ms from now; two calls 100
     * ms apart form a double tap.
     */
    private static void tap(View view, long at) {
        long down = SystemClock.uptimeMillis() + at;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 235, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 160, 235, 0));
    }

    @Test
    public void showsZoomablePhotosAndPlaysVideosWithSeekAndMute() {
        // a video of 10 s beside a photo
        List<MediaItem> items = media(2);
        // Registers a 10 000 ms duration with no preparation delay for the first item's path, so
        // the video prepares almost at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(items.get(0).getPath()), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        DetailAdapter adapter = new DetailAdapter(activity, MediaGridAdapterTest.DIFF);
        // Only taps, video-Uri requests and mute changes are recorded; the other callbacks do
        // nothing.
        adapter.setListener(new DetailAdapter.DetailListener() {
            @Override
            public void onListChanged() {
            }

            @Override
            public void onSingleTap() {
                heard.add("tap");
            }

            @Override
            public boolean isBottomBarHidden() {
                return false;
            }

            @Override
            public void onVideoUriRequested(Uri uri) {
                heard.add(uri.toString());
            }

            @Override
            public void onMuteToggled(boolean isMuted) {
                heard.add(isMuted ? "muted" : "sound on");
            }

            @Override
            public void onMediaClicked(MediaItem item) {
            }
        });
        RecyclerView pager = new RecyclerView(activity);
        pager.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        adapter.submitList(PagedGridsTest.paged(items));
        pager.scrollToPosition(1);
        // Holders exist only after a layout pass, so the pager is laid out before each
        // findViewHolderForAdapterPosition.
        layOut(pager);

        // the photo as Glide delivers it: a single tap reaches the listener, a double tap zooms in to 5x
        GestureImageView photo = pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cgallery_detail_photo);
        // Glide's own load (on its threads) must not replace the picture halfway through the gestures
        com.bumptech.glide.Glide.with(activity).clear(photo);
        photo.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)));
        // Read after the bitmap is set, so this is the zoom that fits 640x940 into the page.
        float fitZoom = photo.getController().getState().getZoom();
        tap(photo, 0);
        // 500 ms outlasts the double-tap timeout, so the lone tap is reported as a single tap.
        idleFor(500);
        assertEquals("tap", heard.remove(0));
        tap(photo, 0);
        // Two taps 100 ms apart fall inside the double-tap window; they zoom instead of reporting,
        // as heard later shows no second "tap".
        tap(photo, 100);
        idleFor(1000);
        // One second lets the zoom animation finish before the zoom is read.
        assertEquals(5f, photo.getController().getState().getZoom(), 0.01f);
        // A fit zoom below 1 shows the bitmap was shrunk to fit the page, so 5x is not the fit
        // level.
        assertTrue(fitZoom < 1f);

        pager.scrollToPosition(0);
        layOut(pager);
        DetailAdapter.VideoViewHolder page = (DetailAdapter.VideoViewHolder) pager.findViewHolderForAdapterPosition(0);
        // The test registers the page with the adapter itself before checking the player.
        adapter.trackVideoHolder(page);
        View view = page.itemView;
        CompatVideoView video = view.findViewById(R.id.cgallery_detail_video);
        idleFor(10);
        assertTrue(video.isPrepared());
        // 10 000 ms formats as 00:10 in the end-time label.
        assertEquals("00:10", ((TextView) view.findViewById(R.id.cgallery_detail_video_end_time)).getText().toString());

        view.findViewById(R.id.cgallery_detail_video_indicator).performClick();
        // Two seconds of clock lets playback start and several progress reports run.
        idleFor(2000);
        assertTrue(video.isPlaying());
        SeekBar seekBar = view.findViewById(R.id.cgallery_detail_video_seek_bar);
        // the last report, every 250 ms, in per-mille of 10 s and as a time
        assertTrue(seekBar.getProgress() > 170 && seekBar.getProgress() <= 200);
        // Progress times 10 turns per-mille back into ms, e.g. 180 gives 1800 ms, which the time
        // label must show.
        assertEquals(TimeFormatUtils.formatDuration(seekBar.getProgress() * 10L),
                ((TextView) view.findViewById(R.id.cgallery_detail_video_process_time)).getText().toString());

        // mute and unmute; then the music volume is raised while muted, which turns the sound on
        View mute = view.findViewById(R.id.cgallery_detail_video_mute);
        mute.performClick();
        mute.performClick();
        // The recorded events show the first click turned sound on and the second muted again, so
        // unselected here means muted.
        assertFalse(mute.isSelected());
        // Stream type 3 is AudioManager's music stream; a volume change on it while muted turns
        // the sound back on.
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3));
        // The broadcast is delivered through the main looper, so a short idle lets the receiver
        // run.
        idleFor(10);
        assertTrue(mute.isSelected());
        // Two clicks and one broadcast give three mute reports, and the earlier tap was already
        // removed.
        assertEquals(List.of("sound on", "muted", "sound on"), heard);

        // paused, then dragged to a point of the seek bar: the video goes to that per-mille of 10 s
        view.findViewById(R.id.cgallery_detail_video_indicator).performClick();
        // Paused, so playback cannot move the position between the drag and the check.
        assertFalse(video.isPlaying());
        long now = SystemClock.uptimeMillis();
        // Touches run along the bar's vertical middle and end at 60% of its width.
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 0.6f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.6f, y, 0));
        idleFor(10);
        // A drag ending at 60% of the width lands well past 300 per mille.
        assertTrue(seekBar.getProgress() > 300);
        // Progress times 10 is the seek target in ms, e.g. 600 per mille is 6000 ms, which the
        // video must report exactly.
        assertEquals(seekBar.getProgress() * 10, video.getCurrentPosition());

        view.findViewById(R.id.cgallery_detail_video_playVideo).performClick();
        // The play button asks the listener for the video's Uri, recorded after the three mute
        // reports.
        assertEquals(items.get(0).getUri().toString(), heard.get(3));
    }
}
