/*
 * Drives one MediaPlayer and shows it in a view tree of its own: a RenderLayout holding the
 * SurfaceView, with a FrameLayout of cover views stacked above it. MediaPlayer callbacks go
 * through setState and dispatchPlayerEvent to every cover of the current ReceiverGroup and then to
 * the PlaybackListener. Events the covers send come back through onReceiverEvent to the
 * PlayerEventAdapter and then the PlayerCallback. The state field gates every control call, so the
 * working order is setDataSource, start(true), then start(false), pause, seekTo or stop. While
 * playing, a main-thread timer pushes position, duration and buffer percent to TimerUpdateListener
 * covers once a second.
 */
package lib.media.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvaro.coplayer.entity.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.media.player.event.PlaybackListener;
import lib.media.player.event.PlayerCallback;
import lib.media.player.extension.listener.GestureListener;
import lib.media.player.extension.listener.TimerUpdateListener;
import lib.media.player.receiver.cover.BaseCover;
import lib.media.player.receiver.group.ReceiverGroup;

/**
 * Android's MediaPlayer with a view: the picture (a SurfaceView laid out by the display mode)
 * under the covers of its ReceiverGroup. The view is moved between containers with
 * attachContainer/detachContainer and keeps playing without one.
 */
public class VideoPlayer implements MediaVisitor {
    /**
     * The numeric order matters: isInPlaybackState takes the range PREPARED to PLAYBACK_COMPLETE
     * and leaves out STOPPED, so a new state placed between them would change what getDuration,
     * getCurrentPosition, seekTo and stop accept.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private final Context context;
    /**
     * Created once with the player and released by destroy, after which this instance cannot play
     * again.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final FrameLayout rootView;
    private final RenderLayout renderLayout;
    private final FrameLayout coverLayout;
    /**
     * Bound to the main looper, so the timer and the cover updates it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReceiverGroup receiverGroup = new ReceiverGroup();
    private PlayerEventAdapter eventAdapter = new PlayerEventAdapter();
    private PlayerCallback playerCallback;
    private PlaybackListener playbackListener;
    private DataSource dataSource;
    /**
     * Kept in step with the MediaPlayer by hand; most changes go through setState so covers hear
     * them, but setDataSource and destroy set IDLE without an event.
     */
    private int state = STATE_IDLE;
    /**
     * Set by start(true) and read by the prepared callback, which then starts playback;
     * start(false) clears it.
     */
    private boolean startWhenPrepared;
    /**
     * Only 2 is acted on here, as looping; it is stored so that setDataSource can apply it to each
     * new source.
     */
    private int repeatMode;
    /**
     * Last percent from the buffering callback, handed to timer listeners on each tick.
     */
    private int bufferPercent;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Ends the chain on the first tick after a pause, stop, reset, error or completion, so
            // those paths need not remove the callback themselves.
            if (state != STATE_STARTED) {
                return;
            }
            int position = getCurrentPosition();
            int duration = getDuration();
            for (BaseCover cover : receiverGroup.getCovers()) {
                if (cover instanceof TimerUpdateListener) {
                    ((TimerUpdateListener) cover).onTimerUpdate(position, duration, bufferPercent);
                }
            }
            // Reposts itself, giving one update a second for as long as the state stays STARTED.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        renderLayout = new RenderLayout(context);
        SurfaceView surfaceView = new SurfaceView(context);
        // The surface exists only while the view is attached and shown; the display is set when it
        // is created and cleared when it is destroyed, so detaching the view leaves the
        // MediaPlayer running without a picture.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        // Full size with centred gravity: RenderLayout.onMeasure replaces the size, and the
        // gravity centres the resized picture.
        renderLayout.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        coverLayout = new FrameLayout(context);
        // Added before the cover layer, so the covers are drawn above the picture.
        rootView.addView(renderLayout, -1, -1);
        rootView.addView(coverLayout, -1, -1);

