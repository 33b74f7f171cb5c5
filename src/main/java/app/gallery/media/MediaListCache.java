/*
 * Keeps three flat lists, holding all items, images and videos, plus an index from item id to
 * item, all guarded by one lock object and searched by binary search in descending
 * MediaItem.compareTo order. Single adds append in arrival order. Batch adds made outside loading
 * replace any earlier item with the same id and insert the new one at its sorted position.
 * updateMedia re-sorts a changed item, removeMedia drops an item from each list, and updateAll
 * only copies the favorite flag onto stored items. The getters return the internal lists
 * themselves.
 */
package app.gallery.media;

import android.util.SparseArray;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaListCache extends ClassifierBase {
    /**
     * Guards the three lists and mediaById; addMedia also holds the instance monitor.
     */
    private final Object lock = new Object();
    private ArrayList<MediaItem> images;
    /**
     * Video items. In a batch add, any item that is not an image is filed here too.
     */
    private ArrayList<MediaItem> videos;
    /**
     * Holds every item; updateMedia needs the old item to be found here before it changes
     * anything.
     */
    private ArrayList<MediaItem> allMedia;
    /**
     * Maps an item id to the current item, so the old version can be found on update or re-add.
     */
    private SparseArray<MediaItem> mediaById;

    public MediaListCache() {
        super();
        images = new ArrayList<>();
        videos = new ArrayList<>();
        allMedia = new ArrayList<>();
        mediaById = new SparseArray<>();
    }

    @Override
    public void updateMedia(MediaItem mediaItem) {
        super.updateMedia(mediaItem);
        synchronized (lock) {
            // An unknown id is ignored, so nothing is added.
            MediaItem oldMedia = mediaById.get(mediaItem.getId());
            if (oldMedia == null) {
                return;
            }
            int index = Collections.binarySearch(allMedia, oldMedia, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem item, MediaItem t1) {
                    return t1.compareTo(item);
                }
            });
            // If the old item is not at its sorted place in allMedia, nothing changes, including
            // the typed lists, and no notification is sent.
            if (index < 0) {
                return;
            }
            allMedia.remove(index);
            index = Collections.binarySearch(allMedia, mediaItem, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem item, MediaItem t1) {
                    return t1.compareTo(item);
                }
            });
            // The insertion point is recovered from -p - 1, so -2 gives 1; if an equal item is
            // already present, that item is kept.
            if (index < 0) {
                allMedia.add(Math.abs(index) - 1, mediaItem);
            }

            // The typed lists are updated only when the old and new items share a type, so a
            // switch between image and video leaves both typed lists as they were.
            if (oldMedia instanceof ImageItem && mediaItem instanceof ImageItem) {
                index = Collections.binarySearch(images, oldMedia, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                if (index < 0) {
                    // Single adds can leave images unsorted, so fall back to a linear search.
                    index = images.indexOf(oldMedia);
                }
                if (index >= 0) {
                    images.remove(index);
                }
                index = Collections.binarySearch(images, mediaItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                if (index < 0) {
                    images.add(Math.abs(index) - 1, (ImageItem) mediaItem);
                }
            }
            // Handles videos the same way as the image branch, including the linear-search
            // fallback.
            if (oldMedia instanceof VideoItem && mediaItem instanceof VideoItem) {
                index = Collections.binarySearch(videos, oldMedia, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                if (index < 0) {
                    index = videos.indexOf(oldMedia);
                }
                if (index >= 0) {
                    videos.remove(index);
                }
                index = Collections.binarySearch(videos, mediaItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                if (index < 0) {
                    videos.add(Math.abs(index) - 1, (VideoItem) mediaItem);
                }
            }
            // mediaById is refreshed and listeners notified only when the old item was found in
            // allMedia.
            mediaById.remove(mediaItem.getId());
            mediaById.put(mediaItem.getId(), mediaItem);
            notifyDataChanged();

        }
    }

    @Override
    protected synchronized void addMedia(MediaItem mediaItem, boolean fromBatch) {
        // Single adds append to allMedia and to the typed list without searching or replacing, so
        // they rely on unique ids and on arriving in descending order.
        if (!fromBatch) {
            synchronized (lock) {
                // 插入
                allMedia.add(mediaItem);
                mediaById.put(mediaItem.getId(), mediaItem);
                if (mediaItem instanceof ImageItem) {
                    images.add(mediaItem);
                } else if (mediaItem instanceof VideoItem) {
                    videos.add(mediaItem);
                } else {
                    // An item of neither type stays only in allMedia and mediaById.
                    return;
                }
            }
        } else {
            // Batch adds are dropped entirely while isLoading() is true.
            if (!isLoading()) {
                synchronized (lock) {
                    // 先尝试删除原来的媒体文件
                    MediaItem oldMedia = mediaById.get(mediaItem.getId());
                    ArrayList<MediaItem> list;
                    // Any item that is not an image, whatever its type, goes to the video list
                    // here.
                    if (mediaItem instanceof ImageItem) {
                        list = images;
                    } else {
                        list = videos;
                    }
                    // The old item is removed from allMedia and from the typed list chosen by the
                    // new item's type, so an item that changed type keeps its old entry in the
                    // other typed list.
                    if (oldMedia != null) {
                        int index = Collections.binarySearch(allMedia, oldMedia, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem item, MediaItem t1) {
                                return t1.compareTo(item);
                            }
                        });
                        if (index >= 0) {
                            allMedia.remove(index);
                        }
                        index = Collections.binarySearch(list, oldMedia, new Comparator<MediaItem>() {
                            @Override
                            public int compare(MediaItem item, MediaItem t1) {
                                return t1.compareTo(item);
                            }
                        });
                        if (index >= 0) {
                            list.remove(index);
                        }

                        mediaById.remove(oldMedia.getId());
                    }
                    // 对allMedia 执行插入操作
                    int index = Collections.binarySearch(allMedia, mediaItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem item, MediaItem t1) {
                            return t1.compareTo(item);
                        }
                    });
                    // Inserts only when no equal item is present; a result of -1 gives index 0,
                    // the front.
                    if (index < 0) {
                        index = Math.abs(index) - 1;
                        allMedia.add(index, mediaItem);
                    }
                    mediaById.put(mediaItem.getId(), mediaItem);
                    // 对list 执行插入操作
                    index = Collections.binarySearch(list, mediaItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem item, MediaItem t1) {
                            return t1.compareTo(item);
                        }
                    });
                    if (index < 0) {
                        index = Math.abs(index) - 1;
                        list.add(index, mediaItem);
                    }
                }
            }
        }
    }

    @Override
    protected void clearAll() {
        synchronized (lock) {
            images.clear();
            videos.clear();
            allMedia.clear();
            mediaById.clear();
        }
    }

    /**
     * Does nothing: no list is re-sorted after loading.
     */
    @Override
    protected void onLoadFinished() {
    }

    @Override
    public void removeMedia(MediaItem mediaItem) {
        synchronized (lock) {
            boolean update = false;
            if (mediaItem instanceof ImageItem) {
                // Searches with the passed item, so it must compare equal to the stored item and
                // be of the same type.
                int index = Collections.binarySearch(images, mediaItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                if (index >= 0) {
                    images.remove(index);
                    update = true;
                }
            } else if (mediaItem instanceof VideoItem) {
                int index = Collections.binarySearch(videos, mediaItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                if (index >= 0) {
                    videos.remove(index);
                    update = true;
                }
            }
            int index = Collections.binarySearch(allMedia, mediaItem, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem mediaItem, MediaItem t1) {
                    return t1.compareTo(mediaItem);
                }
            });
            if (index >= 0) {
                allMedia.remove(index);
                update = true;
            }
            // The id entry is removed even when no list held the item, but listeners are notified
            // only when some list changed.
            mediaById.remove(mediaItem.getId());
            if (update) {
                notifyDataChanged();
            }
        }
    }

    @Override
    public void removeAll(List<MediaItem> list) {
        // Each removal may notify separately.
        for (MediaItem mediaItem : list) {
            removeMedia(mediaItem);
        }
    }

    @Override
    public void updateAll(List<MediaItem> list) {
        synchronized (lock) {
            for (MediaItem mediaItem : list) {
                // mediaById takes the new item, while the lists keep their existing objects and
                // order.
                mediaById.remove(mediaItem.getId());
                mediaById.put(mediaItem.getId(), mediaItem);
                int index = Collections.binarySearch(allMedia, mediaItem, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                if (index >= 0) {
                    MediaItem oldMediaItem = allMedia.get(index);
                    // When a different but equal item is stored, only its favorite flag is copied
                    // onto it.
                    if (oldMediaItem != null && mediaItem != oldMediaItem) {
                        oldMediaItem.setFavorite(mediaItem.isFavorite());
                    }
                }
                if (mediaItem instanceof ImageItem) {
                    index = Collections.binarySearch(images, mediaItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem mediaItem, MediaItem t1) {
                            return t1.compareTo(mediaItem);
                        }
                    });
                    // An image not found in images is skipped for the rest of this item; allMedia
                    // was already handled above.
                    if (index < 0) {
                        continue;
                    }
                    MediaItem oldMediaItem = images.get(index);
                    if (oldMediaItem != null && mediaItem != oldMediaItem) {
                        oldMediaItem.setFavorite(mediaItem.isFavorite());
                    }
                } else if (mediaItem instanceof VideoItem) {
                    index = Collections.binarySearch(videos, mediaItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem mediaItem, MediaItem t1) {
                            return t1.compareTo(mediaItem);
                        }
                    });
                    if (index < 0) {
                        continue;
                    }
                    MediaItem oldMediaItem = videos.get(index);
                    if (oldMediaItem != null && mediaItem != oldMediaItem) {
                        oldMediaItem.setFavorite(mediaItem.isFavorite());
                    }
                }
            }
        }
    }

    public ArrayList<MediaItem> getAllMedia() {
        synchronized (lock) {
            // The lock covers only reading the field; the caller gets the internal list itself and
            // shares later changes.
            return allMedia;
        }
    }

    public ArrayList<MediaItem> getImages() {
        synchronized (lock) {
            return images;
        }
    }

    public ArrayList<MediaItem> getVideos() {
        synchronized (lock) {
            return videos;
        }
    }
}
