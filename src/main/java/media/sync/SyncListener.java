package media.sync;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

/**
 * MediaActionListener as MediaStoreSynchro reports a scan of MediaStore to it.
 */
public interface SyncListener extends MediaActionListener {
    default void onSyncStart() {
        initAll();
    }

    default void onSyncItem(MediaItem item) {
        addItem(item);
    }

    default void onSyncEnd() {
        startAll();
    }

    default void onItemAdded(MediaItem item) {
        notifyItem(item);
    }
}
