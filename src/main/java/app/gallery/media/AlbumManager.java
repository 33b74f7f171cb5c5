/*
 * Groups media items into albums by bucket id. For each bucket it keeps a list ordered by
 * descending MediaItem.compareTo, an album record holding image and video counts and a cover, and
 * an index from item id to item. addMedia files an item after first unfiling any earlier item with
 * the same id. updateMedia and updateAll re-sort a changed item in its bucket, or re-file it
 * through addMedia when its bucket changed, and removeMedia unfiles an item and drops the album
 * once its list is empty. All writes happen under one shared lock object, and changes are
 * announced with notifyDataChanged.
 */
package app.gallery.media;

import android.util.SparseArray;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

/**
 * 相册管理器
 */
public class AlbumManager extends ClassifierBase {
    /**
     * Guards the multimap, the album list, both sparse arrays and the album counts. Java monitors
     * are reentrant, so updateAll, which already holds this lock, can call addMedia.
     */
    private final Object lock = new Object();
    /**
     * Maps a bucket id to its items in descending compareTo order, which every binary search here
     * assumes. get returns a live view that is empty for an unknown bucket, and edits made through
     * that view change the map.
     */
    private ArrayListValuedHashMap<Integer, MediaItem> mediaByAlbumId;

    /**
     * Album records in display order. An album at the fixed camera path is put at index 0 when it
     * is created, and again by onLoadFinished.
     */
    private final ArrayList<AlbumItem> albums;
    /**
     * Maps a bucket id to its album record. It is emptied together with the albums entry when a
     * bucket's list becomes empty.
     */
    private final SparseArray<AlbumItem> albumsById;
    /**
     * Maps an item id to the stored item, so the old version of an updated or re-added item can be
     * found.
     */
    private SparseArray<MediaItem> mediaById;

    public AlbumManager() {
        albums = new ArrayList<>();
        albumsById = new SparseArray<>();
        mediaByAlbumId = new ArrayListValuedHashMap<>();
        mediaById = new SparseArray<>();
    }

    /**
     * A null album is ignored; addMedia passes null when a bucket already has a list but no
     * record. Items that are neither images nor videos are not counted.
     */
    private void countMedia(AlbumItem albumItem, MediaItem mediaItem) {
        if (albumItem == null) {
            return;
        }
        if (mediaItem instanceof ImageItem) {
            albumItem.increaseImageCount();
        } else if (mediaItem instanceof VideoItem) {
            albumItem.increaseVideoCount();
        }
    }

    /**
     * Reads without the lock and returns null for an unknown bucket.
     */
    public AlbumItem getAlbum(int albumId) {
        return albumsById.get(albumId);
    }

    public List<MediaItem> getMediaInAlbum(AlbumItem album) {
        synchronized (lock) {
            if (album != null) {
                // Returns the bucket's live view rather than a copy, so callers see later edits;
                // an album with no items gives an empty view, not null.
                return mediaByAlbumId.get(album.getBucketId());
            } else {
                return null;
            }
        }
    }

