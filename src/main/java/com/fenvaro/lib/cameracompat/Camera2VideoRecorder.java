/*
 * Drives a MediaRecorder fed from a camera surface through start, pause, resume, stop and release,
 * sharing recording, paused, timing and callback state with the VideoRecorder base. start resets
 * the recorder, configures it from the record params and starts it, then passes it to the state
 * listener; if no listener is set or the listener refuses, the recording is rolled back. stop and
 * release tear this down, notifying the recording callback and the state listener and giving up
 * audio focus. pause and resume act only where the device supports recording pause, and they keep
 * a running time offset across pauses.
 */
package com.fenvaro.lib.cameracompat;

import android.location.Location;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.fenvaro.lib.cameracompat.util.DeviceSupport;

import java.io.FileDescriptor;
import java.io.IOException;

class Camera2VideoRecorder extends VideoRecorder {

    Camera2VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        recorder = new MediaRecorder();
    }

    @Override
    boolean start(CooCamera.RecordParams params) {
        boolean isStartSuccess = false;
        try {
            if (!recording) {
                if (recorder == null) {
                    recorder = new MediaRecorder();
                }
                // Resetting returns the recorder to its idle state, so prepareRecorder can make
                // its setup calls in the order MediaRecorder requires, even if an earlier session
                // left it configured.
                recorder.reset();
                prepareRecorder(params);
                if (recorder == null) {
                    Log.e("VideoRecorder4Camera2", "Fail to initialize media recorder");
                    recording = false;
                    return false;
                }
                if (params.recordingCallback != null) {
                    callback = params.recordingCallback;
                    callback.requestAudioFocus();
                }
                try {
                    // On failure the recorder is reset and the stop is reported as failed, while
                    // recording stays false.
                    recorder.start();
                } catch (RuntimeException ex) {
                    Log.e("VideoRecorder4Camera2", "startRecording failed");
                    recorder.reset();
                    if (callback != null) {
                        callback.onRecordingStopped();
                        callback.abandonAudioFocus();
                    }
                    if (stateListener != null) {
                        stateListener.onStopped(true);
                    }
                    return false;
                }
                recording = true;
                isStartSuccess = true;
            }
            // The state listener has to accept the recorder, otherwise recording is rolled back
            if (stateListener == null
                    || !stateListener.configure(recorder)) {
                Log.e("VideoRecorder4Camera2", "startRecording failed by Recorder Prepare failed!");
                // This check also runs when start is called during an active recording, so a
                // refusal then stops the session already in progress. A stop that throws is logged
                // and ignored, and the recorder is reset anyway.
                recording = false;
                try {
                    recorder.stop();
                } catch (RuntimeException ex) {
                    Log.e("VideoRecorder4Camera2", "stopRecording fail", ex);
                }
                recorder.reset();
                if (callback != null) {
                    callback.onRecordingStopped();
                    callback.abandonAudioFocus();
                }
                if (stateListener != null) {
                    stateListener.onStopped(true);
                }
                return false;
            }
            // The listener callback and the timer run only for a fresh start. A repeated call on
            // an active recording passes the listener check and then returns false.
            if (isStartSuccess) {
                stateListener.onStarted();
                // The offset is cleared, so elapsed time counts from this start alone.
                elapsedOffset = 0;
                startTime = SystemClock.uptimeMillis();
                tick();
            }
        } catch (IOException ex) {
            return false;
        }
        return isStartSuccess;
    }


    @Override
    boolean stop(boolean fail) {
        if (recording) {
            boolean isStopSuccess = false;
            recording = false;
            try {
                if (stateListener != null) {
                    stateListener.onRecordingStopping();
                }
                // The listeners are detached first, so they receive no events from this recorder
                // during teardown.
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                paused = false;
                recorder.stop();
                recorder.reset();
                isStopSuccess = true;
            } catch (final RuntimeException ex) {
                Log.e("VideoRecorder4Camera2", "stopRecording fail", ex);
            }
            // The recording callback is notified first, then the state listener, and audio focus
            // is abandoned last. All three happen even if stop threw; only the return value shows
            // that failure.
            if (callback != null) {
                callback.onRecordingStopped();
            }

            if (stateListener != null) {
                stateListener.onStopped(fail);
            }

            if (callback != null) {
                callback.abandonAudioFocus();
            }
            return isStopSuccess;
        }
        return false;
    }

    @Override
    boolean pause() {
        Log.v("VideoRecorder4Camera2", "pauseVideoRecording");
        if (DeviceSupport.supportsRecordingPause) {
            if (recording && !paused) {
                paused = true;
                // For example, starting at 1000 ms and pausing at 4000 ms adds 3000 to the offset.
                // resume then moves startTime forward and keeps the offset.
                elapsedOffset += SystemClock.uptimeMillis() - startTime;
                recorder.pause();
                return true;
            }
        }
        return false;
    }

    @Override
    boolean isRecording() {
        return recording;
    }

    @Override
    void release() {
        if (isRecording()) {
            // An active recording is stopped as a failure before the recorder is freed. start
            // creates a new recorder once this one is nulled.
            stop(true);
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    boolean resume() {
        if (DeviceSupport.supportsRecordingPause) {
            if (paused) {
                paused = false;
                // Only startTime restarts; the offset gathered before the pause is kept.
                startTime = SystemClock.uptimeMillis();
                tick();
                recorder.resume();
                return true;
            }
        }
        return false;
    }


    private void prepareRecorder(CooCamera.RecordParams params) throws IOException {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        FileDescriptor fileDescriptor = params.fileDescriptor;
        if (fileDescriptor != null) {
            recorder.setOutputFile(fileDescriptor);
        } else {
            // The output path is used only when no file descriptor is given.
            recorder.setOutputFile(params.outputPath);
        }
        // The recording is 10,000,000 bits per second at 30 frames per second, H.264 video with
        // AAC audio in an MPEG-4 container.
        recorder.setVideoEncodingBitRate(10000000);
        recorder.setVideoFrameRate(30);
         recorder.setVideoSize(params.width, params.height);
         recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOrientationHint(params.orientation);
        Location location = params.location;
        if (location != null) {
            // Both coordinates are narrowed to float, the type setLocation takes.
            recorder.setLocation((float) location.getLatitude(), (float) params.location.getLongitude());
        }
        // prepare can throw IOException, which start turns into a false result. The error and info
        // listeners are attached only after prepare succeeds.
        recorder.prepare();
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
    }
}
