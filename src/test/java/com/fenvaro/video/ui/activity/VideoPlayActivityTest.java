/*
 * Tests VideoPlayActivity and the player behind it by loading the PlayerController singleton with
 * three one-minute clips known to ShadowMediaPlayer, choosing an index, then clicking controls and
 * sheets and moving the main looper's clock forward. The media field always holds the shadow of
 * the newest MediaPlayer, so assertPlaying checks what the latest player was given. effect() reads
 * the audio effects straight out of PlayerController's private fields. Advancing the clock by 61
 * seconds is how a test reaches the end of the current clip, and tearDown releases the controller
 * so no queue carries into the next test.
 */
package com.fenvaro.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.dialog.EqualizerDialog;
import com.fenvaro.video.ui.widget.dialog.MoreDialog;
import com.fenvaro.video.ui.widget.dialog.PlaylistDialog;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.filter.hdcamera.prok.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.video.util.SettingsStore;

/**
 * The player as the video lists start it: a list of videos and an index handed to
 * PlayerController, then VideoPlayActivity. Robolectric's MediaPlayer plays each one-minute clip
 * as the clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled once in setUp with clip0 to clip2, in order, and handed to the controller by play().
     */
    private final List<VideoEntity> videos = new ArrayList<>();
    /**
     * Replaced by the create listener each time a MediaPlayer is made, so it always refers to the
     * newest one.
     */
    private ShadowMediaPlayer media;
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;
    private PlayerController player;

    @Before
    public void setUp() {
        for (int i = 0; i < 3; i++) {
            String path = "/storage/emulated/0/Movies/clip" + i + ".mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
            VideoEntity video = new VideoEntity(1000, 0, 60000, 640, 360, "clip" + i, null, path, "/storage/emulated/0/Movies");
            video.setVideoId(i + 1);
            videos.add(video);
        }
        // The controller may create a new MediaPlayer for each item, and this keeps the field
        // pointing at the player in use.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media = shadow);
        // The equalizer starts off, with stored band values 3,0,0,0,3 that the equalizer test
        // expects to see applied once the switch is turned on.
        SettingsStore.getInstance(app).put("is_eq_enable", false);
        SettingsStore.getInstance(app).put("eq_equalizer_value", new int[]{3, 0, 0, 0, 3});
    }

    @After
    public void tearDown() {
        // The controller outlives each test, so its player and list are released here.
        PlayerController.getInstance(app).release();
    }

    /** As VideoListFragment.playVideo hands over a tapped video. */
    private void play(int index) {
        // The list and index must be set before the activity is built, because the activity starts
        // the current item as it comes up.
        player = PlayerController.getInstance(app);
        player.setVideoList(videos);
        player.setShowing(false);
        player.setCurrentIndex(index);
        controller = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Runs every task already due without moving the clock, so a clip never ends during a
        // plain click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertPlaying(String message, int index) {
        // Compares with the data source the newest player was given, which shows the item loaded,
        // not whether it is playing.
        assertEquals(message, DataSource.toDataSource(videos.get(index).getPath()), media.getDataSource());
    }

    private View sheet(String tag) {
        // The sheets are DialogFragments found by tag; a missing one fails with the tag as its
        // message.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    private void choose(View sheet, int id) {
        RadioButton button = sheet.findViewById(id);
        // The button is marked pressed before the click, as a finger would leave it.
        button.setPressed(true);
        button.performClick();
        idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A list inside a dialog or popup has no children until it is measured and laid out; 480
        // by 800 exactly gives every row a place.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The effect PlayerController holds. Robolectric 4.18 tracks no effects made on SDK 35, but
     * keeps their parameters.
     */
    @SuppressWarnings("unchecked")
    private <T extends AudioEffect> T effect(String field) throws Exception {
        Field effect = PlayerController.class.getDeclaredField(field);
        effect.setAccessible(true);
        return (T) effect.get(player);
    }

    @Test
    public void playsTheCurrentItemWithItsTitleAndClosesOnBroadcast() {
        play(1);

        assertTrue(player.isPlaying());
        assertTrue(player.isActivityPlaying());
        assertPlaying(null, 1);
        assertEquals("clip1", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The activity closes itself when it receives this broadcast.
        app.sendBroadcast(new Intent(VideoPlayActivity.ACTION_CLOSE));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playButtonPausesAndResumes() {
        play(0);

        // One button toggles: it pauses the shadow player, and a second click starts it again.
        click(R.id.ib_play);
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());

        click(R.id.ib_play);
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
    }

    @Test
    public void seekBarSeeksOnceReleased() {
        play(0);
        // Two seconds let the progress timer run and set the bar's maximum to the 60000 ms length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        assertEquals("the timer gave the bar the duration", 60000, seekBar.getMax());

        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        listener.onStopTrackingTouch(seekBar);
        // The drag alone does not seek; the position changes only after the stop-tracking call and
        // a short wait.
        assertTrue(player.getCurrentPosition() < 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // After 300 ms of looper time the position sits at the bar's 30000, within 100 ms.
        assertEquals(30000, player.getCurrentPosition(), 100);
    }

    @Test
    public void previousAndNextMoveThroughTheListAndTheEndOfTheLastCloses() {
        play(1);

        // From index 1, next reaches 2; a further next at the last item leaves the index at 2.
        click(R.id.iv_next);
        assertPlaying(null, 2);
        click(R.id.iv_next);
        assertEquals("no item after the last", 2, player.getCurrentIndex());
        click(R.id.iv_previous);
        // Two steps back reach index 0; one more does nothing at the first item.
        click(R.id.iv_previous);
        assertPlaying(null, 0);
        click(R.id.iv_previous);
        assertEquals(0, player.getCurrentIndex());

        // Moving 61 s past a 60 s clip ends it, and playback moves on to index 1 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying("the next one plays at the end", 1);
        assertTrue(player.isPlaying());
        // Starting the last item and letting it end finishes the activity, because there is
        // nothing after it.
        player.setCurrentIndex(2);
        player.playCurrent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speedChosenInMoreReachesThePlayer() {
        play(0);
        click(R.id.iv_more);

        choose(sheet(MoreDialog.TAG), R.id.rb_play_speed_1_5);

        assertEquals(1.5f, player.getSpeed(), 0f);
    }

    @Test
    public void lockHidesTheControlsAndTheNextItemStillPlays() {
        play(0);

        click(R.id.iv_lock);

        assertEquals(View.GONE, activity.findViewById(R.id.rl_top_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cl_bottom_container).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        // While locked, with the controls hidden and the orientation fixed, the end of clip0 still
        // starts clip1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying(null, 1);
        assertTrue(player.isPlaying());

        click(R.id.iv_lock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_bottom_container).getVisibility());
    }

    @Test
    public void muteSilencesAndRestoresTheSound() {
        play(0);

        // Mute sets both channels of the shadow player to 0; unmuting puts them back at 1.
        click(R.id.iv_mute);
        assertEquals(0f, media.getLeftVolume(), 0f);
        assertEquals(0f, media.getRightVolume(), 0f);

        click(R.id.iv_mute);
        assertEquals(1f, media.getLeftVolume(), 0f);
    }

    @Test
    public void playlistSheetChoosesAndRemovesItems() throws Exception {
        play(0);
        click(R.id.iv_play_list);
        RecyclerView list = laidOut(sheet(PlaylistDialog.TAG).findViewById(R.id.rv_play_list));

        // The next item starts with the sheet open: the highlight moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        laidOut(list);
        // After clip0 ends, row 0 has lost its highlight colour and row 1, now playing, has a
        // non-zero colour.
        assertEquals(0, ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
        assertTrue(((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor() != 0);

        // Tapping row 2 in the sheet plays clip2 and makes it the current index.
        list.getChildAt(2).performClick();
        idle();
        assertPlaying(null, 2);
        assertEquals(2, player.getCurrentIndex());

        click(R.id.iv_play_list);
        View sheet = sheet(PlaylistDialog.TAG);
        list = laidOut(sheet.findViewById(R.id.rv_play_list));
        // Removing clip0, ahead of the current item, shortens both lists to 2 and shifts the
        // current index from 2 to 1, while clip2 plays on.
        list.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(2, player.getPlaylist().size());
        assertEquals(2, player.getPlayQueue().size());
        assertEquals("the same video plays on", 1, player.getCurrentIndex());
        assertPlaying(null, 2);
        assertEquals("Playlist (2)", ((TextView) sheet.findViewById(R.id.tv_playlist)).getText().toString());

        Thread.sleep(300); // the adapter takes one remove tap per 300 ms of the wall clock
        // Position 1 is now clip2, the one playing; removing it falls back to clip1, the item
        // before it.
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_remove).performClick();
        idle();
        assertPlaying("the current one removed, the one before it plays", 1);
    }

    @Test
    public void moreSheetSetsRatioPlayModeAndSleepTimer() {
        play(2);
        click(R.id.iv_more);
        View sheet = sheet(MoreDialog.TAG);

        // The 16:9 ratio is stored in the controller as display mode 4.
        choose(sheet, R.id.rb_ratio_16_9);
        assertEquals(4, player.getDisplayMode());

        // List loop is repeat mode 1; starting on the last clip, its end wraps round to clip0.
        choose(sheet, R.id.rb_play_mode_list_loop);
        assertEquals(1, player.getRepeatMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying("the list starts again", 0);

        // Single cycle replays clip0 at its end instead of moving on.
        choose(sheet, R.id.rb_play_mode_single_cycle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying("the item repeats", 0);
        assertTrue(player.isPlaying());

        // The ten-minute sleep timer pauses playback once the clock has moved ten minutes.
        choose(sheet, R.id.rb_sleep_10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse("asleep", player.isPlaying());

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MoreDialog.TAG)).dismiss();
        // Reopened, the sheet shows the play mode chosen before.
        click(R.id.iv_more);
        assertTrue("the sheet opens with the mode chosen",
                ((RadioButton) sheet(MoreDialog.TAG).findViewById(R.id.rb_play_mode_single_cycle)).isChecked());

        // a timer left for the custom one whose picker is cancelled is off, as the sheet shows
        choose(sheet(MoreDialog.TAG), R.id.rb_sleep_10);
        // Picking custom opens a picker; cancelling it leaves the sleep timer off instead of at
        // the ten minutes picked just before.
        choose(sheet(MoreDialog.TAG), R.id.rb_sleep_custom);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MoreDialog.TAG)).dismiss();
        click(R.id.iv_more);
        assertTrue(((RadioButton) sheet(MoreDialog.TAG).findViewById(R.id.rb_sleep_off)).isChecked());
    }

    @Test
    public void moreSheetDeletesTheVideoPlayingAndPlaysTheNext() throws Exception {
        play(1);
        click(R.id.iv_more);

        // Deleting from the sheet asks for confirmation in an AlertDialog before anything is
        // removed.
        sheet(MoreDialog.TAG).findViewById(R.id.tv_delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times, with 10 ms wall sleeps, until the playlist drops from 3 items.
        for (int i = 0; i < 100 && player.getPlaylist().size() == 3; i++) {
            Thread.sleep(10); // the library deletes on its own thread
            idle();
        }

        assertEquals(2, player.getPlaylist().size());
        assertFalse(player.getPlaylist().contains(videos.get(1)));
        assertPlaying(null, 2);
    }

    @Test
    public void equalizerDrivesTheAudioEffects() throws Exception {
        play(0);
        click(R.id.iv_eq);
        View sheet = sheet(EqualizerDialog.TAG);

        ((SwitchCompat) sheet.findViewById(R.id.switch_eq)).setChecked(true);
        // Turning the switch on applies the stored values: bands 0 and 4, stored as 3, read 300,
        // and bass boost and virtualizer read 500.
        Equalizer equalizer = effect("equalizer");
        assertEquals(300, equalizer.getBandLevel((short) 0));
        assertEquals(300, equalizer.getBandLevel((short) 4));
        assertEquals(500, this.<BassBoost>effect("bassBoost").getRoundedStrength());
        assertEquals(500, this.<Virtualizer>effect("virtualizer").getRoundedStrength());

        ((SeekBar) sheet.findViewById(R.id.sb_1k)).setProgress(15 + 4);
        assertEquals(400, equalizer.getBandLevel((short) 2));

        sheet.findViewById(R.id.tv_preset).performClick();
        PopupWindow presets = shadowOf(app).getLatestPopupWindow();
        // Row 1 of the preset popup is Flat, which sets all five bands to 0 and names itself on
        // the sheet.
        laidOut(presets.getContentView().findViewById(R.id.rv_eq)).getChildAt(1).performClick();
        assertEquals("Flat", ((TextView) sheet.findViewById(R.id.tv_preset)).getText().toString());
        for (short band = 0; band < 5; band++) {
            assertEquals(0, equalizer.getBandLevel(band));
        }

        // The dials run clockwise from straight down, 50 to 310 degrees: left is 90, right 270.
        touch(sheet.findViewById(R.id.rotate_view_bass), -10, 0);
        // Left is 90 degrees: (90 - 50) / 260 of the 0 to 1000 range is 153.
        assertEquals(153, this.<BassBoost>effect("bassBoost").getRoundedStrength());
        touch(sheet.findViewById(R.id.rotate_view_3d), 10, 0);
        // Right is 270 degrees: (270 - 50) / 260 of 1000 is 846.
        assertEquals(846, this.<Virtualizer>effect("virtualizer").getRoundedStrength());
    }

    @Test
    public void anEmptyBandListIsReadBackEmpty() {
        // An empty array is stored and read back as empty, not replaced by the default.
        SettingsStore.getInstance(app).put("eq_equalizer_value", new int[0]);
        assertEquals(0, SettingsStore.getInstance(app).get("eq_equalizer_value", new int[]{3, 0, 0, 0, 3}).length);
    }

    private static void touch(View view, float dx, float dy) {
        // The touch lands dx and dy away from the view's centre, which is what turns a dial to a
        // chosen angle.
        float x = view.getWidth() / 2f + dx;
        float y = view.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap with no drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backgroundPlayGoesOnWithoutTheScreenUntilTheListStopsIt() {
        play(0);

        // The floating-window button starts the background service and closes the screen.
        click(R.id.iv_floating_window);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoPlayBackgroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // intent the app sent.
        ServiceController<VideoPlayBackgroundService> service = Robolectric.buildService(VideoPlayBackgroundService.class, started).create().startCommand(0, 1);
        assertTrue(activity.isFinishing());
        // Destroying the activity shows that playback survives without the screen.
        controller.pause().stop().destroy();
        idle();

        assertTrue(player.isPlaying());
        assertTrue(player.isServicePlaying());
        assertFalse(player.isActivityPlaying());
        assertEquals("clip0", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        // When clip0 ends, clip1 plays and the foreground notification takes its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying("the queue plays on", 1);
        assertEquals("clip1", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));

        // As VideoListFragment hands a tapped video to the locked player.
        player.playAt(2);
        // After playAt, this broadcast makes the service load clip2 and update its notification.
        app.sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_UPDATE_VIDEO));
        idle();
        assertPlaying(null, 2);
        assertEquals("clip2", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));

        // As FolderFragment stops it when the last queued video is deleted.
        app.sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_STOP));
        // The stop broadcast ends the player, leaving the shadow player in END, and the service
        // stops itself.
        idle();
        assertFalse(player.isServicePlaying());
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
