package lib.media.player.event;

import android.os.Bundle;

/** Bundles for event arguments: a fresh one each time, so no receiver sees another's values. */
public final class BundlePool {
    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
