package app.gallery;

import android.util.Log;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.gallery.listener.SelectionListener;
import app.util.CommonUtils;
import io.reactivex.schedulers.Schedulers;
import media.sync.DataRepository;

/**
 * The selection of a gallery screen: it drives the screen's grid (a SelectionListener) and applies
 * the screen's actions to the selected media through DataRepository. A hidden item's file moves to
 * CommonUtils.privateDirPath, a recycled one's to CommonUtils.recyclerBinPath; both leave MediaStore
 * and stay in the gallery's database with their flag, until they are brought back or deleted.
 */
public class SelectionManager {
    private final app.gallery.listener.CountListener countListener;
    private SelectionListener adapter;
    private boolean selectionMode;

    public interface CountListener extends app.gallery.listener.CountListener {
    }

    public interface DataChangeListener extends app.gallery.listener.DataChangeListener {
    }

    public SelectionManager(app.gallery.listener.CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * The grid whose selection this is; null while the screen shows none.
     */
    public void setAdapter(SelectionListener adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setCountListener(countListener);
            adapter.setSelectionMode(selectionMode);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (adapter != null) {
            adapter.setSelectionMode(selectionMode);
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public List<MediaItem> getSelectedItems() {
        return adapter == null ? new ArrayList<MediaItem>() : adapter.getSelectedItems();
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.setSelectionMode(false);
            adapter.setSelectionMode(selectionMode);
        }
    }

    /**
     * Selects every item of the grid; the owner hears of it once the selection is published.
     */
    public void selectAll(app.gallery.listener.DataChangeListener owner) {
        if (adapter != null) {
            adapter.setDataListener(owner);
        }
    }

    public void addSelectedToFavorites() {
        List<MediaItem> items = getSelectedItems();
        for (MediaItem item : items) {
            item.setFavorite(true);
        }
        DataRepository.getInstance().refreshItems(items);
    }

    public void moveSelectedToPrivate() {
        List<MediaItem> moved = new ArrayList<>();
        for (MediaItem item : getSelectedItems()) {
            String privatePath = moveFile(item.getPath(), new File(CommonUtils.privateDirPath, item.getId() + "_" + item.getDisplayName()));
            if (privatePath != null) {
                item.setPrivate(true);
                item.setPrivatePath(privatePath);
                moved.add(item);
            }
        }
        removeFromMediaStore(moved, false);
    }

    /**
     * Brings hidden items back to their folders.
     */
    public void decryptSelected() {
        List<MediaItem> restored = new ArrayList<>();
        for (MediaItem item : getSelectedItems()) {
            if (moveFile(item.getPrivatePath(), new File(item.getPath())) != null) {
                item.setPrivate(false);
                item.setPrivatePath(null);
                restored.add(item);
            }
        }
        restore(restored);
    }

    /**
     * Brings recycled items back to their folders.
     */
    public void recoverSelected() {
        List<MediaItem> restored = new ArrayList<>();
        for (MediaItem item : getSelectedItems()) {
            if (moveFile(item.getRecyclePath(), new File(item.getPath())) != null) {
                item.setRecycled(false);
                item.setRecycleTime(0);
                item.setRecyclePath(null);
                restored.add(item);
            }
        }
        restore(restored);
    }

    public void deleteSelected() {
        deleteSelected(true);
    }

    /**
     * Hidden and recycled items are deleted for good; the others go to the recycle bin, or with
     * their files when toRecycleBin is false.
     */
    public void deleteSelected(boolean toRecycleBin) {
        List<MediaItem> items = getSelectedItems();
        if (!items.isEmpty() && (items.get(0).isPrivate() || items.get(0).isRecycled())) {
            delete(items);
        } else if (toRecycleBin) {
            List<MediaItem> recycled = new ArrayList<>();
            for (MediaItem item : items) {
                String recyclePath = moveFile(item.getPath(), new File(CommonUtils.recyclerBinPath, item.getId() + "_" + item.getDisplayName()));
                if (recyclePath != null) {
                    item.setRecycled(true);
                    item.setRecycleTime(System.currentTimeMillis());
                    item.setRecyclePath(recyclePath);
                    recycled.add(item);
                }
            }
            removeFromMediaStore(recycled, false);
        } else {
            removeFromMediaStore(items, true);
        }
    }

    /**
     * Deletes hidden or recycled items for good: their rows in the gallery's database and their
     * files, off the main thread.
     */
    public void delete(final List<MediaItem> items) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                deleteRows(items);
                for (MediaItem item : items) {
                    item.purge();
                    if (item.getPrivatePath() != null) {
                        new File(item.getPrivatePath()).delete();
                    }
                }
            }
        });
    }

    private static void deleteRows(List<MediaItem> items) {
        MediaItemDao dao = DataRepository.getInstance().initAll();
        List<ImageItem> images = new ArrayList<>();
        List<VideoItem> videos = new ArrayList<>();
        for (MediaItem item : items) {
            if (item instanceof ImageItem) {
                images.add((ImageItem) item);
            } else if (item instanceof VideoItem) {
                videos.add((VideoItem) item);
            }
        }
        dao.deleteImages(images);
        dao.deleteVideos(videos);
    }

    /**
     * Their MediaStore rows go (the files too when withFiles); the database keeps the rows with
     * their flags.
     */
    private static void removeFromMediaStore(List<MediaItem> items, boolean withFiles) {
        DataRepository repository = DataRepository.getInstance();
        repository.setScanning(withFiles);
        repository.enqueueItems(items);
    }

    /**
     * The items' rows leave the gallery's database and come back through MediaStore, as new media.
     */
    private static void restore(final List<MediaItem> items) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                deleteRows(items);
                DataRepository.getInstance().removeItems(items);
            }
        });
    }

    /**
     * The file's new path, or null when it could not be moved.
     */
    private static String moveFile(String path, File target) {
        try {
            FileUtils.moveFile(new File(path), target);
            return target.getPath();
        } catch (IOException e) {
            Log.e("SelectionManager", "Failed to move " + path + " to " + target);
            return null;
        }
    }
}
