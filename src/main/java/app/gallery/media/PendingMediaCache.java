/*
 * Records items by path until a delayed scan starts, then acts as the scanner's listener: recorded
 * paths are reported as skippable, and items reported found are inserted into the MediaItemDao.
 * Each onLoadFinished restarts a three-second timer on the main looper, and when it fires,
 * loadOnce sets loaded and starts the scanner once. After that, adds and clears are ignored, so
 * the recorded paths stay fixed. Removals and updates do nothing.
 */
package app.gallery.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import media.sync.NoMediaScanner;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingMediaCache extends ClassifierBase implements NoMediaScanner.ScanListener {
    private NoMediaScanner scanner;
    private final Map<String, MediaItem> mediaByPath;
    private boolean loaded = false;
    /**
     * Held weakly, so this cache does not keep the DAO alive; found items are dropped once the DAO
     * is gone.
     */
    private WeakReference<MediaItemDao> sourceRef;
    private DelayHandler handler;

    public PendingMediaCache(MediaItemDao source) {
        this.sourceRef = new WeakReference<>(source);
        this.mediaByPath = new HashMap<>();
        this.handler = new DelayHandler(this);
        this.scanner = new NoMediaScanner(this);
    }

    private void loadOnce() {
        if (!loaded) {
            loaded = true;
            scanner.start();
        }
    }

    @Override
    protected void onLoadFinished() {
        // Removing any pending message first means repeated calls push the start back instead of
        // queuing several.
        handler.removeMessages(DelayHandler.FLAG);
        handler.sendEmptyMessageDelayed(DelayHandler.FLAG, 3000);
    }

    @Override
    protected void addMedia(MediaItem mediaItem, boolean fromBatch) {
        // Only single adds made before the scan are recorded, and the first item for a path is the
        // one kept.
        if (!loaded && !fromBatch) {
            if (!mediaByPath.containsKey(mediaItem.getPath())) {
                mediaByPath.put(mediaItem.getPath(), mediaItem);
            }
        }
    }

    @Override
    protected void clearAll() {
        if (!loaded) {
            mediaByPath.clear();
        }
    }

    @Override
    public void removeMedia(MediaItem mediaItem) {
        // do nothing...
    }

    @Override
    public void removeAll(List<MediaItem> mediaItems) {
        // do nothing...
    }

    @Override
    public void updateAll(List<MediaItem> mediaItems) {
        // do nothing...
    }

    @Override
    public boolean shouldSkip(String s) {
        // Always false before the scan starts.
        return loaded && mediaByPath.containsKey(s);
    }

    @Override
    public void onItemFound(MediaItem mediaItem) {
        MediaItemDao source = sourceRef.get();
        if (source != null) {
            if (mediaItem instanceof ImageItem) {
                source.insertImage((ImageItem) mediaItem);
            } else if (mediaItem instanceof VideoItem) {
                source.insertVideo((VideoItem) mediaItem);
            }
        }
    }

    /**
     * Static, and holding the cache weakly, so a queued delayed message does not keep the cache
     * alive.
     */
    private static class DelayHandler extends Handler {
        public static final int FLAG = 1;
        private final WeakReference<PendingMediaCache> ref;

        DelayHandler(PendingMediaCache pendingCache) {
            // Bound to the main looper, so loadOnce runs on the main thread whichever thread
            // scheduled it.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(pendingCache);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PendingMediaCache pendingCache = ref.get();
            if (pendingCache == null) {
                return;
            }
            if (msg.what == FLAG) {
                pendingCache.loadOnce();
            }
        }
    }


}
