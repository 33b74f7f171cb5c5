package app.gallery.core.data.media;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import media.sync.MediaActionListener;

/**
 * MediaActionListener as MediaSynchronizer reports the gallery database and its differences from
 * MediaStore to it.
 */
public interface SyncListener extends MediaActionListener {
    default void onSyncStarted() {
        initAll();
    }

    default void onItemSynced(MediaItem item) {
        addItem(item);
    }

    default void onSyncFinished() {
        startAll();
    }

    default void onItemDeleted(MediaItem item) {
        deleteItem(item);
    }

    default void onItemUpdated(MediaItem item) {
        updateItem(item);
    }

    default void onItemChanged(MediaItem item) {
        notifyItem(item);
    }
}
