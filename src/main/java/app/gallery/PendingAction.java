package app.gallery;

/**
 * A file action that waits for access to the storage root; StorageAccessFragment runs it once the
 * user grants that access.
 */
public interface PendingAction {
    void run();
}