        // Each gesture goes to every cover that implements GestureListener; the list is built
        // afresh per event, so a newly set ReceiverGroup takes effect at once.
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (GestureListener listener : gestureListeners()) {
                    listener.onDown(e);
                }
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // which taps, double taps and scrolls need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (GestureListener listener : gestureListeners()) {
                    listener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (GestureListener listener : gestureListeners()) {
                    listener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                for (GestureListener listener : gestureListeners()) {
                    listener.onScroll(e1, e2, dx, dy);
                }
                return true;
            }
        });
        rootView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));

        // Covers first hear the state change, then EVENT_PREPARED, and only then does playback
        // start if start(true) asked for it, so start(false) finds the state PREPARED.
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            dispatchPlayerEvent(PlaybackListener.EVENT_PREPARED, null);
            if (startWhenPrepared) {
                start(false);
            }
        });
        // The timer stops itself on its next tick; start(false) from this state plays the item
        // again.
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(STATE_PLAYBACK_COMPLETE);
            dispatchPlayerEvent(PlaybackListener.EVENT_PLAY_COMPLETE, null);
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(what);
            return true;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> dispatchPlayerEvent(PlaybackListener.EVENT_SEEK_COMPLETE, null));
        // Only stored here; the timer carries it to the covers.
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
        // Stores the size and asks for a new measure, so RenderLayout can resize the picture for
        // the display mode.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            renderLayout.videoWidth = width;
            renderLayout.videoHeight = height;
            renderLayout.requestLayout();
        });
    }

    /**
     * Covers first hear the change to ERROR, then the shared show_error flag is raised and covers
     * get EVENT_ERROR through onErrorEvent with the MediaPlayer code under key_int; the
     * PlaybackListener gets the same bundle through onPlayerEvent.
     */
    private void onError(int what) {
        setState(STATE_ERROR);
        receiverGroup.getValues().putBoolean("show_error", true);
        Bundle bundle = new Bundle();
        bundle.putInt("key_int", what);
        for (BaseCover cover : receiverGroup.getCovers()) {
            cover.onErrorEvent(PlaybackListener.EVENT_ERROR, bundle);
        }
        if (playbackListener != null) {
            playbackListener.onPlayerEvent(PlaybackListener.EVENT_ERROR, bundle);
        }
    }

    private List<GestureListener> gestureListeners() {
        List<GestureListener> listeners = new ArrayList<>();
        for (BaseCover cover : receiverGroup.getCovers()) {
            if (cover instanceof GestureListener) {
                listeners.add((GestureListener) cover);
            }
        }
        return listeners;
    }

    /**
     * Each reported change carries the new state under key_int; a pause, for example, sends
     * EVENT_STATE_CHANGED with key_int 4.
     */
    private void setState(int state) {
        this.state = state;
        Bundle bundle = new Bundle();
        bundle.putInt("key_int", state);
        dispatchPlayerEvent(PlaybackListener.EVENT_STATE_CHANGED, bundle);
    }

    /**
     * Covers hear each event before the PlaybackListener, in the order of the group's list.
     */
    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (BaseCover cover : receiverGroup.getCovers()) {
            cover.onPlayerEvent(eventCode, bundle);
        }
        if (playbackListener != null) {
            playbackListener.onPlayerEvent(eventCode, bundle);
        }
    }

    /** An event sent by a cover: the adapter carries out requests, then the host hears it. */
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        // The adapter runs first, so a pause, resume or seek request has already been carried out
        // when the PlayerCallback hears it.
        eventAdapter.onEvent(this, eventCode, bundle);
        if (playerCallback != null) {
            playerCallback.onReceiverEvent(eventCode, bundle);
        }
    }

    public View getView() {
        return rootView;
    }

    public void setEventAdapter(PlayerEventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    /** Shows the covers of group over the picture; the covers of the group before are unbound. */
    public void setReceiverGroup(ReceiverGroup group) {
        // The old covers' views leave the cover layer and the covers are unbound; clearing the old
        // group's player keeps its sendEvent from reaching this player.
        for (BaseCover cover : receiverGroup.getCovers()) {
            coverLayout.removeView(cover.getView());
            cover.onUnbind();
        }
        receiverGroup.setPlayer(null);
        receiverGroup = group;
        group.setPlayer(this);
        // Sorted on a copy so the group's own list, which sets the event order, stays as it is;
        // with ascending levels a higher level is added later and drawn on top.
        List<BaseCover> covers = new ArrayList<>(group.getCovers());
        Collections.sort(covers, (a, b) -> a.getCoverLevel() - b.getCoverLevel());
        for (BaseCover cover : covers) {
            coverLayout.addView(cover.getView(), -1, -1);
        }
    }

    public ReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /** Moves the view into container; updateRender lays the picture out again for the item. */
    public void attachContainer(ViewGroup container, boolean updateRender) {
        // Attaching again to the same parent is skipped, since removing and re-adding the view
        // would destroy and recreate the surface.
        if (rootView.getParent() != container) {
            detachContainer();
            container.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        }
        if (updateRender) {
            renderLayout.requestLayout();
        }
    }

    public void detachContainer() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Opens source; start(true) then plays it. A source that can't be opened is an error. */
    public void setDataSource(DataSource source) {
        // Order matters: reset returns MediaPlayer to the idle state that setDataSource requires,
        // and state is set directly so no IDLE event comes before INITIALIZED.
        dataSource = source;
        mediaPlayer.reset();
        state = STATE_IDLE;
        // Clears an error raised by the previous source.
        receiverGroup.getValues().putBoolean("show_error", false);
        try {
            // A Uri is opened through the context; otherwise getData is handed to MediaPlayer as
            // it is.
            if (source.getUri() != null) {
                mediaPlayer.setDataSource(context, source.getUri());
            } else {
                mediaPlayer.setDataSource(source.getData());
            }
            mediaPlayer.setLooping(repeatMode == 2);
            setState(STATE_INITIALIZED);
        } catch (Exception e) {
            // Any failure to open becomes MEDIA_ERROR_UNKNOWN through onError, leaving the state
            // at ERROR so that start(true) does nothing.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
        // Sent whether or not the source opened, with the source under key_parcelable.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_parcelable", source);
        dispatchPlayerEvent(PlaybackListener.EVENT_DATA_SOURCE_SET, bundle);
    }

    /**
     * With prepare, the source just set is prepared and plays when ready; without, a prepared,
     * paused or finished item plays on.
     */
    @Override
    public void start(boolean prepare) {
        // Acts only from INITIALIZED or STOPPED and returns before the item is ready; the prepared
        // callback finishes the start.
        if (prepare) {
            if (state == STATE_INITIALIZED || state == STATE_STOPPED) {
                startWhenPrepared = true;
                mediaPlayer.prepareAsync();
            }
        } else if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE) {
            startWhenPrepared = false;
            mediaPlayer.start();
            setState(STATE_STARTED);
            // Removing the callback first keeps repeated starts from running two timer chains,
            // which would update the covers twice a second.
            handler.removeCallbacks(timer);
            handler.post(timer);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        // Only a prepared, started, paused or finished item is stopped; from STOPPED, start(true)
        // prepares it again.
        if (isInPlaybackState()) {
            mediaPlayer.stop();
            setState(STATE_STOPPED);
        }
    }

    public void reset() {
        // The timer also ends on its next tick, because the state leaves STARTED.
        mediaPlayer.reset();
        setState(STATE_IDLE);
    }

    public void destroy() {
        // The timer goes first, so no tick can reach the MediaPlayer after it is released.
        handler.removeCallbacks(timer);
        detachContainer();
        mediaPlayer.release();
        state = STATE_IDLE;
    }

    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    /**
     * True for PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETE; ERROR, IDLE, INITIALIZED and
     * STOPPED fall outside.
     */
    private boolean isInPlaybackState() {
        return state >= STATE_PREPARED && state <= STATE_PLAYBACK_COMPLETE && state != STATE_STOPPED;
    }

    public int getState() {
        return state;
    }

    public int getDuration() {
        // Zero outside a playback state, in place of a MediaPlayer call that the state does not
        // allow.
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        // Outside a playback state the request is dropped, not kept for later.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /** The tracks of the item, none before it is prepared. */
    public MediaPlayer.TrackInfo[] getTrackInfo() {
        try {
            // MediaPlayer throws before the item is prepared; the empty array makes getTrackCount
            // return 0.
            return mediaPlayer.getTrackInfo();
        } catch (RuntimeException e) {
            return new MediaPlayer.TrackInfo[0];
        }
    }

    /** How many tracks of trackType (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_*) the item has. */
    public int getTrackCount(int trackType) {
        int count = 0;
        for (MediaPlayer.TrackInfo info : getTrackInfo()) {
            if (info.getTrackType() == trackType) {
                count++;
            }
        }
        return count;
    }

    public void selectTrack(int index) {
        try {
            // A bad index or a wrong state is logged and otherwise ignored.
            mediaPlayer.selectTrack(index);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(float speed) {
        // PlaybackParams needs API 23; on older devices the speed stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                // A non-zero speed makes MediaPlayer play from the prepared or paused state, so it
                // is paused again to match the state field.
                if (speed != 0 && (state == STATE_PREPARED || state == STATE_PAUSED)) {
                    mediaPlayer.pause();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /** 2 repeats the item; the other modes are the host's to carry out when an item ends. */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        // Applied at once to the current item as well as kept for later sources.
        mediaPlayer.setLooping(repeatMode == 2);
    }

    /** 0 fit, 1 fill, 2 stretch, 3 the video's own size, 4 16:9, 5 4:3. */
    public void setDisplayMode(int mode) {
        renderLayout.mode = mode;
        renderLayout.requestLayout();
    }

    /** The picture at the play position, or null where the source can't give one. */
    public Bitmap getFrame() {
        if (dataSource == null) {
            return null;
        }
        // A separate retriever opens the source again, so the frame comes from the media itself,
        // not from the surface.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (dataSource.getUri() != null) {
                retriever.setDataSource(context, dataSource.getUri());
            } else {
                retriever.setDataSource(dataSource.getData());
            }
            // The retriever takes microseconds; the long multiply avoids int overflow past 2 147
            // 483 ms, about 35.8 minutes.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release may throw, and a failure there must not replace the frame or the null
            // already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Sizes the picture inside the player's view as the display mode says. */
    private static class RenderLayout extends FrameLayout {
        int videoWidth;
        int videoHeight;
        int mode;

        RenderLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // This layout always takes the size it is offered; only its child is resized.
            setMeasuredDimension(width, height);
            int childWidth = width;
            int childHeight = height;
            // Mode 3 uses the video's pixel size unscaled, even when it is larger than the view;
            // mode 2, or a video size not yet known, leaves the child filling the view.
            if (mode == 3 && videoWidth > 0) {
                childWidth = videoWidth;
                childHeight = videoHeight;
            } else if (mode != 2 && videoWidth > 0 && width > 0 && height > 0) {
                // Modes 4 and 5 force 16:9 or 4:3; every other mode uses the video's own ratio.
                float ratio = mode == 4 ? 16f / 9 : mode == 5 ? 4f / 3 : (float) videoWidth / videoHeight;
                // Example: a 1080x1920 view and a 1920x1080 video give a ratio of 1.778 and
                // widthBound true; fit sets the height to 1080/1.778 = 607, while fill sets the
                // width to 1920*1.778 = 3413, centred by the child's gravity.
                boolean widthBound = (float) width / height < ratio;
                // Fit keeps the whole picture inside the view, fill covers the view.
                if (widthBound == (mode != 1)) {
                    childHeight = (int) (width / ratio);
                } else {
                    childWidth = (int) (height * ratio);
                }
            }
            // Each child is measured to exactly the computed size; FrameLayout's layout then
            // places it by its gravity.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }
}