    @Override
    public void updateMedia(MediaItem media) {
        // The old item is found by id. An item moved to another bucket is re-filed through
        // addMedia; otherwise the old entry is searched in its own bucket's list.
        super.updateMedia(media);
        int albumId = media.getBucketId();
        MediaItem oldMedia = mediaById.get(media.getId());
        // An unknown id is ignored, so an update never adds a new item.
        if (oldMedia == null) {
            return;
        }
        // addMedia does not notify, so after a bucket change the notification is sent here.
        if (oldMedia.getBucketId() != albumId) {
            addMedia(media, true);
            notifyDataChanged();
            return;
        }
        synchronized (lock) {
            List<MediaItem> list = mediaByAlbumId.get(albumId);
            // 先对list进行一次删除
            try {
                // The comparator reverses compareTo to keep the list descending. The search uses
                // the old item, because the updated item may sort somewhere else.
                int index = Collections.binarySearch(list, oldMedia, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                // If the old item is not at its sorted place, nothing changes and no notification
                // is sent.
                if (index < 0) {
                    return;
                }
                list.remove(index);
                // 再对list进行一次排序插入
                index = Collections.binarySearch(list, media, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem item, MediaItem t1) {
                        return t1.compareTo(item);
                    }
                });
                // A negative result encodes the insertion point p as -p - 1, so Math.abs(index) -
                // 1 recovers p: -3 gives 2. Only then is the new item inserted and mapped; if an
                // equal item is already present, the list keeps that one.
                if (index < 0) {
                    index = Math.abs(index) - 1;
                    // 替换mediaById中的元素
                    list.add(index, media);
                    mediaById.remove(media.getId());
                    mediaById.put(media.getId(), media);
                }
                // Notifies once the old item has been removed, even if the new item was not
                // inserted.
                notifyDataChanged();
            } catch (ConcurrentModificationException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 将文件插入到对应的相册
     */
    @Override
    protected synchronized void addMedia(MediaItem mediaItem, boolean fromBatch) {
        // Holds both the instance monitor and lock; the other methods here, apart from updateAll,
        // take only lock.
        synchronized (lock) {
            // 先尝试删除原来的媒体文件
            MediaItem oldMedia = mediaById.get(mediaItem.getId());
            // Unfiles the earlier item from its own bucket, found through the old item because the
            // new item may have changed bucket.
            if (oldMedia != null) {
                List<MediaItem> list = mediaByAlbumId.get(oldMedia.getBucketId());
                int index = Collections.binarySearch(list, oldMedia, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                // If the old item is not found in order, its album counts stay as they were.
                if (index >= 0) {
                    mediaById.remove(mediaItem.getId());
                    list.remove(index);
                    int albumId = oldMedia.getBucketId();
                    AlbumItem albumItem = albumsById.get(albumId);
                    // Any old item that is not an image is counted off as a video.
                    if (oldMedia instanceof ImageItem) {
                        albumItem.decreaseImageCount();
                    } else {
                        albumItem.decreaseVideoCount();
                    }
                    // 如果对应相册的文件数为0，则删除该相册
                    AlbumItem album = albumsById.get(albumId);
                    // An emptied bucket loses its list, its record and its albums entry. Otherwise
                    // the cover becomes the first item, the highest in order.
                    if (list.isEmpty()) {
                        mediaByAlbumId.remove(albumId);
                        albumsById.remove(albumId);
                        if (album != null) {
                            albums.remove(album);
                        }
                    } else {
                        album.setCover(list.get(0));
                    }
                }
            }
            // 对mediaByAlbumId 执行插入操作
            int albumId = mediaItem.getBucketId();
            AlbumItem album = albumsById.get(albumId);
            // A record is created only when the bucket has neither a list nor a record, so a list
            // without a record leaves album null here.
            if (!mediaByAlbumId.containsKey(albumId) && album == null) {
                album = new AlbumItem(mediaItem);
                album.setBucketName(mediaItem.getBucketName());
                album.setDateAdded(mediaItem.getDateAdded());
                album.setDateModified(mediaItem.getDateModified());
                albumsById.put(albumId, album);
                // An album at the fixed camera path goes to the front; all other albums are
                // appended in arrival order.
                if ("/storage/emulated/0/DCIM/Camera".equals(album.getPath())) {
                    albums.add(0, album);
                } else {
                    albums.add(album);
                }
            }
            // Single adds append without searching, so they must arrive already in descending
            // order for later binary searches to hold.
            if (!fromBatch) {
                if (oldMedia != null) {
                    mediaById.remove(oldMedia.getId());
                }
                mediaById.put(mediaItem.getId(), mediaItem);
                mediaByAlbumId.put(albumId, mediaItem);
                countMedia(album, mediaItem);
            } else if (!isLoading()) {
                List<MediaItem> list = mediaByAlbumId.get(albumId);
                if (list != null) {
                    int index = Collections.binarySearch(list, mediaItem, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem mediaItem, MediaItem t1) {
                            return t1.compareTo(mediaItem);
                        }
                    });
                    // Inserts only when no equal item is present. An insert at index 0, from a
                    // result of -1, makes the item the album's cover.
                    if (index < 0) {
                        index = Math.abs(index) - 1;
                        // 替换mediaById中的元素
                        mediaById.put(mediaItem.getId(), mediaItem);
                        list.add(index, mediaItem);
                        countMedia(album, mediaItem);
                        if (index == 0) {
                            album.setCover(mediaItem);
                        }
                    }
                } else {
                    mediaById.put(mediaItem.getId(), mediaItem);
                    mediaByAlbumId.put(albumId, mediaItem);
                    countMedia(album, mediaItem);
                }
            }
        }
    }

    @Override
    protected void clearAll() {
        // Clears all four structures in one locked step.
        synchronized (lock) {
            mediaByAlbumId.clear();
            albums.clear();
            albumsById.clear();
            mediaById.clear();
        }
    }

    @Override
    public void removeMedia(MediaItem media) {
        // The bucket is taken from the passed item, so that item must carry the bucket it was
        // filed under.
        int albumId = media.getBucketId();
        boolean modified = false;
        synchronized (lock) {
            List<MediaItem> list = mediaByAlbumId.get(albumId);
            if (list != null && !list.isEmpty()) {
                // Searches with the passed item itself, so it must compare equal to the stored
                // item.
                int position = Collections.binarySearch(list, media, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                if (position >= 0) {
                    list.remove(position);
                    mediaById.remove(media.getId());

                    AlbumItem albumItem = albumsById.get(albumId);
                    if (albumItem != null) {
                        // Counts drop and the cover moves to the new first item only while the
                        // bucket still has items; an emptied bucket is dropped below instead.
                        if (!list.isEmpty()) {
                            if (media instanceof ImageItem) {
                                albumItem.decreaseImageCount();
                            } else if (media instanceof VideoItem) {
                                albumItem.decreaseVideoCount();
                            }
                            albumItem.setCover(list.get(0));
                        }
                    }
                    modified = true;
                }

            }
            // This also runs for an unknown or already empty bucket, because get then returns an
            // empty view. It drops any record left under that bucket and the item's id.
            if (list != null && list.isEmpty()) {
                this.mediaByAlbumId.remove(albumId);
                AlbumItem delAlbumItem = this.albumsById.get(albumId);
                this.albumsById.remove(albumId);
                this.mediaById.remove(media.getId());
                if (delAlbumItem != null) {
                    // If removal by equality finds nothing, a scan removes the first album with
                    // the same bucket id.
                    boolean b = albums.remove(delAlbumItem);
                    if (!b) {
                        int index = -1;
                        for (int i = 0; i < this.albums.size(); i++) {
                            AlbumItem item = this.albums.get(i);
                            if (item.getBucketId() == delAlbumItem.getBucketId()) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            this.albums.remove(index);
                        }
                    }
                }
                modified = true;
            }
            // Notifies once per call, and only when an item or an album was dropped.
            if (modified) {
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
    protected void onLoadFinished() {
        // Collections.sort is stable, so camera-path albums move to the front while all other
        // albums keep their relative order.
        Collections.sort(albums, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem o1, AlbumItem o2) {
                if ("/storage/emulated/0/DCIM/Camera".equals(o1.getPath())) {
                    return -1;
                }
                if ("/storage/emulated/0/DCIM/Camera".equals(o2.getPath())) {
                    return 1;
                }
                return 0;
            }
        });
    }

    @Override
    public synchronized void updateAll(List<MediaItem> list) {
        // Like updateMedia, this searches with the old item, but never calls
        // notifyDataChanged.
        synchronized (lock) {
            for (MediaItem media : list) {
                MediaItem oldMedia = mediaById.get(media.getId());
                // Unknown ids are skipped, and unlike updateMedia this method never calls
                // notifyDataChanged.
                if (oldMedia == null) {
                    continue;
                }
                if (oldMedia.getBucketId() != media.getBucketId()) {
                    addMedia(media, true);
                    continue;
                }
                int albumId = media.getBucketId();
                List<MediaItem> mediaList = mediaByAlbumId.get(albumId);
                int index = Collections.binarySearch(mediaList, oldMedia, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                // A missing old item does not stop the insert here, unlike in updateMedia.
                if (index >= 0) {
                    mediaList.remove(index);
                }
                // 再对list进行一次排序插入
                index = Collections.binarySearch(mediaList, media, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        return t1.compareTo(mediaItem);
                    }
                });
                // For an absent item this gives the insertion point: a result of -4 gives 3.
                index = Math.abs(index) - 1;
                // 替换mediaById中的元素
                mediaList.add(index, media);
                mediaById.remove(oldMedia.getId());
                mediaById.put(media.getId(), media);
            }
        }
    }

    /**
     * Returns the internal list itself without taking the lock, so callers share all later
     * changes.
     */
    public List<AlbumItem> getAlbums() {
        return albums;
    }

    /**
     * After onLoadFinished, the first album is a camera-path album if one exists. With no albums
     * the result is an immutable empty list; otherwise it is the first album's live bucket view.
     */
    public List<MediaItem> getMediaOfFirstAlbum() {
        synchronized (lock) {
            if (albums.size() > 0) {
                AlbumItem firstAlbum = albums.get(0);
                return mediaByAlbumId.get(firstAlbum.getBucketId());
            } else {
                return Collections.emptyList();
            }
        }
    }
}
