/*
 * Keeps one process-wide video player together with its play queue and the audio effects bound to
 * its audio session. A list of VideoEntity items, or a single Uri, becomes DataSource entries.
 * playAt and playAttached take the entry at currentIndex, set it on the player, start it and
 * publish it to the receiver group under "data_source", where the cover controller reads it. Audio
 * effects are built against whatever session id the player reports at the time of the call.
 * release tears down effects, the callback and the player, then clears the singleton so the next
 * getInstance builds a fresh one.
 */
package com.fenvaro.video.ui.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import lib.media.player.callback.ReleaseCallback;
import lib.media.player.event.PlaybackListener;
import lib.media.player.event.PlayerCallback;
import lib.media.player.receiver.group.ReceiverGroup;
import lib.media.player.widget.MediaVisitor;
import lib.media.player.widget.PlayerEventAdapter;
import lib.media.player.widget.VideoPlayer;
import app.video.util.SettingsStore;

import com.fenvaro.coplayer.entity.DataSource;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

public class PlayerController {
    /**
     * Shared instance; getInstance sets it and release clears it.
     */
    private static PlayerController instance;
    private ArrayList<VideoEntity> videoEntities;
    private List<DataSource> dataSources;
    private boolean locked;
    private boolean autoPlay;
    private boolean showing;
    private boolean ready;
    private int displayMode;
    private int currentIndex;
    private long position;
    /**
     * Last speed passed through setSpeed; playAt resets it to 1.0.
     */
    private float speed;
    private int repeatMode;

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private ReleaseCallback callback;
    private VideoPlayer player;

