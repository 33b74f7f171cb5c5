/*
 * Manages one MediaPlayer per video path. setVideoPath releases the old player, builds a new one
 * and prepares it asynchronously. The prepared flag set in onPrepared gates start, seek, duration
 * and position. The TextureView's Surface is attached to the player whenever both exist, whichever
 * arrives first. Detaching releases the player; reattaching reopens the same path, which starts
 * over from an unprepared player.
 */
package com.fenvaro.lib.cgallery.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file with a MediaPlayer onto a TextureView, kept to the video's aspect ratio.
 * While it plays, the progress listener hears the position every 250 ms as per-mille of the
 * duration, with the duration and the position in ms.
 */
public class CompatVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "CompatVideoView";

    public interface OnProgressListener {
        void onProgress(int progress, long duration, long position);
    }

    /**
     * Null before the first setVideoPath and after release.
     */
    private MediaPlayer player;
    /**
     * True only between onPrepared and release, so a true value also means the player is non-null.
     */
    private boolean prepared;
    private String videoPath;
    /**
     * Wraps the TextureView's SurfaceTexture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface surface;
    /**
     * Set by onVideoSizeChanged; while either size is 0, onMeasure falls back to the default size.
     */
    private int videoWidth;
    private int videoHeight;
    private OnProgressListener progressListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;

    /**
     * Runs on the UI thread through post. It reports once more after playback stops, then stops
     * rescheduling itself.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (isPlaying()) {
                postDelayed(this, 250);
            }
        }
    };

    public CompatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        // Releasing first keeps the old player and its pending progress ticks from outliving the
        // switch to the new path.
        release();
        videoPath = path;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        // If the texture is already available the surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it.
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(path);
            // prepareAsync returns at once and onPrepared follows later. If setDataSource or
            // prepareAsync fails, the error is only logged and prepared stays false, so start,
            // seekTo and the getters do nothing or return 0.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + path, e);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        // The short-circuit keeps the player from being touched while it may be null or
        // unprepared.
        return prepared && player.isPlaying();
    }

    public void start() {
        if (prepared) {
            player.start();
            // Removing before posting keeps repeated start calls from running two 250 ms loops at
            // once.
            removeCallbacks(progressTask);
            post(progressTask);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
        // Ticks are removed even when not playing, so a pending tick cannot report after a pause.
        removeCallbacks(progressTask);
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            // Reports right away so the listener reflects the seek without waiting for the next
            // tick. Because seekTo is asynchronous, the reported position may still be the old
            // one.
            reportProgress();
        }
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    private void reportProgress() {
        long duration = getDuration();
        long position = getCurrentPosition();
        if (progressListener != null && duration > 0) {
            // Progress is in per-mille. For example, position 30000 ms of duration 120000 ms gives
            // 30000*1000/120000 = 250. The long arithmetic avoids overflow, and the duration > 0
            // check avoids division by zero.
            progressListener.onProgress((int) (position * 1000 / duration), duration, position);
        }
    }

    private void release() {
        removeCallbacks(progressTask);
        if (player != null) {
            // Setting player to null after release is what onAttachedToWindow checks to decide
            // whether to reopen.
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The flag is set before forwarding, so the outer listener can call start from inside its
        // callback.
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only stops the ticks; the listener does not necessarily receive a final report of 1000.
        removeCallbacks(progressTask);
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns false when there is no listener, leaving the info event unhandled.
        return infoListener != null && infoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Triggers a new measure so onMeasure can apply the new aspect ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying and shrinks whichever side is too large.
            // For example, a 1920x1080 video in a 1080x1920 view gives 1920*1920 > 1080*1080, so
            // height becomes 1080*1080/1920 = 607.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A page put back from the pager's cache is not bound again: reopen what detach released.
        if (player == null && videoPath != null) {
            setVideoPath(videoPath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing first removes the progress ticks; release then frees the player and clears
        // prepared.
        pause();
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps each texture and is handed to the current player, if one exists.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; only the Surface
        // wrapper is released here.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
