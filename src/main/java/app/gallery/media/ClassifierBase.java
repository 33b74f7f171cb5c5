package app.gallery.media;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.sync.MediaVisitor;

/**
 * Base of the gallery's media modules (MediaListCache, TimeLineClassifier, AlbumManager,
 * PendingMediaCache and MediaSynchronizer). A full sync reaches a module as reload, add for each
 * item in the sync's order (newest first) and start; later edits come as TaskQueue commands, whose
 * items are added in sorted place, removed, updated, replaced or merged. Listeners hear of each
 * finished load and batch.
 */
public abstract class ClassifierBase implements MediaSource, MediaVisitor<List<MediaItem>> {
    private final List<Observable.Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loading;

    public void addListener(Observable.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Observable.Listener listener) {
        listeners.remove(listener);
    }

    protected void notifyDataChanged() {
        for (Observable.Listener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * True from reload until start: a full sync is still handing its items in.
     */
    protected boolean isLoading() {
        return loading;
    }

    @Override
    public void reload() {
        loading = true;
        clearAll();
    }

    @Override
    public void add(MediaItem mediaItem) {
        addMedia(mediaItem, false);
    }

    @Override
    public void start() {
        onLoadFinished();
        loading = false;
        notifyDataChanged();
    }

    @Override
    public void remove(MediaItem mediaItem) {
        removeMedia(mediaItem);
    }

    @Override
    public void update(MediaItem mediaItem) {
        updateMedia(mediaItem);
    }

    @Override
    public void insertItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            addMedia(item, true);
            onItemAdded(item);
        }
        notifyDataChanged();
    }

    @Override
    public void deleteItems(List<MediaItem> items) {
        removeAll(items);
        notifyDataChanged();
    }

    @Override
    public void updateItems(List<MediaItem> items) {
        updateAll(items);
        notifyDataChanged();
    }

    @Override
    public void onPairVisit(List<MediaItem> origin, List<MediaItem> another) {
        replaceItems(origin, another);
        notifyDataChanged();
    }

    @Override
    public void visitListRequest(List<MediaItem> items) {
        mergeItems(items);
        notifyDataChanged();
    }

    @Override
    public void onBeforeVisit(List<MediaItem> items) {
    }

    @Override
    public void onAfterVisit(List<MediaItem> items) {
    }

    /**
     * fromBatch is false for the items of a full sync, which come in order, and true for those of
     * a command, which go in sorted place.
     */
    protected abstract void addMedia(MediaItem mediaItem, boolean fromBatch);

    protected abstract void clearAll();

    protected abstract void onLoadFinished();

    public abstract void removeAll(List<MediaItem> mediaItems);

    public abstract void updateAll(List<MediaItem> mediaItems);

    public void removeMedia(MediaItem mediaItem) {
        removeAll(Collections.singletonList(mediaItem));
    }

    public void updateMedia(MediaItem mediaItem) {
    }

    /**
     * The items of a move: each old item leaves, each new one comes in its place.
     */
    public void replaceItems(List<MediaItem> rawItems, List<MediaItem> items) {
        removeAll(rawItems);
        addItems(items);
    }

    public void mergeItems(List<MediaItem> items) {
        addItems(items);
    }

    public void addItems(List<MediaItem> items) {
        for (MediaItem item : items) {
            addMedia(item, true);
            onItemAdded(item);
        }
    }

    public void onItemAdded(MediaItem item) {
    }
}