    private PlayerController(Context context) {
        repeatMode = 0;
        speed = 1.0f;
        displayMode = 0;

        videoEntities = new ArrayList<>();
        dataSources = new ArrayList<>();

        // Built on the application context, so the singleton does not hold on to an activity.
        player = new VideoPlayer(context.getApplicationContext());
        player.getView().setBackgroundColor(Color.BLACK);
        player.setEventAdapter(new PlayerEventAdapter() {
            @Override
            public void onEvent(MediaVisitor visitor, int event, Bundle bundle) {
                super.onEvent(visitor, event, bundle);
                // Event 1050 from the player detaches it from its container through
                // onPlaybackReady.
                if (event == 1050) {
                    onPlaybackReady();
                }
            }
        });
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance is built, and
     * the inner check stops two threads that both saw null from each building a player. The
     * context is only used on the first call.
     */
    public static PlayerController getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Disables the effect, releases it and nulls the field, so a second call, or releaseAllEffects
     * afterwards, does nothing.
     */
    public void releasePresetReverb() {
        if (presetReverb != null) {
            presetReverb.setEnabled(false);
            presetReverb.release();
            presetReverb = null;
        }
    }

    public void releaseVirtualizer() {
        if (virtualizer != null) {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;
        }
    }

    public void onPlaybackReady() {
        player.detachContainer();
    }

    public void resetPlayer() {
        player.reset();
    }

    /**
     * Starts the entry at currentIndex with no container, so playAttached detaches the view first.
     */
    public void playCurrent() {
        playAttached(null);
    }

    public void stop() {
        player.stop();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public int getTrackCount(int trackType) {
        return player.getTrackCount(trackType);
    }

    public void setSpeed(float speed) {
        // A speed requested while the player is not playable is dropped and is not stored for
        // later.
        if (isPlayable()) {
            this.speed = speed;
            player.setSpeed(this.speed);
        }
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void applyAudioEffects(Context context, boolean enable) {
        if (enable) {
            // Below Android P the stored balance progress, 0..100, is mapped to left and right
            // gains; -1 means no setting and gives full volume on both sides.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                int volumeProgress = SettingsStore.getInstance(context).getInt("eq_volume_track_progress", -1);
                if (volumeProgress == -1) {
                    setVolume(1f, 1f);
                } else {
                    // Progress 0 gives left 1.0 and right 0.0; progress 50 gives both sqrt(0.75) ≈
                    // 0.866; progress 100 gives left 0.0 and right 1.0.
                    float leftVolume = (float) Math.sqrt(1 - (volumeProgress * volumeProgress) / 10000D);
                    float rightVolume = (float) Math.sqrt(1 - ((100 - volumeProgress) * (100 - volumeProgress)) / 10000D);
                    setVolume(leftVolume, rightVolume);
                }
            }

            // Strengths are stored as floats that default to 500 and are truncated to short for
            // the effect.
            setBassBoost((short) SettingsStore.getInstance(context.getApplicationContext()).getFloat("eq_bass_boot_value", 500f));
            setVirtualizer((short) SettingsStore.getInstance(context.getApplicationContext()).getFloat("eq_virtualizer_value", 500f));
            setPresetReverb((short) SettingsStore.getInstance(context.getApplicationContext()).getInt("eq_preset_reverb_value", 0));
            // Releasing first makes setEqualizerBand build a fresh equalizer for the stored
            // levels.
            releaseEqualizer();
            int levels[] = (int[]) SettingsStore.getInstance(context.getApplicationContext()).get("eq_equalizer_value", new int[]{3, 0, 0, 0, 3});
            for (int i = 0; i < levels.length; i++) {
                // The band index is the array position and each stored level is multiplied by 100,
                // so the default {3,0,0,0,3} sets bands 0 and 4 to 300 and the middle three to 0.
                setEqualizerBand((short) i, (short) (levels[i] * 100));
            }
        } else {
            setVolume(1f, 1f);
            releaseAllEffects();
        }
    }

    public void setUri(Uri uri) {
        // Replaces the whole queue with one entry but leaves currentIndex as it is, so
        // currentIndex must be 0 for playback to pick this entry.
        DataSource dataSource = new DataSource();
        dataSource.setUri(uri);
        dataSources.clear();
        dataSources.add(dataSource);
    }

    public void attachToView(ViewGroup container) {
        player.attachContainer(container, false);
    }

    public void setOnEventListener(ReceiverGroup l) {
        player.setReceiverGroup(l);
    }

    public void setPlayerCallback(PlayerCallback l) {
        player.setPlayerCallback(l);
    }

    public void setPlaybackListener(PlaybackListener l) {
        player.setPlaybackListener(l);
    }

    public void setCallback(ReleaseCallback c) {
        this.callback = c;
    }

    /**
     * Fills both lists in the same order, so an index means the same video in videoEntities and
     * dataSources; currentIndex is not reset.
     */
    public void setVideoList(List<VideoEntity> list) {
        videoEntities.clear();
        videoEntities.addAll(list);
        dataSources.clear();
        for (VideoEntity videoEntity : list) {
            // The alternate path is used instead of the normal path when the entity asks for it;
            // the long id is narrowed to int.
            DataSource dataSource = new DataSource(videoEntity.useAlternatePath() ? videoEntity.getAlternatePath() : videoEntity.getPath());
            dataSource.setTitle(videoEntity.getTitle());
            dataSource.setId((int) videoEntity.getId());
            dataSources.add(dataSource);
        }
    }

    public void setBassBoost(short strength) {
        try {
            releaseBassBoost();
            // Each call tears down the previous boost and builds a new one on the current session.
            // On any failure the half-built effect is released and the field is left null.
            this.bassBoost = new BassBoost(0, getAudioSessionId());
            this.bassBoost.setStrength(strength);
            this.bassBoost.setEnabled(true);
        } catch (Exception e) {
            releaseBassBoost();
            e.printStackTrace();
        }
    }

    public void setEqualizerBand(short band, short level) {
        try {
            // Unlike the other effects, the equalizer is created lazily and reused, so successive
            // band calls add up on one instance. A failure releases it and drops the bands set so
            // far.
            if (equalizer == null) equalizer = new Equalizer(0, getAudioSessionId());
            this.equalizer.setBandLevel(band, level);
            this.equalizer.setEnabled(true);
        } catch (Exception e) {
            releaseEqualizer();
            e.printStackTrace();
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void playAt(int index) {
        // An index past the end is ignored.
        if (dataSources != null && !dataSources.isEmpty() && index <= dataSources.size() - 1) {
            currentIndex = index;
            speed = 1.0f;
            // Detaching first means the new video starts with no view attached.
            player.detachContainer();
            player.setDataSource(dataSources.get(currentIndex));
            player.start(true);
            ReceiverGroup tm = getController();
            // Publishing under "data_source" lets group listeners such as the cover controller
            // update their title.
            tm.getValues().putObject("data_source", dataSources.get(currentIndex));
        }
    }

    public void playAttached(ViewGroup container) {
        if (dataSources != null && !dataSources.isEmpty()) {

            // With a container, the view is attached before the error check, so it stays attached
            // even when playback is skipped.
            if (container != null) {
                ReceiverGroup tm = getController();
                player.attachContainer(container, true);
                // "show_error" is set by the player when the source failed; it is then only
                // attached, without starting playback.
                if (tm != null && tm.getValues().getBoolean("show_error")) { //判断播放失败
                    return;
                }
            } else {
                player.detachContainer();
            }

            player.setDataSource(dataSources.get(currentIndex));
            player.start(true);
            ReceiverGroup tm = getController();
            tm.getValues().putObject("data_source", dataSources.get(currentIndex));
        }
    }

    public void setPresetReverb(short preset) {
        try {
            releasePresetReverb();
            // Unlike the other effects, this one is not tied to the player's audio session id.
            presetReverb = new PresetReverb(0, 0);
            presetReverb.setPreset(preset);
            presetReverb.setEnabled(true);
        } catch (Exception e) {
            releasePresetReverb();
            e.printStackTrace();
        }
    }

    /**
     * Changes a live equalizer only: nothing is created when none exists, and errors are printed
     * without releasing anything.
     */
    public void updateEqualizerBand(short band, short level) {
        try {
            if (equalizer != null) {
                equalizer.setBandLevel(band, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public DataSource getCurrentDataSource() {
        // Null when the index is past the end, for example after the queue shrank.
        if (currentIndex < dataSources.size()) {
            return dataSources.get(currentIndex);
        }
        return null;
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void setVirtualizer(short strength) {
        try {
            releaseVirtualizer();
            virtualizer = new Virtualizer(0, getAudioSessionId());
            virtualizer.setStrength(strength);
            virtualizer.setEnabled(true);
        } catch (Exception e) {
            releaseVirtualizer();
            e.printStackTrace();
        }
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Returns the live list, so changes made by callers alter the queue itself.
     */
    public List<DataSource> getDataSources() {
        return this.dataSources;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAudioTrack(int track) {
        player.selectTrack(track);
    }

    public void updateBassBoost(short strength) {
        try {
            if (bassBoost != null) {
                bassBoost.setStrength(strength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        player.setDisplayMode(mode);
    }

    public void updatePresetReverb(short preset) {
        try {
            if (presetReverb != null) {
                presetReverb.setPreset(preset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getPosition() {
        return position;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void updateVirtualizer(short strength) {
        try {
            if (virtualizer != null) {
                virtualizer.setStrength(strength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setRepeatMode(int repeat) {
        this.repeatMode = repeat;
        player.setRepeatMode(repeat);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ReceiverGroup getController() {
        return player.getReceiverGroup();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public Bitmap getFrame() {
        return player.getFrame();
    }

    public float getSpeed() {
        return speed;
    }

    public int getState() {
        return player.getState();
    }

    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return player.getTrackInfo();
    }

    public ArrayList<VideoEntity> getVideoList() {
        return videoEntities;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isPlayable() {
        int state = getState();
        // player states in which speed changes are not applied
        return state != 0 && state != 1 && state != 5 && state != -1 && state != 6;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void pause() {
        player.pause();
    }

    // The lists' names: the service playing is the locked player, the activity the auto-playing one.
    public boolean isServicePlaying() {
        return isLocked();
    }

    public boolean isActivityPlaying() {
        return isAutoPlay();
    }

    /**
     * Alias of getVideoList; the methods from here through getFolder are thin aliases of the same
     * kind.
     */
    public ArrayList<VideoEntity> getPlaylist() {
        return getVideoList();
    }

    public void setPlaylist(List<VideoEntity> list) {
        setVideoList(list);
    }

    public List<DataSource> getPlayQueue() {
        return getDataSources();
    }

    public List<DataSource> getDataSourceList() {
        return getDataSources();
    }

    public void setPlaylistMode(boolean showing) {
        setShowing(showing);
    }

    public void setStartIndex(int index) {
        setCurrentIndex(index);
    }

    /** The folder of the video playing, null when there is none. */
    public String getPlayingFolder() {
        return currentIndex < videoEntities.size() ? videoEntities.get(currentIndex).getFolderPath() : null;
    }

    public String getFolder() {
        return getPlayingFolder();
    }

    /**
     * Effects are released first, while the player's session still exists. The release callback
     * fires once and is then cleared, and the player's callback and listener are set to null
     * before destroy.
     */
    public void release() {
        releaseAllEffects();
        if (callback != null) {
            callback.onRelease();
            callback = null;
        }
        player.detachContainer();
        player.stop();
        player.setPlayerCallback((PlayerCallback) null);
        player.setPlaybackListener((PlaybackListener) null);
        player.destroy();
        // Clearing the singleton makes the next getInstance build a new player, so this object
        // must not be used afterwards.
        instance = null;

    }

    public void releaseBassBoost() {
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }
    }

    public void releaseAllEffects() {
        releaseBassBoost();
        releaseVirtualizer();
        releasePresetReverb();
        releaseEqualizer();
    }

    public void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
    }
}
