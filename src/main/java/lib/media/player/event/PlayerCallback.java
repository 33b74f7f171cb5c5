package lib.media.player.event;

import android.os.Bundle;

/** The host's side of the covers: every event a cover sends (CoverController's 1001-1014). */
public interface PlayerCallback {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
