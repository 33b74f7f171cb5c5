/*
 * Base class for the recorders: it holds the MediaRecorder, its info and error listeners, a state
 * listener, a Callback and the recording and paused flags. Subclasses implement start, stop,
 * pause, resume and release. tick() reports the elapsed time to the Callback about once a second
 * on the main thread, but only while recording and not paused. It relies on subclasses setting
 * startTime and elapsedOffset when recording begins.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class VideoRecorder {

    public interface RecorderStateListener {
        boolean configure(MediaRecorder recorder);
        void onStarted();
        void onStopped(boolean deleteFile);
        void onRecordingStopping();
    }

    public interface Callback {
        void requestAudioFocus();
        void onRecordingStopped();
        void abandonAudioFocus();
        void onRecordingTimeChanged(long milliseconds);
    }

    MediaRecorder recorder;
    MediaRecorder.OnInfoListener infoListener;
    MediaRecorder.OnErrorListener errorListener;

    RecorderStateListener stateListener;
    Callback callback;

    boolean recording = false;
    boolean paused = false;

    private Handler tickHandler;
    /**
     * Uptime in milliseconds when the current run began.
     */
    long startTime;
    /**
     * Milliseconds added on top of the current run.
     */
    long elapsedOffset;

    VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        this.infoListener = infoListener;
        this.errorListener = errorListener;
        tickHandler = new TickHandler();
    }

    void setStateListener(RecorderStateListener listener) {
        stateListener = listener;
    }

    abstract boolean isRecording();

    abstract boolean start(CooCamera.RecordParams params);

    abstract boolean stop(boolean end);

    abstract boolean pause();

    abstract void release();

    abstract boolean resume();

    /**
     * Elapsed time is uptime since startTime plus elapsedOffset. The next tick is delayed to the
     * next whole second: at 2350 ms, diff is 650, so it fires near 3000 ms.
     */
    void tick() {
        if(!recording) {
            return;
        }
        if(paused) {
            return;
        }
        long time = SystemClock.uptimeMillis() - startTime + elapsedOffset;
        if(callback!=null) {
            callback.onRecordingTimeChanged(time);
        }
        long diff = 1000 - (time % 1000);
        tickHandler.sendEmptyMessageDelayed(5, diff);
    }

    /**
     * Bound to the main looper, so ticks and time callbacks run on the main thread. Only message
     * code 5 triggers a tick.
     */
    private class TickHandler extends Handler {

        public TickHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==5) {
                tick();
            }
        }
    }
}
