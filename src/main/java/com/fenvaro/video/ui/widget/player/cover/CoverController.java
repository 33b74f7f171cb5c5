/*
 * Draws the on-screen playback controls over the player and turns taps into events for the rest of
 * the receiver group. onBind finds and wires the views, registers a listener on shared group
 * values and hides the controls at once; onUnbind undoes this. The controls fade in and out
 * through one animator, hide themselves after 3 seconds through handler message 1, and report
 * their visibility as event 1014. Progress comes from timer updates, private event 2000 and
 * seek-bar drags. Title, mute, lock, play and fullscreen states follow both player events and the
 * values other receivers put into the group.
 */
package com.fenvaro.video.ui.widget.player.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import lib.media.player.event.BundlePool;
import lib.media.player.event.PlaybackListener;
import lib.media.player.extension.listener.GestureListener;
import lib.media.player.extension.listener.TimerUpdateListener;
import lib.media.player.receiver.cover.BaseCover;
import lib.media.player.receiver.group.ReceiverGroup;
import lib.media.player.util.TimeUtil;
import lib.media.player.widget.VideoPlayer;
import lib.media.ui.LayoutIds;
import lib.media.ui.ViewIds;

import com.fenvaro.coplayer.entity.DataSource;

public class CoverController extends BaseCover implements View.OnClickListener, TimerUpdateListener, GestureListener {
    private ConstraintLayout container;
    private RelativeLayout topContainer;
    private ConstraintLayout bottomContainer;
    private TextView titleView;
    private AppCompatImageView playListButton;
    private AppCompatImageView screenshotButton;
    private AppCompatImageView muteButton;
    private AppCompatImageView floatingWindowButton;
    private TextView currentTimeView;
    private TextView durationView;
    private AppCompatSeekBar seekBar;
    private AppCompatImageButton playButton;
    private AppCompatImageView fullscreenButton;

    private AppCompatImageView lockButton;

    /**
     * Set to false when playback completes, which stops single taps and scrolls from acting on the
     * controls.
     */
    private boolean controlsEnabled = true;
    /**
     * Message 1 is the auto-hide. showControls(true) and the end of a seek drag post it with a
     * delay, and it is removed whenever the controls change state or the cover goes away.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showControls(false);
            }
        }
    };

    /**
     * Gates onTimerUpdate: off while the user drags, on after a prepared or seek-complete event,
     * or whatever the group sets under "is_enable_timer_update".
     */
    private boolean timerUpdateEnabled;
    private ObjectAnimator fadeAnimator;
    /**
     * Progress where the user let go, sent as a seek 300 ms later; -1 means no drag has ended yet.
     */
    private int pendingSeekPosition = -1;
    /**
     * Last buffered percent from the timer; 94 or more is shown as fully buffered.
     */
    private int bufferPercent;

    public CoverController(Context context) {
        super(context);
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onBind() {
        super.onBind();
        // Every id must exist in the cover layout; a missing view throws when its listener is set
        // below.
        container = (ConstraintLayout) findViewById(ViewIds.cl_container);

        topContainer = (RelativeLayout) findViewById(ViewIds.rl_top_container);
        bottomContainer = (ConstraintLayout) findViewById(ViewIds.cl_bottom_container);

        ImageView backView = (AppCompatImageView) findViewById(ViewIds.iv_back);
        titleView = (TextView) findViewById(ViewIds.tv_title);
        playListButton = (AppCompatImageView) findViewById(ViewIds.iv_play_list);
        ImageView moreView = (AppCompatImageView) findViewById(ViewIds.iv_more);
        screenshotButton = (AppCompatImageView) findViewById(ViewIds.iv_screenshot);
        muteButton = (AppCompatImageView) findViewById(ViewIds.iv_mute);
        floatingWindowButton = (AppCompatImageView) findViewById(ViewIds.iv_floating_window);
        lockButton = (AppCompatImageView) findViewById(ViewIds.iv_lock);
        currentTimeView = (TextView) findViewById(ViewIds.tv_current_position);
        durationView = (TextView) findViewById(ViewIds.tv_duration);
        seekBar = (AppCompatSeekBar) findViewById(ViewIds.seek_bar);
        ImageView eqView = (AppCompatImageView) findViewById(ViewIds.iv_eq);
        ImageView previousView = (AppCompatImageView) findViewById(ViewIds.iv_previous);
        playButton = (AppCompatImageButton) findViewById(ViewIds.ib_play);
        ImageView nextView = (AppCompatImageView) findViewById(ViewIds.iv_next);
        fullscreenButton = (AppCompatImageView) findViewById(ViewIds.iv_fullscreen);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            container.setFitsSystemWindows(false);
        }
        backView.setOnClickListener(this::onClick);
        playListButton.setOnClickListener(this::onClick);
        moreView.setOnClickListener(this::onClick);
        screenshotButton.setOnClickListener(this::onClick);
        muteButton.setOnClickListener(this::onClick);
        floatingWindowButton.setOnClickListener(this::onClick);
        lockButton.setOnClickListener(this::onClick);
        eqView.setOnClickListener(this::onClick);
        previousView.setOnClickListener(this::onClick);
        playButton.setOnClickListener(this::onClick);
        nextView.setOnClickListener(this::onClick);
        fullscreenButton.setOnClickListener(this::onClick);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Registered here and removed in onUnbind, so group value changes only reach a bound
        // cover.
        getGroupValue().registerListener(eventListener);
        // Sends the hide message at once, so the controls start hidden.
        handler.sendEmptyMessage(1);
    }

