/*
 * Plays the shared PlayerController's current item inside this screen's container, with one
 * CoverController on top through a ReceiverGroup. Cover buttons arrive as numbered events in
 * onReceiverEvent, and playback events arrive in onPlayerEvent. The sheets call back through the
 * MoreDialog and PlaylistDialog listener methods, and both kinds of callback change the same
 * player queue and settings. The toBackground flag decides what stopping and destroying do: either
 * pause and then release the player, or leave it playing for VideoPlayBackgroundService. A
 * main-thread Handler runs the sleep timer, and a broadcast receiver either reloads the queue or
 * closes the screen.
 */
package com.fenvaro.video.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.dialog.EqualizerDialog;
import com.fenvaro.video.ui.widget.dialog.MoreDialog;
import com.fenvaro.video.ui.widget.dialog.PlaylistDialog;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.player.cover.CoverController;
import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.video.util.SettingsStore;
import app.video.viewmodel.VideoViewModel;
import lib.media.player.event.PlaybackListener;
import lib.media.player.event.PlayerCallback;
import lib.media.player.receiver.group.ReceiverGroup;

/**
 * The player screen. It plays PlayerController's current item with CoverController over it, and
 * answers the cover's buttons, the More, playlist and equalizer sheets, and the lists' broadcasts.
 * While it is open, PlayerController.isAutoPlay() is true.
 */
