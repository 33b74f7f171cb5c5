package com.fenvaro.lib.cameracompat;

import android.location.Location;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.fenvaro.lib.cameracompat.util.DeviceSupport;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Records video from a surface source into an MPEG-4 file, reporting progress to the callback and
 * state listener inherited from VideoRecorder.
 */
class Camera2VideoRecorder extends VideoRecorder {

    Camera2VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        mMediaRecorder = new MediaRecorder();
    }

    @Override
    boolean start(CooCamera.RecordParams params) {
        // Stays false when a recording is already running, so a repeated call returns false even
        // if the listener check below passes.
        boolean isStartSuccess = false;
        try {
            if (!mIsRecording) {
                if (mMediaRecorder == null) {
                    mMediaRecorder = new MediaRecorder();
                }
                // Clears any earlier configuration, because prepareRecorder expects the recorder
                // in its initial state.
                mMediaRecorder.reset();
                prepareRecorder(params);
                if (mMediaRecorder == null) {
                    Log.e("VideoRecorder4Camera2", "Fail to initialize media recorder");
                    mIsRecording = false;
                    return false;
                }
                if (params.outputFormat != null) {
                    callback = params.outputFormat;
                    callback.onRecordingStarting();
                }
                try {
                    mMediaRecorder.start();
                } catch (RuntimeException ex) {
                    Log.e("VideoRecorder4Camera2", "startRecording failed");
                    mMediaRecorder.reset();
                    if (callback != null) {
                        callback.onRecordingStopped();
                    }
                    if (stateListener != null) {
                        stateListener.onRecordingStopped(true);
                    }
                    return false;
                }
                mIsRecording = true;
                isStartSuccess = true;
            }
            // The state listener has to accept the recorder, otherwise recording is rolled back
            if (stateListener == null
                    || !stateListener.onRecorderPrepared(mMediaRecorder)) {
                Log.e("VideoRecorder4Camera2", "startRecording failed by Recorder Prepare failed!");
                mIsRecording = false;
                // Recording has already begun here, so it is stopped before the reset.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                if (callback != null) {
                    callback.onRecordingStopped();
                }
                if (stateListener != null) {
                    stateListener.onRecordingStopped(true);
                }
                return false;
            }
            stateListener.onRecordingStarted();
            // Each new recording is timed from zero, and pause adds each finished span to
            // elapsedOffset.
            elapsedOffset = 0;
            startTime = SystemClock.uptimeMillis();
            tick();
        } catch (IOException ex) {
            return false;
        }
        return isStartSuccess;
    }


    @Override
    boolean stop(boolean fail) {
        if (mIsRecording) {
            boolean isStopSuccess = false;
            mIsRecording = false;
            try {
                if (stateListener != null) {
                    stateListener.onRecordingStopping();
                }
                // The listeners are detached first so no info or error events arrive during
                // teardown.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mPaused = false;
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                isStopSuccess = true;
            } catch (final RuntimeException ex) {
                Log.e("VideoRecorder4Camera2", "stopRecording fail", ex);
            }
            // These notifications run even when stop threw; only the return value reports that
            // failure.
            if (callback != null) {
                callback.onRecordingStopped();
            }

            if (stateListener != null) {
                stateListener.onRecordingStopped(fail);
            }

            if (callback != null) {
                callback.onRecordingFinished();
            }
            return isStopSuccess;
        }
        return false;
    }

    @Override
    boolean pause() {
        Log.v("VideoRecorder4Camera2", "pauseVideoRecording");
        if (DeviceSupport.supportsRecordingPause) {
            if (mIsRecording) {
                mPaused = true;
                // Adds the span just recorded, e.g. startTime 10000 and a pause at 14000 add 4000;
                // resume then restarts startTime.
                elapsedOffset += SystemClock.uptimeMillis() - startTime;
                mMediaRecorder.pause();
                return true;
            }
        }
        return false;
    }

    @Override
    boolean isRecording() {
        return mIsRecording;
    }

    @Override
    void release() {
        if (isRecording()) {
            // An active recording is ended as a failure before the recorder is freed.
            stop(true);
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    boolean resume() {
        if (DeviceSupport.supportsRecordingPause) {
            if (mPaused) {
                mPaused = false;
                startTime = SystemClock.uptimeMillis();
                tick();
                mMediaRecorder.resume();
                return true;
            }
        }
        return false;
    }


    private void prepareRecorder(CooCamera.RecordParams params) throws IOException {
        // MediaRecorder needs the sources before the output format, the format before size and
        // encoders, and prepare last.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        FileDescriptor fileDescriptor = params.fileDescriptor;
        // A file descriptor takes precedence over outputPath.
        if (fileDescriptor != null) {
            mMediaRecorder.setOutputFile(fileDescriptor);
        } else {
            mMediaRecorder.setOutputFile(params.outputPath);
        }
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);
         mMediaRecorder.setVideoSize(params.width, params.height);
         mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOrientationHint(params.maxDuration);
        Location location = params.location;
        if (location != null) {
            mMediaRecorder.setLocation((float) location.getLatitude(), (float) params.location.getLongitude());
        }
        mMediaRecorder.prepare();
        // The listeners are attached only once prepare has succeeded.
        mMediaRecorder.setOnErrorListener(errorListener);
        mMediaRecorder.setOnInfoListener(infoListener);
    }
}
