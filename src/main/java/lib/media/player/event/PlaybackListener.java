package lib.media.player.event;

import android.os.Bundle;

/** Events of the player, handed to the covers and to the one listener the host sets. */
public interface PlaybackListener {
    /** A new source was set; "key_parcelable" holds it. */
    int EVENT_DATA_SOURCE_SET = -2;
    /** The item played to its end. */
    int EVENT_PLAY_COMPLETE = -3;
    int EVENT_PREPARED = -16384;
    int EVENT_SEEK_COMPLETE = -1048577;
    /** The state changed; "key_int" holds the new one. */
    int EVENT_STATE_CHANGED = -268435456;
    /** The player failed; "key_int" holds MediaPlayer's error. */
    int EVENT_ERROR = -88011;

    void onPlayerEvent(int eventCode, Bundle bundle);
}
