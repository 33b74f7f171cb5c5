/*
 * Plays a camera action sound through one of two players that getPlayer chooses: one on the
 * platform's MediaActionSound, the other on a SoundPool filled with the library's raw sounds. The
 * action constants index both PLATFORM_SOUNDS and RAW_SOUNDS, so both arrays must keep the
 * constants' order. Each player loads every sound in its constructor. The caller then plays sounds
 * by action and calls release once it is done, which frees the underlying sound engine.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaActionSound;
import android.media.SoundPool;

/**
 * The camera's sounds, by action: FOCUS_COMPLETE, START_RECORDING, STOP_RECORDING and
 * SHUTTER_CLICK. They come from the platform (MediaActionSound) or from the library's own raw
 * sounds.
 */
public final class SoundPlayer {

    /**
     * These values are array indices into both sound tables. An action outside 0..3 makes play
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final int FOCUS_COMPLETE = 0;
    public static final int START_RECORDING = 1;
    public static final int STOP_RECORDING = 2;
    public static final int SHUTTER_CLICK = 3;

    private static final int[] PLATFORM_SOUNDS = {
            MediaActionSound.FOCUS_COMPLETE,
            MediaActionSound.START_VIDEO_RECORDING,
            MediaActionSound.STOP_VIDEO_RECORDING,
            MediaActionSound.SHUTTER_CLICK,
    };
    /**
     * START_RECORDING and STOP_RECORDING both use video_record, so in raw mode starting and
     * stopping sound the same.
     */
    private static final int[] RAW_SOUNDS = {
            R.raw.focus_complete,
            R.raw.video_record,
            R.raw.video_record,
            R.raw.camera_click,
    };

    public interface Player {
        void play(int action);

        void release();
    }

    private SoundPlayer() {
    }

    /** platformSounds picks the system's camera sounds over the raw ones. */
    public static Player getPlayer(Context context, boolean platformSounds) {
        return platformSounds ? new PlatformPlayer() : new RawPlayer(context);
    }

    private static class PlatformPlayer implements Player {
        private final MediaActionSound sound = new MediaActionSound();

        PlatformPlayer() {
            for (int id : PLATFORM_SOUNDS) {
                // Each sound is loaded up front, so the first play of an action does not wait for
                // loading.
                sound.load(id);
            }
        }

        @Override
        public void play(int action) {
            sound.play(PLATFORM_SOUNDS[action]);
        }

        @Override
        public void release() {
            sound.release();
        }
    }

    private static class RawPlayer implements Player {
        private final SoundPool pool;
        private final int[] soundIds = new int[RAW_SOUNDS.length];

        RawPlayer(Context context) {
            // With one stream, at most one sound plays at a time.
            pool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
            for (int i = 0; i < RAW_SOUNDS.length; i++) {
                // load returns the pool's sound ID, which is stored at the action's index. Loading
                // is asynchronous, so a play right after construction may be silent.
                soundIds[i] = pool.load(context, RAW_SOUNDS[i], 1);
            }
        }

        @Override
        public void play(int action) {
            // Full left and right volume, priority 0, no loop and normal rate.
            pool.play(soundIds[action], 1f, 1f, 0, 0, 1f);
        }

        @Override
        public void release() {
            pool.release();
        }
    }
}
