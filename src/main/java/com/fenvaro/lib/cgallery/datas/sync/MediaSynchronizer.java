/*
 * Keeps a local media store, reached through MediaItemDao, in step with the images and videos that
 * arrive through the ClassifierBase overrides, and reports changes to an optional SyncListener. It
 * holds three in-memory views: imageCache and videoCache collect incoming items, syncedImages and
 * syncedVideos hold stored rows loaded on first use, and itemsById keeps the latest item per id.
 * The lists are kept in descending compareTo order through a reversed comparator, so binary search
 * gives both lookups and insertion points. onLoadFinished either bulk-writes the caches once,
 * remembered through a SharedPreferences flag, or diffs the stored lists against the caches.
 * syncAll separately rereads both tables and replays them to the listener.
 */
package com.fenvaro.lib.cgallery.datas.sync;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;
import android.util.SparseArray;

import androidx.work.ListenableWorker;

import app.gallery.media.ClassifierBase;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.util.list.diff.calc.DiffCalculator;
import app.util.list.diff.calc.DiffListener;

import app.util.list.diff.ItemMatcher;

import app.gallery.core.data.media.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaSynchronizer extends ClassifierBase {

    /**
     * Called by syncAll after onSyncFinished has gone to the listener; it runs on an RxJava
     * computation thread, not the thread that called syncAll.
     */
    public interface SyncCallback {
        void onSyncComplete();
    }

    /**
     * Optional; every notification site checks it for null first, so leaving it unset only
     * silences the reports.
     */
    private SyncListener syncListener;
    private final SharedPreferences prefs;
    private final MediaItemDao repository;
    /**
     * Stored images as returned by getImages, loaded only in syncImages; until then it is null,
     * which is why the other methods check it before use.
     */
    private List<ImageItem> syncedImages;
    private List<VideoItem> syncedVideos;
    /**
     * Images collected since the last clearAll; burst adds and the list helpers insert in
     * descending order, while other adds append at the end.
     */
    private ArrayList<ImageItem> imageCache;
    private ArrayList<VideoItem> videoCache;
    /**
     * Latest item seen per id for both types together, so an image and a video with the same id
     * replace each other here.
     */
    private SparseArray<MediaItem> itemsById;
    /**
     * Mirrors the stored preference and picks the branch onLoadFinished takes.
     */
    private boolean mediaSynchronized;

    /**
     * Monitor for the caches, the map and the synced lists in most methods; the diff callback
     * onRemoved and the first search in onChanged run without it.
     */
    private Object lock = new Object();

    public MediaSynchronizer(MediaItemDao repository, SharedPreferences prefs) {
        this.repository = repository;
        this.prefs = prefs;
        // Defaults to false when the key is absent, so the first onLoadFinished for new
        // preferences takes the bulk-write branch.
        this.mediaSynchronized = prefs.getBoolean("isMediaSynchronized", false);
        this.imageCache = new ArrayList<>();
        this.videoCache = new ArrayList<>();
        this.itemsById = new SparseArray<>();
    }

    /**
     * Diffs the stored images (old side) against the collected cache (new side) and applies each
     * difference to syncedImages, the repository and the listener; only onLoadFinished calls it,
     * after the first-run write has been recorded.
     */
    private void syncImages() {
        // Loaded once; later runs reuse the in-memory list that the other methods have kept
        // updated since.
        if (syncedImages == null) {
            syncedImages = repository.getImages();
        }
        new DiffCalculator<>(
                syncedImages,
                imageCache,
                new ItemMatcher<ImageItem>() {
                    @Override
                    public boolean matches(ImageItem oldItem, ImageItem newItem) {
                        // Two nulls match and a null never matches a non-null; otherwise equals
                        // decides, unlike the video matcher, which compares ids only.
                        if (oldItem == null || newItem == null)
                            return oldItem == null && newItem == null;

                        return oldItem.equals(newItem);
                    }
                }).calculate()
                .dispatchUpdatesTo(new DiffListener<ImageItem>() {
            // A stored image absent from the cache is not deleted at once: if itemsById still
            // holds an image under its id, it goes through onChanged instead. Otherwise private or
            // recycled images are kept, and the rest are reported and deleted from the repository
            // while their entry stays in syncedImages.
            @Override
            public void onRemoved(ImageItem item) {
                MediaItem cachedItem = itemsById.get(item.getId());
                if (cachedItem instanceof ImageItem) {
                    onChanged(item);
                } else if (!item.isPrivate() && !item.isRecycled()) {
                    if (syncListener != null)
                        syncListener.onItemDeleted(item);
                    repository.deleteImage(item);
                }
            }

            // Adds a collected image that the stored list lacks, under the lock. A search result
            // of -3 gives index 2, the insertion point that keeps the list descending.
            @Override
            public void onInserted(ImageItem item) {
                if (item == null)
                    return;

                synchronized (lock) {
                    // A null on either side compares as less, so a null list element can never be
                    // reported as a match.
                    int i = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            if (o1 == null || o2 == null)
                                return -1;
                            return o2.compareTo(o1);
                        }
                    });
                    if (i < 0) {
                        int index = Math.abs(i) - 1;
                        // The row is written before the list changes, so a constraint failure
                        // keeps the image out of syncedImages.
                        try {
                            repository.insertImage(item);
                            syncedImages.add(index, item);
                        } catch (SQLiteConstraintException e) {
                            // After a constraint failure the row is rewritten from the itemsById
                            // entry for this id, but only when that entry is an image.
                            Log.e("Synchro4Media2Local", e.getMessage());
                            MediaItem cachedItem = itemsById.get(item.getId());
                            if (cachedItem instanceof ImageItem)
                                repository.updateImage((ImageItem) cachedItem);
                        }
                    }

                    // The listener hears onItemChanged even when the search found the image
                    // already present and nothing was written.
                    if (syncListener != null)
                        syncListener.onItemChanged(item);
                }
            }

            // Acts only when the image is in syncedImages and itemsById holds a different image
            // under its id; that map copy, given the reported item's synced flag, then replaces
            // the list entry, the row and the map entry.
            @Override
            public void onChanged(ImageItem item) {
                // This search runs outside the lock, and its index is used inside the lock to
                // remove the old entry.
                int i = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        if (o1 == null || o2 == null)
                            return -1;
                        return o2.compareTo(o1);
                    }
                });
                if (i < 0)
                    return;

                synchronized (lock) {
                    MediaItem image;
                    if ((image = itemsById.get(item.getId())) == null)
                        return;

                    // The flag is set on the map's own object, so itemsById sees the new value
                    // before the list and row are updated.
                    if (image instanceof ImageItem && !item.equals(image)) {
                        if (item.isSynced())
                            image.setSynced(true);
                        else
                            image.setSynced(false);

                        ImageItem updated = (ImageItem) image;
                        // The updated object may sort elsewhere, so its position is searched
                        // again; if an equal-comparing entry is still present, nothing is
                        // re-added.
                        syncedImages.remove(i);
                        i = Collections.binarySearch(syncedImages, updated, new Comparator<ImageItem>() {
                            @Override
                            public int compare(ImageItem o1, ImageItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (i < 0)
                            syncedImages.add(Math.abs(i) - 1, updated);

                        repository.updateImage(updated);
                        if (syncListener != null)
                            syncListener.onItemUpdated(updated);
                        itemsById.remove(image.getId());
                        itemsById.put(image.getId(), updated);
                    }
                }
            }
        });
    }

    /**
     * Same flow as syncImages for videos, except that matching uses ids only, onInserted adds to
     * the list before writing the row, and onChanged does not re-put the map entry.
     */
    private void syncVideos() {
        if (syncedVideos == null) {
            syncedVideos = repository.getVideos();
        }
        new DiffCalculator<>(
                syncedVideos,
                videoCache,
                new ItemMatcher<VideoItem>() {
                    @Override
                    public boolean matches(VideoItem oldItem, VideoItem newItem) {
                        // Only ids are compared, so every other field is ignored when matching; a
                        // null on either side throws NullPointerException at getId.
                        return oldItem.getId() == newItem.getId();
                    }
                }).calculate()
                .dispatchUpdatesTo(new DiffListener<VideoItem>() {
            @Override
            public void onRemoved(VideoItem item) {
                MediaItem cachedItem = itemsById.get(item.getId());
                if (cachedItem instanceof VideoItem) {
                    onChanged(item);
                } else if (!item.isPrivate() && !item.isRecycled()) {
                    if (syncListener != null)
                        syncListener.onItemDeleted(item);
                    repository.deleteVideo(item);
                }
            }

            @Override
            public void onInserted(VideoItem item) {
                if (item == null)
                    return;

                synchronized (lock) {
                    int i = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            if (o1 == null || o2 == null)
                                return -1;
                            return o2.compareTo(o1);
                        }
                    });
                    if (i < 0) {
                        int index = Math.abs(i) - 1;
                        // The list gains the video first, so after a constraint failure it stays
                        // in syncedVideos while the row is rewritten from the itemsById entry for
                        // the id.
                        try {
                            syncedVideos.add(index, item);
                            repository.insertVideo(item);
                        } catch (SQLiteConstraintException e) {
                            Log.e("Synchro4Media2Local", e.getMessage());
                            MediaItem cachedItem = itemsById.get(item.getId());
                            if (cachedItem instanceof VideoItem)
                                repository.updateVideo((VideoItem) cachedItem);
                        }
                    }

                    if (syncListener != null)
                        syncListener.onItemChanged(item);
                }
            }

            @Override
            public void onChanged(VideoItem item) {
                int i = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (i < 0)
                    return;

                synchronized (lock) {
                    MediaItem image;
                    if ((image = itemsById.get(item.getId())) == null)
                        return;

                    // The flag is copied onto the map's object, which then replaces the list entry
                    // at its re-searched position and the stored row.
                    if (image instanceof VideoItem && !item.equals(image)) {
                        if (item.isSynced())
                            image.setSynced(true);
                        else
                            image.setSynced(false);
                        VideoItem updated = (VideoItem) image;
                        syncedVideos.remove(i);
                        i = Collections.binarySearch(syncedVideos, updated, new Comparator<VideoItem>() {
                            @Override
                            public int compare(VideoItem o1, VideoItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (i < 0)
                            syncedVideos.add(Math.abs(i) - 1, updated);

                        repository.updateVideo(updated);
                        if (syncListener != null)
                            syncListener.onItemUpdated(updated);
                    }
                }
            }
        });
    }

    /**
     * One listener at a time; a new call replaces the old one, and reads of the field take no
     * lock.
     */
    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * Takes one item. With burst set and isLoading() false, it is placed at once: an earlier copy
     * under its id leaves the cache and synced list, then the item is written and inserted in
     * order. Otherwise it is only appended to a cache, which onLoadFinished reads.
     */
    @Override
    public void addMedia(MediaItem item, boolean burst) {
        synchronized (lock) {
            // Read before any change, so this is the previous item under the id, or null.
            MediaItem oldItem = itemsById.get(item.getId());
            boolean replace = false;
            if (burst && !isLoading()) {
                // Media Library not busy, process item
                if (item instanceof ImageItem) {
                    // The old copy is searched by its own sort key, since the new item may sort
                    // elsewhere; replace records that it really was in the cache and turns the
                    // later repository insert into an update.
                    if (oldItem instanceof ImageItem) {
                        int i = Collections.binarySearch(imageCache, oldItem, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });

                        if (i >= 0) {
                            imageCache.remove(i);
                            itemsById.remove(item.getId());
                            replace = true;
                        }

                        // The old copy also leaves syncedImages, even when the cache search missed
                        // it.
                        if (syncedImages != null) {
                            i = Collections.binarySearch(syncedImages, oldItem, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (i >= 0)
                                syncedImages.remove(i);
                        }
                    }

                    int i = Collections.binarySearch(imageCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // If the cache already holds an entry comparing equal to the item, no write or
                    // insertion happens, yet the listener call and map update below still run.
                    if (i < 0) {
                        if (!replace) {
                            try {
                                repository.insertImage((ImageItem) item);
                            } catch (SQLiteConstraintException e) {
                                // A failed insert is only logged; the item still goes into both
                                // lists.
                                Log.e("Synchro4Media2Local", "Single insertImage failed.");
                            }
                        } else {
                            repository.updateImage((ImageItem) item);
                        }
                        // The insertion point is computed against imageCache; syncedImages gets its
                        // own from a separate search. An IndexOutOfBoundsException is printed and
                        // then ignored.
                        int index = Math.abs(i) - 1;
                        try {
                            imageCache.add(index, (ImageItem) item);
                            if (syncedImages != null) {
                                // A match in syncedImages is overwritten in place, not duplicated;
                                // a miss inserts at that list's own point, so a result of -1 puts
                                // the item first.
                                int j = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                                    @Override
                                    public int compare(MediaItem o1, MediaItem o2) {
                                        return o2.compareTo(o1);
                                    }
                                });
                                if (j < 0)
                                    syncedImages.add(Math.abs(j) - 1, (ImageItem) item);
                                else
                                    syncedImages.set(j, (ImageItem) item);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (item instanceof VideoItem) {
                    // Same steps as the image branch, using videoCache, syncedVideos and the video
                    // DAO calls.
                    if (oldItem instanceof VideoItem) {
                        int i = Collections.binarySearch(videoCache, oldItem, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });

                        if (i >= 0) {
                            videoCache.remove(i);
                            itemsById.remove(item.getId());
                            replace = true;
                        }

                        if (syncedVideos != null) {
                            i = Collections.binarySearch(syncedVideos, oldItem, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (i >= 0)
                                syncedVideos.remove(i);
                        }
                    }

                    int i = Collections.binarySearch(videoCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (i < 0) {
                        if (!replace) {
                            try {
                                repository.insertVideo((VideoItem) item);
                            } catch (SQLiteConstraintException e) {
                                Log.e("Synchro4Media2Local", "Single insertImage failed.");
                            }
                        } else {
                            repository.updateVideo((VideoItem) item);
                        }
                        // The insertion point is computed against videoCache; syncedVideos gets its
                        // own from a separate search.
                        int index = Math.abs(i) - 1;
                        try {
                            videoCache.add(index, (VideoItem) item);
                            if (syncedVideos != null) {
                                int j = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                                    @Override
                                    public int compare(MediaItem o1, MediaItem o2) {
                                        return o2.compareTo(o1);
                                    }
                                });
                                if (j < 0)
                                    syncedVideos.add(Math.abs(j) - 1, (VideoItem) item);
                                else
                                    syncedVideos.set(j, (VideoItem) item);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reported for each burst item, whether it was new, a replacement or already in
                // the cache.
                if (syncListener != null)
                    syncListener.onItemChanged(item);
            } else {
                // Here the item is appended without sorting, nothing is written to the repository,
                // the listener is not called, and an earlier copy under the same id stays in the
                // cache.
                if (item instanceof ImageItem)
                    imageCache.add((ImageItem) item);
                else if (item instanceof VideoItem)
                    videoCache.add((VideoItem) item);
            }

            // Every path ends here, so the map holds this item for its id, even for MediaItem
            // types that neither list takes.
            itemsById.put(item.getId(), item);
        }
    }

    /**
     * Rereads both tables on io threads without using syncedImages or syncedVideos, and replays
     * every row to the listener between onSyncStarted and onSyncFinished. It returns at once; the
     * callback runs later.
     */
    public void syncAll(SyncCallback callback) {
        // zip waits for one list from each source, so the merge starts only after both queries
        // have finished.
        Observable.zip(
                Observable.create(new ObservableOnSubscribe<List<ImageItem>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ImageItem>> emitter) {
                        emitter.onNext(repository.getImages());
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.io()),
                Observable.create(new ObservableOnSubscribe<List<VideoItem>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<VideoItem>> emitter) {
                        emitter.onNext(repository.getVideos());
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.io()),
                new BiFunction<List<ImageItem>, List<VideoItem>, ListenableWorker.Result>() {
                    @Override
                    public ListenableWorker.Result apply(List<ImageItem> images, List<VideoItem> videos) {
                        if (syncListener != null)
                            syncListener.onSyncStarted();

                        // Walk both sorted lists together and report every item in order.
                        boolean isSyncing = true;
                        MediaItem img = null;
                        MediaItem vid = null;
                        int imgIndex = 0;
                        int vidIndex = 0;
                        // Each side holds at most one pending item, and the one comparing greater
                        // is reported first, so descending inputs give one descending sequence; a
                        // tie reports the image, then the video. Example: images [A], videos [B]
                        // with A.compareTo(B) > 0 reports A, then B on the next pass.
                        while (isSyncing) {
                            // An empty list never fills its slot; with both empty the first pass
                            // reports nothing and the exit check ends the loop.
                            if (imgIndex < images.size() && img == null)
                                img = images.get(imgIndex++);
                            if (vidIndex < videos.size() && vid == null)
                                vid = videos.get(vidIndex++);

                            if (img != null && vid != null) {
                                int value = img.compareTo(vid);
                                if (value > 0) {
                                    if (syncListener != null)
                                        syncListener.onItemSynced(img);
                                    img = null;
                                } else if (value < 0) {
                                    if (syncListener != null)
                                        syncListener.onItemSynced(vid);
                                    vid = null;
                                } else {
                                    if (syncListener != null) {
                                        syncListener.onItemSynced(img);
                                        syncListener.onItemSynced(vid);
                                    }
                                    img = null;
                                    vid = null;
                                }
                            } else if (img == null) {
                                if (vid != null) {
                                    if (syncListener != null)
                                        syncListener.onItemSynced(vid);
                                    vid = null;
                                }
                            } else {
                                if (syncListener != null)
                                    syncListener.onItemSynced(img);
                                img = null;
                            }
                            // Reaching the end of both lists is not enough, because the last item
                            // read may still wait in its slot; both slots must also be empty.
                            if (imgIndex == images.size() && vidIndex == videos.size()
                                    && img == null && vid == null)
                                isSyncing = false;
                        }

                        // The combined value only signals completion; success is returned whatever
                        // was reported.
                        return ListenableWorker.Result.success();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<ListenableWorker.Result>() {
                    @Override
                    public void accept(ListenableWorker.Result result) {
                        // Runs on a computation thread after the merge, with onSyncFinished before
                        // the callback.
                        if (syncListener != null)
                            syncListener.onSyncFinished();

                        if (callback != null)
                            callback.onSyncComplete();
                    }
                });
    }

    /**
     * For each image or video, replaces the stored copy. The entry in the synced list is
     * overwritten in place, the map entry is replaced and the repository row is updated. The
     * matching cache entry is replaced where it was. Other MediaItem types are skipped.
     */
    @Override
    public void updateAll(List<MediaItem> items) {
        synchronized (lock) {
            for (MediaItem item : items) {
                if (item instanceof ImageItem) {
                    // Lookups use the new item's sort key, so an entry whose key has changed is
                    // not found and keeps its old object; the map and the repository are updated
                    // either way.
                    int i = Collections.binarySearch(imageCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });

                    if (i >= 0)
                        imageCache.set(i, (ImageItem) item);

                    if (syncedImages != null) {
                        i = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });

                        if (i >= 0)
                            syncedImages.set(i, (ImageItem) item);
                    }

                    itemsById.remove(item.getId());
                    itemsById.put(item.getId(), (ImageItem) item);

                    repository.updateImage((ImageItem) item);
                } else if (item instanceof VideoItem) {
                    int i = Collections.binarySearch(videoCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });

                    if (i >= 0)
                        videoCache.set(i, (VideoItem) item);

                    if (syncedVideos != null) {
                        i = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });

                        if (i >= 0)
                            syncedVideos.set(i, (VideoItem) item);
                    }

                    itemsById.remove(item.getId());
                    itemsById.put(item.getId(), (VideoItem) item);

                    repository.updateVideo((VideoItem) item);
                }
            }
        }
    }

    /**
     * Swaps each rawItems entry for the items entry at the same index. Unequal sizes throw
     * IllegalArgumentException before any change. The type comes from the source and the
     * destination is cast to it, so a mismatched pair fails at the cast.
     */
    @Override
    public void replaceItems(List<MediaItem> rawItems, List<MediaItem> items) {
        if (rawItems.size() != items.size())
            throw new IllegalArgumentException();

        synchronized (lock) {
            for (int i = 0; i < rawItems.size(); i++) {
                MediaItem srcItem = rawItems.get(i);
                MediaItem dstItem = items.get(i);

                if (srcItem instanceof ImageItem) {
                    int index = Collections.binarySearch(imageCache, srcItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // The source row, map entry and synced entry are removed only when the source
                    // is found in the cache; a source found nowhere leaves them all in place.
                    if (index >= 0) {
                        imageCache.remove(index);
                        repository.deleteImage((ImageItem) srcItem);
                        itemsById.remove(srcItem.getId());

                        if (syncedImages != null) {
                            index = Collections.binarySearch(syncedImages, srcItem, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedImages.remove(index);
                        }
                    }

                    index = Collections.binarySearch(imageCache, dstItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // An entry comparing equal to the destination already in the cache skips the
                    // rest for this pair, including the repository insert and the synced list.
                    if (index >= 0) continue;
                    // Insertion point from the negative result: -4 becomes 3.
                    index = Math.abs(index) - 1;
                    imageCache.add(index, (ImageItem) dstItem);
                    itemsById.put(dstItem.getId(), (ImageItem) dstItem);
                    // No catch here, so a constraint failure ends the loop: earlier pairs keep
                    // their changes and later ones are not processed.
                    repository.insertImage((ImageItem) dstItem);

                    if (syncedImages == null) continue;
                    index = Collections.binarySearch(syncedImages, dstItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index >= 0) continue;
                    index = Math.abs(index) - 1;
                    try {
                        syncedImages.add(index, (ImageItem) dstItem);
                    } catch (SQLiteConstraintException e) {
                        Log.e("Synchro4Media2Local", e.getMessage());
                    }
                } else if (srcItem instanceof VideoItem) {
                    int index = Collections.binarySearch(videoCache, srcItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index >= 0) {
                        videoCache.remove(index);
                        repository.deleteVideo((VideoItem) srcItem);
                        itemsById.remove(srcItem.getId());

                        if (syncedVideos != null) {
                            index = Collections.binarySearch(syncedVideos, srcItem, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedVideos.remove(index);
                        }
                    }

                    // Same rules as the image branch, using videoCache, syncedVideos and the video
                    // DAO calls.
                    index = Collections.binarySearch(videoCache, dstItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index >= 0) continue;
                    index = Math.abs(index) - 1;
                    videoCache.add(index, (VideoItem) dstItem);
                    itemsById.put(dstItem.getId(), (VideoItem) dstItem);
                    repository.insertVideo((VideoItem) dstItem);

                    if (syncedVideos == null) continue;
                    index = Collections.binarySearch(syncedVideos, dstItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index >= 0) continue;
                    index = Math.abs(index) - 1;
                    try {
                        syncedVideos.add(index, (VideoItem) dstItem);
                    } catch (SQLiteConstraintException e) {
                        Log.e("Synchro4Media2Local", e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void clearAll() {
        // Only the caches and the map are emptied; syncedImages, syncedVideos, the repository and
        // the synchronized flag keep their state.
        synchronized (lock) {
            imageCache.clear();
            videoCache.clear();
            itemsById.clear();
        }
    }

    @Override
    public void onItemAdded(MediaItem item) {
    }

    /**
     * Writes each item back under its original id. An item whose id differs loses its row and
     * synced entry under the current id and is inserted under originalId; otherwise its row is
     * updated. It then takes its place in the synced list, the map under the final id, and the
     * cache if absent there.
     */
    @Override
    public void mergeItems(List<MediaItem> items) {
        synchronized (lock) {
            for (MediaItem item : items) {
                if (item instanceof ImageItem) {
                    // An item whose id differs from its original id is stored again under the original id
                    if (item.getId() != item.getOriginalId()) {
                        // The delete and the synced search both run before setId, so they use the
                        // current id. Example: id 42 with originalId 7 removes the stored copy as
                        // 42, then inserts it as 7.
                        repository.deleteImage((ImageItem) item);
                        if (syncedImages != null) {
                            int index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedImages.remove(index);
                        }
                        item.setId(item.getOriginalId());
                        repository.insertImage((ImageItem) item);
                    } else {
                        repository.updateImage((ImageItem) item);
                    }

                    if (syncedImages != null) {
                        int index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        // Absent: insert at the insertion point. Present: drop the entry found,
                        // search again and add the item only if no equal-comparing entry remains,
                        // which swaps the stored object for this one.
                        if (index < 0) {
                            index = Math.abs(index) - 1;
                            syncedImages.add(index, (ImageItem) item);
                        } else {
                            syncedImages.remove(index);
                            index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index < 0) {
                                index = Math.abs(index) - 1;
                                syncedImages.add(index, (ImageItem) item);
                            }
                        }
                    }
                    // The map update uses the final id, so after a reset only the originalId entry
                    // is written.
                    itemsById.remove(item.getId());
                    itemsById.put(item.getId(), (ImageItem) item);

                    int index = Collections.binarySearch(imageCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });

                    // An entry comparing equal already in the cache is left there and not replaced
                    // by this item.
                    if (index >= 0) continue;
                    index = Math.abs(index) - 1;
                    imageCache.add(index, (ImageItem) item);
                } else if (item instanceof VideoItem) {
                    if (item.getId() != item.getOriginalId()) {
                        repository.deleteVideo((VideoItem) item);
                        if (syncedVideos != null) {
                            int index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedVideos.remove(index);
                        }
                        item.setId(item.getOriginalId());
                        // Unlike the image branch, the video rejoins syncedVideos right after the
                        // id reset and before the repository insert; the block below then finds
                        // it, removes it and adds it again.
                        if (syncedVideos != null) {
                            int index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index < 0) {
                                index = Math.abs(index) - 1;
                                syncedVideos.add(index, (VideoItem) item);
                            }
                        }
                        repository.insertVideo((VideoItem) item);
                    } else {
                        repository.updateVideo((VideoItem) item);
                    }

                    if (syncedVideos != null) {
                        int index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (index < 0) {
                            index = Math.abs(index) - 1;
                            syncedVideos.add(index, (VideoItem) item);
                        } else {
                            syncedVideos.remove(index);
                            index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index < 0) {
                                index = Math.abs(index) - 1;
                                syncedVideos.add(index, (VideoItem) item);
                            }
                        }
                    }
                    itemsById.remove(item.getId());
                    itemsById.put(item.getId(), (VideoItem) item);

                    int index = Collections.binarySearch(videoCache, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index >= 0) continue;
                    index = Math.abs(index) - 1;
                    // This repeats the map put made just above for the same id and object.
                    itemsById.put(item.getId(), (VideoItem) item);
                    videoCache.add(index, (VideoItem) item);
                }
            }
        }
    }

    /**
     * Whether an item is in the cache decides the outcome. A cached item leaves the cache but is
     * kept: its synced entry, map entry and row are refreshed with this object. An item the cache
     * lacks is deleted from the repository and the map, has its id cleared and leaves the synced
     * list.
     */
    @Override
    public void removeAll(List<MediaItem> items) {
        synchronized (lock) {
            for (MediaItem item : items) {
                // The map copy may sort differently from the passed item, so when it is of the
                // same type it is used to find the cache entry.
                MediaItem oldItem = itemsById.get(item.getId());
                if (item instanceof ImageItem) {
                    int index;
                    if (oldItem instanceof ImageItem) {
                        index = Collections.binarySearch(imageCache, oldItem, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                    } else {
                        index = Collections.binarySearch(imageCache, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                    }
                    if (index >= 0) {
                        imageCache.remove(index);
                        if (syncedImages != null) {
                            // The synced list is searched with the passed item, not oldItem, so
                            // its entry is found by the new sort key.
                            index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedImages.set(index, (ImageItem) item);
                        }
                        itemsById.remove(item.getId());
                        itemsById.put(item.getId(), (ImageItem) item);
                        repository.updateImage((ImageItem) item);
                    } else {
                        repository.deleteImage((ImageItem) item);
                        // clearId runs after the delete and the map removal, so both use the
                        // item's id as it was. The list search that follows uses the item after
                        // clearId.
                        itemsById.remove(item.getId());
                        item.clearId();
                        if (syncedImages == null) continue;
                        index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (index < 0) continue;
                        syncedImages.remove(index);
                    }
                } else if (item instanceof VideoItem) {
                    int index;
                    if (oldItem instanceof VideoItem) {
                        index = Collections.binarySearch(videoCache, oldItem, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                    } else {
                        index = Collections.binarySearch(videoCache, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                    }
                    if (index >= 0) {
                        videoCache.remove(index);
                        if (syncedVideos != null) {
                            index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                                @Override
                                public int compare(MediaItem o1, MediaItem o2) {
                                    return o2.compareTo(o1);
                                }
                            });
                            if (index >= 0)
                                syncedVideos.set(index, (VideoItem) item);
                        }
                        itemsById.remove(item.getId());
                        itemsById.put(item.getId(), (VideoItem) item);
                        repository.updateVideo((VideoItem) item);
                    } else {
                        // Same order as the image branch: delete and map removal use the id before
                        // clearId, the list search uses the item after it.
                        repository.deleteVideo((VideoItem) item);
                        itemsById.remove(item.getId());
                        item.clearId();
                        if (syncedVideos == null) continue;
                        index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (index < 0) continue;
                        syncedVideos.remove(index);
                    }
                }
            }
        }
    }

    /**
     * mediaSynchronized picks the branch: a one-time bulk write of the caches, or the incremental
     * diff of both types.
     */
    @Override
    protected void onLoadFinished() {
        if (!mediaSynchronized) {
            // First run: store everything collected so far, then remember that it was done
            mediaSynchronized = true;
            // Each replace has its own catch, so the video write still runs when the image write
            // fails.
            try {
                repository.replaceImages(imageCache);
            } catch (Exception e) {
                Log.e("Synchro4Media2Local", e.getMessage());
            }
            try {
                repository.replaceVideos(videoCache);
            } catch (Exception e) {
                Log.e("Synchro4Media2Local", e.getMessage());
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isMediaSynchronized", true);
            // apply writes the preference in the background; the field already holds true, so this
            // instance does not depend on that write finishing.
            editor.apply();
        } else {
            // Images are diffed before videos, both on the calling thread.
            syncImages();
            syncVideos();
        }
    }

    /**
     * Adds a batch: the map and the synced lists change item by item under the lock, the caches
     * are untouched, and the repository gets one insertImages and one insertVideos call for the
     * whole batch, skipped for a type with no items.
     */
    @Override
    public void addItems(List<MediaItem> items) {
        synchronized (lock) {
            List<ImageItem> images = null;
            List<VideoItem> videos = null;
            for (MediaItem item : items) {
                // When the batch holds two items with one id, the later one stays in the map.
                itemsById.remove(item.getId());
                itemsById.put(item.getId(), item);

                if (item instanceof ImageItem) {
                    if (images == null)
                        images = new ArrayList<>();
                    images.add((ImageItem) item);

                    if (syncedImages == null) continue;
                    int index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // Same insert-or-swap rule as mergeItems: a present entry is removed and the
                    // item re-added only when no equal-comparing entry remains.
                    if (index < 0) {
                        index = Math.abs(index) - 1;
                        syncedImages.add(index, (ImageItem) item);
                    } else {
                        syncedImages.remove(index);
                        index = Collections.binarySearch(syncedImages, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (index >= 0)
                            continue;
                        index = Math.abs(index) - 1;
                        syncedImages.add(index, (ImageItem) item);
                    }
                } else if (item instanceof VideoItem) {
                    if (videos == null)
                        videos = new ArrayList<>();
                    videos.add((VideoItem) item);

                    if (syncedVideos == null) continue;
                    int index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (index < 0) {
                        index = Math.abs(index) - 1;
                        syncedVideos.add(index, (VideoItem) item);
                    } else {
                        syncedVideos.remove(index);
                        index = Collections.binarySearch(syncedVideos, item, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem o1, MediaItem o2) {
                                return o2.compareTo(o1);
                            }
                        });
                        if (index >= 0)
                            continue;
                        index = Math.abs(index) - 1;
                        syncedVideos.add(index, (VideoItem) item);
                    }
                }
            }
            // The batch writes come after every list change, so if an insert throws, the map and
            // synced lists have already changed.
            if (images != null && images.size() > 0)
                repository.insertImages(images);
            if (videos != null && videos.size() > 0)
                repository.insertVideos(videos);
        }
    }

    /**
     * True once a first-run write has been recorded, by this instance or as read from the stored
     * preference in the constructor.
     */
    public boolean isMediaSynchronized() {
        return mediaSynchronized;
    }
}
