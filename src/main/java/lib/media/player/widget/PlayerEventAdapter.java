package lib.media.player.widget;

import android.os.Bundle;

/**
 * Gets every event the covers send. This base carries out the covers' requests (pause, resume,
 * seek to "key_int"); subclasses may handle other events after calling it.
 */
public class PlayerEventAdapter {
    public static final int REQUEST_PAUSE = 1030;
    public static final int REQUEST_RESUME = 1031;
    public static final int REQUEST_SEEK = 1032;

    public void onEvent(MediaVisitor visitor, int event, Bundle bundle) {
        if (event == REQUEST_PAUSE) {
            visitor.pause();
        } else if (event == REQUEST_RESUME) {
            visitor.start(false);
        } else if (event == REQUEST_SEEK && bundle != null) {
            visitor.seekTo(bundle.getInt("key_int"));
        }
    }
}