    private void updateProgress(int position, int duration) {
        // The maximum is the duration, so the bar counts in the same units as the player position.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        if (bufferPercent >= 94) {
            bufferPercent = 100;
        }
        // Buffered part as a share of the duration: 50 percent of 120000 gives 60000, and a
        // duration of 0 gives 0.
        int secondaryProgress = (int) ((bufferPercent * 1f) / 100 * duration);
        seekBar.setSecondaryProgress(secondaryProgress);
        // One format is picked from the duration and used for both labels, so they share a layout.
        String format = TimeUtil.getFormat(duration);
        currentTimeView.setText(TimeUtil.formatTime(position, format));
        durationView.setText(TimeUtil.formatTime(duration, format));
    }

    @Override
    public void onUnbind() {
        super.onUnbind();
        cancelAnimator();
        getGroupValue().unregisterListener(eventListener);
        handler.removeMessages(1);
        handler.removeCallbacks(seekRunnable);
    }

    @Override
    public int getCoverLevel() {
        return computeLevel(1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.iv_back) {
            sendEvent(1001, null);
        } else if (id == ViewIds.iv_play_list) {
            // Opening the play list, more menu or eq panel also hides the controls.
            sendEvent(1003, null);
            showControls(false);
        } else if (id == ViewIds.iv_more) {
            sendEvent(1004, null);
            showControls(false);
        } else if (id == ViewIds.iv_screenshot) {
            sendEvent(1005, null);
        } else if (id == ViewIds.iv_mute) {
            // The button's selected state holds the mute state; the event carries the new value
            // and the button flips after sending.
            boolean selected = muteButton.isSelected();
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("is_mute", !selected);
            sendEvent(1006, bundle);
            muteButton.setSelected(!selected);
        } else if (id == ViewIds.iv_floating_window) {
            sendEvent(1007, null);
        } else if (id == ViewIds.iv_lock) {

            // Locking hides the controls and both bars; unlocking shows them again and restarts
            // the auto-hide.
            lockButton.setSelected(!lockButton.isSelected());
            boolean selected = lockButton.isSelected();
            showControls(!selected);

            topContainer.setVisibility(selected ? View.GONE : View.VISIBLE);
            bottomContainer.setVisibility(selected ? View.GONE : View.VISIBLE);
            screenshotButton.setVisibility(selected ? View.GONE : View.VISIBLE);
            muteButton.setVisibility(selected ? View.GONE : View.VISIBLE);
            DataSource dataSource = (DataSource) getGroupValue().get("data_source");
            // A source built from a Uri never shows the floating-window button, locked or not.
            if (dataSource != null && dataSource.getUri() != null) {
                floatingWindowButton.setVisibility(View.GONE);
            } else {
                floatingWindowButton.setVisibility(selected ? View.GONE : View.VISIBLE);
            }

            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("is_locked", selected);
            sendEvent(1008, bundle);

        } else if (id == ViewIds.iv_eq) {
            sendEvent(1009, null);
            showControls(false);
        } else if (id == ViewIds.iv_previous) {
            sendEvent(1011, null);
        } else if (id == ViewIds.ib_play) {
            togglePlay();
        } else if (id == ViewIds.iv_next) {
            sendEvent(1012, null);
        } else if (id == ViewIds.iv_fullscreen) {
            sendEvent(1013, null);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the labels here; the seek itself waits until the thumb is
            // released.
            if (fromUser) {
                updateProgress(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Timer updates are paused so the timer does not move the thumb during the drag, and
            // the pending auto-hide is cancelled. Updates resume only when
            // "is_enable_timer_update" or a prepared or seek-complete event arrives.
            timerUpdateEnabled = false;
            handler.removeMessages(1);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restarts the auto-hide that was cancelled when the touch began.
            pendingSeekPosition = seekBar.getProgress();
            handler.sendEmptyMessageDelayed(1, 3000);

            // Removing any queued seek first means a quick run of drags sends only the last
            // position.
            handler.removeCallbacks(seekRunnable);
            handler.postDelayed(seekRunnable, 300);

        }
    };

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing to seek before the first drag has ended.
            if (pendingSeekPosition < 0) return;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("key_int", pendingSeekPosition);
            requestSeek(bundle);
        }
    };

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        if (!controlsEnabled) return;
        // A tap toggles the controls according to their current visibility.
        showControls(container.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onScroll(MotionEvent downEv, MotionEvent currentMotionEvent, float dx, float dy) {
        if (!controlsEnabled) return;
    }

    private void showControls(boolean show) {
        // Any pending hide is cancelled and showing posts a new one, so the controls stay up 3
        // seconds after the last show.
        handler.removeMessages(1);
        if (show) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
        animateControls(show);
    }

    private void animateControls(boolean show) {
        // Cancelling the old animator and removing its listeners stops an unfinished hide from
        // setting GONE after a new show has started.
        container.clearAnimation();
        cancelAnimator();
        // Fades alpha from 0 to 1 on show and from 1 to 0 on hide, over 300 ms.
        fadeAnimator = ObjectAnimator.ofFloat(container, "alpha", show ? 0f : 1f, show ? 1f : 0f)
                .setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            // One pooled bundle per animation serves both the start and the end event.
            Bundle bundle = BundlePool.obtain();

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The container goes GONE only once the fade ends, and only then is the hidden
                // state reported.
                if (!show) {
                    container.setVisibility(View.GONE);
                    bundle.putBoolean("key_boolean", false);
                    sendEvent(1014, bundle);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    container.setVisibility(View.VISIBLE);
                    //如果显示出来后
                    if (!lockButton.isSelected()) {
                        // While locked, showing the controls is not reported as event 1014.
                        bundle.putBoolean("key_boolean", true);
                        sendEvent(1014, bundle);
                    }
                }
            }
        });
        fadeAnimator.start();
        // These hooks run right after the fade starts, before it finishes.
        if (show) {
            onControlsShown();
        } else {
            onControlsHidden();
        }
    }

    private void cancelAnimator() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // A double tap toggles play unless the controls are locked.
        if (!lockButton.isSelected()) {
            togglePlay();
        }
    }

    private void togglePlay() {
        // A selected play button means paused: selected resumes, unselected pauses, then the
        // button flips. "is_playing" stores the old selected value, which is true after a resume
        // and false after a pause.
        boolean selected = playButton.isSelected();
        if (selected) {
            requestResume(null);
        } else {
            requestPause(null);
        }
        playButton.setSelected(!selected);
        getGroupValue().putBoolean("is_playing", selected);
    }

    @Override
    public void onTimerUpdate(int position, int duration, int percent) {
        if (!timerUpdateEnabled) return;
        this.bufferPercent = percent;
        updateProgress(position, duration);
    }

    private ReceiverGroup.OnValueChangeListener eventListener = new ReceiverGroup.OnValueChangeListener() {
        @Override
        public void onValueChanged(String key, Object value) {
            if (key.equals("is_landscape")) {
                // Values arrive from other receivers through the group, and each cast assumes the
                // key holds the type used here.
                fullscreenButton.setSelected((Boolean) value);
            } else if (key.equals("data_source")) {
                DataSource dataSource = (DataSource) value;
                updateTitle(dataSource);
            } else if (key.equals("is_enable_timer_update")) {
                timerUpdateEnabled = (boolean) value;
            } else if (key.equals("is_mute")) {
                muteButton.setSelected((Boolean) value);
            } else if (key.equals("play_completed")) {
                boolean completed = (boolean) value;
                if (completed) {
                    showControls(false);
                }
                // After completion, taps do nothing until the group clears the flag.
                controlsEnabled = !completed;
            } else if (key.equals("is_playing")) {
                // The button is selected when not playing, which matches togglePlay.
                playButton.setSelected(!(boolean) value);
            }
        }

        @Override
        public String[] keys() {
            return new String[]{"is_landscape", "data_source", "is_enable_timer_update", "is_mute", "play_completed", "is_playing"};
        }
    };

    private void updateTitle(DataSource dataSource) {
        if (dataSource != null) {
            String title = dataSource.getTitle();
            if (TextUtils.isEmpty(title)) {
                Uri uri = dataSource.getUri();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // When no title was set, one is taken from the uri: with no scheme the path is
                    // used, a file uri uses its last segment, and a content uri asks the resolver
                    // for the display name.
                    if (scheme == null) {
                        title = uri.getPath();
                    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {//如果是file
                        title = uri.getLastPathSegment();
                    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {//如果是content
                        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
                        if (cursor != null) {
                            if (!cursor.isClosed() && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                                if (columnIndex > -1) {
                                    title = cursor.getString(columnIndex);
                                }
                            }
                            // Closed whether or not a row was read.
                            cursor.close();
                        }

                    }
                    // Only a null title falls through to the path below; a non-null one is shown
                    // as it is.
                    if (title != null) {
                        titleView.setText(title);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(dataSource.getPath())) {
                    titleView.setText(dataSource.getPath());
                }
            } else {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        // A new data source resets progress and buffer to zero and is republished under
        // "key_parcelable".
        if (event == PlaybackListener.EVENT_DATA_SOURCE_SET) {
            bufferPercent = 0;
            updateProgress(0, 0);
            DataSource dataSource = (DataSource) bundle.getParcelable("key_parcelable");
            getGroupValue().putObject("key_parcelable", dataSource);
            updateTitle(dataSource);
        } else if (event == PlaybackListener.EVENT_PREPARED || event == PlaybackListener.EVENT_SEEK_COMPLETE) {
            timerUpdateEnabled = true;
        } else if (event == PlaybackListener.EVENT_STATE_CHANGED) {
            int state = bundle.getInt("key_int");
            // Paused selects the play button and started clears it. Other states leave it
            // unchanged.
            if (state == VideoPlayer.STATE_PAUSED) {
                playButton.setSelected(true);
            } else if (state == VideoPlayer.STATE_STARTED) {
                playButton.setSelected(false);
            }
        }
    }

    @Override
    public void onReceiverEvent(int event, Bundle bundle) {

    }

    @Override
    public Bundle onPrivateEvent(int event, Bundle bundle) {
        // Event 2000 updates progress and then falls through to the mute update as well; event
        // 2001 updates only mute; any other event returns at once.
        if (event == 2000) {
            if (bundle != null) {
                int progress = bundle.getInt("current_position");
                int duration = bundle.getInt("duration");
                updateProgress(progress, duration);
            }
        } else if (event != 2001) {
            return null;
        }

        if (bundle != null) {
            // A bundle without "is_mute" reads as false and clears the mute button.
            boolean isMute = bundle.getBoolean("is_mute");
            muteButton.setSelected(isMute);
        }
        return null;
    }

    @Override
    protected void onCoverAttached() {
        super.onCoverAttached();
        // Re-reads the current source from the group, so the title and buttons match a source
        // published before this attach.
        DataSource dataSource = (DataSource) getGroupValue().get("data_source");
        if (dataSource != null) {
            updateTitle(dataSource);
            // A Uri source hides both the floating-window and the play-list buttons.
            if (dataSource.getUri() != null) {
                floatingWindowButton.setVisibility(View.GONE);
                playListButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onCoverDetached() {
        super.onCoverDetached();
        // Hidden immediately without animation, and any pending auto-hide is cancelled.
        container.setVisibility(View.GONE);
        handler.removeMessages(1);
    }

    @Override
    protected View createView(Context context) {
        // Inflated without a parent view.
        return LayoutInflater.from(context).inflate(LayoutIds.layout_cover_controller, null);
    }
}
