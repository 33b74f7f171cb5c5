package media.sync;

/**
 * Control over a running sync.
 */
public interface SyncControl {
    /**
     * A sync that a TaskQueue holds while it applies a command, so that the two don't interleave.
     */
    interface Pausable {
        void pauseSync();

        void resumeSync();
    }
}
