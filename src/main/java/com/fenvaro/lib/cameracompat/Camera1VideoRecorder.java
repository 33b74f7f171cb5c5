/*
 * Records video with a MediaRecorder on the legacy camera API. start() reuses or creates the
 * recorder, configures it and prepares it, requests audio focus, starts it, then begins the
 * once-per-second time ticks. stop() finalizes and resets the recorder, detaches its listeners,
 * abandons audio focus and notifies both listeners. release() stops any recording in progress,
 * then frees the recorder; a later start() creates a new one. Pause and resume are not supported.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

@SuppressWarnings("deprecation")
class Camera1VideoRecorder extends VideoRecorder {

    Camera1VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
        this.recorder = new MediaRecorder();
    }

    /**
     * MediaRecorder enforces a call order: sources before the output format, the format before the
     * output file and encoders, and prepare() last. A call out of order throws
     * IllegalStateException, which start() catches. The state listener's configure hook runs
     * first, on a recorder that is still idle, and its boolean result is ignored. prepare() may
     * throw IOException, which is handled in start().
     */
    private void configureRecorder(CooCamera.RecordParams params) throws IOException {
        if(stateListener!=null) {
            stateListener.configure(recorder);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // A file descriptor takes precedence over outputPath, so callers writing through a content
        // URI leave outputPath unused.
        if(params.fileDescriptor!=null){
            recorder.setOutputFile(params.fileDescriptor);
        }else {
            recorder.setOutputFile(params.outputPath);
        }

        // Set audio/video encoder
        int bitRate = 10000000;
        int frameRate = 30;
        // The video is fixed at 10,000,000 bit/s and 30 fps, which is about 333 kbit per frame,
        // whatever the chosen size.
        recorder.setVideoEncodingBitRate(bitRate);
        recorder.setVideoFrameRate(frameRate);
        recorder.setVideoSize(params.width, params.height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Set video orientation
        recorder.setOrientationHint(params.orientation);
        if (params.location != null) {
            // MediaRecorder.setLocation takes floats, so the double coordinates are narrowed here.
            recorder.setLocation((float)params.location.getLatitude(), (float)params.location.getLongitude());
        }
        recorder.prepare();
        // Listeners are attached only after a successful prepare(), and stop() detaches them
        // again.
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
    }

    @Override
    boolean isRecording() {
        return recording;
    }

    @Override
    boolean start(CooCamera.RecordParams params) {
        try{
            if(!recording) {
                // The recorder is null after release(), so it is recreated here.
                if(recorder == null){
                    recorder = new MediaRecorder();
                }
                boolean canStart = true;
                try{
                    configureRecorder(params);
                }catch (IllegalStateException ise){
                    if(recorder != null){
                        recorder.reset();
                    }
                    if(stateListener!=null) {
                        stateListener.onStopped(params.audioEnabled);
                    }
                    canStart = false;
                }
                if(canStart){
                    if(recorder == null){
                        Log.e("VideoRecorder4Camera1", "Fail to initialize media recorder");
                        recording = false;
                        return false;
                    }
                    if(params.recordingCallback!=null) {
                        // The callback is kept in a field so stop() can later abandon focus and
                        // report the stop.
                        callback = params.recordingCallback;
                        // requestAudioFocus fires before recorder.start(). If start then throws,
                        // abandonAudioFocus follows.
                        callback.requestAudioFocus();
                    }
                    try{
                        recorder.start();
                    }catch (RuntimeException re){
                        recorder.reset();
                        if(callback!=null){
                            callback.abandonAudioFocus();
                        }
                        if(stateListener!=null) {
                            stateListener.onStopped(true);
                        }
                        return false;
                    }
                    // The offset is cleared and startTime is set before tick(), so the first
                    // report is close to 0 ms. tick() then schedules the following reports on
                    // whole-second boundaries.
                    recording = true;
                    elapsedOffset = 0;
                    startTime = SystemClock.uptimeMillis();
                    tick();
                    if(stateListener!=null) {
                        stateListener.onStarted();
                    }
                    return true;
                }else{
                    return false;
                }
            } else{
                return false;
            }
        }catch (IOException ioex){
            if(recorder != null){
                recorder.reset();
            }
            if(stateListener!=null) {
                stateListener.onStopped(params.audioEnabled);
            }
            return false;
        }
    }

    @Override
    boolean stop(boolean saveFile) {
        boolean stopped;
        if(recording) {
            try{
                recorder.stop();
                recorder.reset();
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                stopped = true;
            } catch(RuntimeException e) {
                Log.e("VideoRecorder4Camera1", "stopRecording fail", e);
                recorder.reset();
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                stopped = false;
            }
            // Audio focus is abandoned on both the success and failure paths.
            if(callback!=null)
                callback.abandonAudioFocus();
            recording = false;
        } else {
            stopped = false;
        }
        if(stateListener!=null) {
            stateListener.onStopped(saveFile);
        }
        if(callback!=null) {
            callback.onRecordingStopped();
        }
        return stopped;
    }

    @Override
    boolean pause() {
        return false;
    }

    @Override
    void release() {
        // An active recording is stopped first, so the file is finalized and listeners are
        // notified before the recorder is released.
        if(isRecording()){
            stop(true);
        }
        if(recorder != null){
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    boolean resume() {
        return false;
    }
}