public class VideoPlayActivity extends AppCompatActivity implements PlayerCallback, PlaybackListener,
        MoreDialog.MoreDialogListener, PlaylistDialog.PlaylistDialogListener {
    /** Broadcast: close the player. */
    public static final String ACTION_CLOSE = "com.fenvaro.video.action.CLOSE_PLAYER";
    /**
     * Holds the same action string as ACTION_CLOSE, so a broadcast sent under either name is
     * matched by the one filter action.
     */
    public static final String ACTION_FINISH = ACTION_CLOSE;

    private PlayerController player;
    /**
     * The group is created in onCreate, and its values carry "is_landscape" to the cover.
     */
    private ReceiverGroup receiverGroup;
    /**
     * The view the player draws into, passed again on every playAttached and playNext call.
     */
    private ViewGroup container;
    private VideoViewModel viewModel;
    /**
     * Starts false and is flipped only by event 1013; it sets the requested orientation and the
     * layout of every sheet opened here.
     */
    private boolean landscape;
    /**
     * Set only by onAudioPlayClicked, and read by onStop and onDestroy to keep playback alive for
     * the service.
     */
    private boolean toBackground;
    /** Minutes of the sleep timer, 0 off, -1 until a picked time. */
    private int sleepTimer;
    /**
     * Bound to the main looper, so the sleep runnable pauses the player on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When it fires, it also resets sleepTimer so a MoreDialog opened afterwards shows the timer
     * as off.
     */
    private final Runnable sleep = () -> {
        sleepTimer = 0;
        player.pause();
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so every other broadcast here is ACTION_CLOSE.
            if (VideoPlayBackgroundService.ACTION_PLAY_NEW_LIST.equals(intent.getAction())) {
                player.playAttached(container);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        container = findViewById(R.id.fl_video_container);
        viewModel = ViewModelProviders.of(this, new VideoViewModel.Factory(getApplication())).get(VideoViewModel.class);
        player = PlayerController.getInstance(getApplicationContext());
        // Auto play stays on while this screen owns the player and is turned off on both exit
        // paths.
        player.setAutoPlay(true);
        receiverGroup = new ReceiverGroup();
        receiverGroup.addCover(new CoverController(this));
        // The cover group, this callback and this playback listener are all set before
        // playAttached, so the first events of the new item already reach them.
        player.setOnEventListener(receiverGroup);
        player.setPlayerCallback(this);
        player.setPlaybackListener(this);
        player.applyAudioEffects(this, SettingsStore.getInstance(this).getBoolean("is_eq_enable", false));
        // Attaches the player to this screen's container and starts the current item.
        player.playAttached(container);

        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        filter.addAction(VideoPlayBackgroundService.ACTION_PLAY_NEW_LIST);
        // From API 33 a runtime receiver must say whether it is exported; it is kept private to
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going to the background must not pause, because the service keeps the same player
        // running.
        if (!toBackground) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Drops a pending sleep timer so it cannot pause the player after the screen is gone.
        handler.removeCallbacks(sleep);
        if (toBackground) {
            // The service plays on; only this screen's view and covers leave the player.
            player.onPlaybackReady();
            player.setOnEventListener(new ReceiverGroup());
        } else {
            // Auto play is turned off before release so nothing restarts the player after this
            // screen is gone.
            player.setAutoPlay(false);
            player.release();
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case 1001:
                finish();
                break;
            case 1003:
                // The sheet gets a copy of the queue, so removals made through onItemRemoved
                // change only the player's own list.
                PlaylistDialog.newInstance(new ArrayList<>(player.getVideoList()), player.getCurrentIndex(), landscape)
                        .show(getSupportFragmentManager(), PlaylistDialog.TAG);
                break;
            case 1004:
                MoreDialog more = MoreDialog.newInstance(landscape);
                more.setPlaySpeed(player.getSpeed());
                more.setPlayMode(player.getRepeatMode());
                more.setRatio(player.getDisplayMode());
                more.setSleepTimer(sleepTimer);
                more.show(getSupportFragmentManager(), MoreDialog.TAG);
                break;
            case 1005:
                saveScreenshot();
                break;
            case 1006:
                // The cover sends its mute state, and both stereo channels are set to 0 for mute
                // or to 1 otherwise.
                float volume = bundle.getBoolean("is_mute") ? 0f : 1f;
                player.setVolume(volume, volume);
                break;
            case 1007:
                onAudioPlayClicked();
                break;
            case 1008:
                setRequestedOrientation(bundle.getBoolean("is_locked") ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                        : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 1009:
                EqualizerDialog.newInstance(landscape).show(getSupportFragmentManager(), EqualizerDialog.TAG);
                break;
            case 1011:
                // On the first item (index 0) "previous" does nothing.
                if (player.getCurrentIndex() > 0) {
                    onItemSelected(player.getCurrentIndex() - 1);
                }
                break;
            case 1012:
                // Whether a next item existed is ignored here, unlike in onPlayerEvent.
                VideoPlayBackgroundService.playNext(player, container);
                break;
            case 1013:
                landscape = !landscape;
                setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                // Writing the value notifies any group listener registered for "is_landscape", so
                // the cover can relayout itself.
                receiverGroup.getValues().putBoolean("is_landscape", landscape);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // When an item ends, the service's playNext picks the next one; if it returns false, the
        // screen closes.
        if (eventCode == EVENT_PLAY_COMPLETE && !VideoPlayBackgroundService.playNext(player, container)) {
            finish();
        } else if (eventCode == EVENT_DATA_SOURCE_SET) {
            // An open playlist sheet marks the new item.
            PlaylistDialog playlist = (PlaylistDialog) getSupportFragmentManager().findFragmentByTag(PlaylistDialog.TAG);
            // The view check skips a sheet that is added but not yet created or is already torn
            // down.
            if (playlist != null && playlist.getView() != null) {
                playlist.setCurrentPosition(player.getCurrentIndex());
            }
        }
    }

    private void saveScreenshot() {
        Bitmap frame = player.getFrame();
        // No frame available means no screenshot and no toast.
        if (frame == null) {
            return;
        }
        viewModel.setThumbnail(frame);
        // The toast appears once the view model publishes a non-null saved path.
        viewModel.getThumbnailPath().observe(this, path -> {
            if (path != null) {
                Toast.makeText(this, getString(R.string.screenshot_saved, path), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemSelected(int index) {
        // The index must be set before playAttached, because playAttached plays the current index.
        player.setCurrentIndex(index);
        player.playAttached(container);
    }

    /** Drops the item from the queue; the item after a removed current one plays, none closes. */
    @Override
    public void onItemRemoved(int index) {
        // The current index is read before removal, because removal shifts every later item down
        // by one.
        int current = player.getCurrentIndex();
        player.getVideoList().remove(index);
        // The entity list and the data source list are kept index-aligned, so both lose the same
        // position.
        player.getDataSources().remove(index);
        if (player.getVideoList().isEmpty()) {
            finish();
        } else if (index == current) {
            // For example, with current = 2 in a list of 3, removing index 2 leaves size 2, and
            // min(2, 1) = 1 plays the new last item. With current = 1, removing index 1 plays the
            // item that moved into index 1.
            onItemSelected(Math.min(current, player.getVideoList().size() - 1));
        } else if (index < current) {
            // Removing an earlier item keeps the same video current without restarting it, for
            // example current 2 becomes 1.
            player.setCurrentIndex(current - 1);
        }
    }

    /** The service plays on without this screen. */
    @Override
    public void onAudioPlayClicked() {
        toBackground = true;
        // Auto play is turned off before the service starts, and the set flag makes onDestroy keep
        // the player alive.
        player.setAutoPlay(false);
        ContextCompat.startForegroundService(this, new Intent(this, VideoPlayBackgroundService.class));
        finish();
    }

    @Override
    public void onAudioTrackClicked() {
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        // Maps each dialog row to its index in the full track array, for example tracks [video,
        // audio, text, audio] give [1, 3].
        List<Integer> audioTracks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTracks.add(i);
                // Rows are numbered by their position among audio tracks (1, 2, …), not by their
                // index in the track array.
                names.add(getString(R.string.audio_track_name, audioTracks.size(), tracks[i].getLanguage()));
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.audio_track)
                .setItems(names.toArray(new String[0]), (dialog, which) -> player.setAudioTrack(audioTracks.get(which)))
                .show();
    }

    @Override
    public void onDeleteClicked() {
        // The entity itself is captured, not its index, because the queue may change before the
        // user confirms.
        VideoEntity video = player.getVideoList().get(player.getCurrentIndex());
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_video_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<VideoEntity> videos = Collections.singletonList(video);
                    // Private videos and ordinary ones are deleted through different view model
                    // calls, and both report the result as LiveData.
                    LiveData<Boolean> deleted = video.isPrivate() ? viewModel.checkVideoItems(videos) : viewModel.checkVideoSet(videos);
                    deleted.observe(this, done -> {
                        // The index is looked up again when the result arrives, and nothing is
                        // removed if the video has already left the queue.
                        int index = player.getVideoList().indexOf(video);
                        if (Boolean.TRUE.equals(done) && index >= 0) {
                            onItemRemoved(index);
                        }
                    });
                })
                .show();
    }

    @Override
    public void onRatioChanged(int ratio) {
        player.setDisplayMode(ratio);
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        player.setRepeatMode(playMode);
    }

    @Override
    public void onPlaySpeedChanged(float speed) {
        player.setSpeed(speed);
    }

    /** Pauses after duration minutes, 0 turns the timer off. */
    @Override
    public void onSleepTimerChanged(int duration, boolean isFinishByTime) {
        handler.removeCallbacks(sleep);
        // A nonzero duration with isFinishByTime is stored as -1 for the More sheet, but the delay
        // is still posted from duration.
        sleepTimer = duration == 0 ? 0 : isFinishByTime ? -1 : duration;
        if (duration > 0) {
            // Minutes become milliseconds as a long, for example 15 → 900000; an int product would
            // overflow for very large durations.
            handler.postDelayed(sleep, duration * 60000L);
        }
    }
}
