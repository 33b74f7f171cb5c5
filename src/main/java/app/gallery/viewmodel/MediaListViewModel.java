package app.gallery.viewmodel;

import a.h.k.d_2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.t;
import androidx.room.g_2;

import app.gallery.data.MediaDatabase;
import app.gallery.data.PositionHolder;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import d.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Holds three lists (all, favorite and recent). Each is merged from images and videos and sorted
 * by reversed compareTo. After its observe method is called, each list is rebuilt whenever the
 * ImageItem or VideoItem table changes.
 */
public class MediaListViewModel extends AndroidViewModel {

    private MediaItemDao syncManager;
    private t<List<MediaItem>> allMedia;
    private t<List<MediaItem>> recentMedia;
    private t<List<MediaItem>> favoriteMedia;


    private g_2.c_2 allMediaObserver;
    private g_2.c_2 recentMediaObserver;
    private g_2.c_2 favoriteMediaObserver;

    public MediaListViewModel(Application application) {
        super(application);
        allMedia = new t<>();
        recentMedia = new t<>();
        favoriteMedia = new t<>();

        // May be null. Every query below checks it and emits null, and the merge treats null as an
        // empty part.
        syncManager = MediaDatabase.getInstance().getMediaItemDao();

    }

    private void loadAllMedia(final d_2<MediaItem, PositionHolder> visitor) {
        d.a.d_2<List<ImageItem>> images = d.a.d_2.a(new f_2<List<ImageItem>>() {
            @Override
            public void a(d.a.e_2<List<ImageItem>> emitter) {
                emitter.a(syncManager != null ? syncManager.getAllImages() : null);
                emitter.b();
            }
        }).a(d.a.t.a_2.b()).b(d.a.t.a_2.b());
        d.a.d_2<List<VideoItem>> videos = d.a.d_2.a(new f_2<List<VideoItem>>() {
            @Override
            public void a(d.a.e_2<List<VideoItem>> emitter) {
                emitter.a(syncManager != null ? syncManager.getAllVideos() : null);
                emitter.b();
            }
        }).a(d.a.t.a_2.b()).b(d.a.t.a_2.b());

        // Both queries are combined into one list. A null side contributes nothing, so with no dao
        // the result is an empty list.
        d.a.d_2.a(images, videos, new d.a.q.b_2<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> a(List<ImageItem> images, List<VideoItem> videos) {
                List<MediaItem> combined = new ArrayList<>();
                if (images != null) {
                    combined.addAll(images);
                }

                if (videos != null) {
                    combined.addAll(videos);
                }
                // newest first
                Collections.sort(combined, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (visitor != null) {
                    // report where the requested item sits in the merged list
                    int pos = Collections.binarySearch(combined, visitor.a_5, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // A negative result means the item was not found. For example, -3 means
                    // insertion point 2; it is clamped to 0, the first item, not to the insertion
                    // point.
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.b.setPosition(pos);
                }
                return combined;
            }
        }).b(d.a.t.a_2.b())
                .a(d.a.t.a_2.a(a.b.a.a.a_2.d()))
                .a(new d.a.q.e_2<List<MediaItem>>() {
                    @Override
                    public void a(List<MediaItem> list) {
                        allMedia.b(list);
                    }
                });
    }

    private void loadFavoriteMedia(final d_2<MediaItem, PositionHolder> visitor) {
        d.a.d_2<List<ImageItem>> images = d.a.d_2.a(new f_2<List<ImageItem>>() {
            @Override
            public void a(d.a.e_2<List<ImageItem>> emitter) {
                emitter.a(syncManager != null ? syncManager.getFavoriteImages() : null);
                emitter.b();
            }
        }).b(d.a.t.a_2.b());
        d.a.d_2<List<VideoItem>> videos = d.a.d_2.a(new f_2<List<VideoItem>>() {
            @Override
            public void a(d.a.e_2<List<VideoItem>> emitter) {
                emitter.a(syncManager != null ? syncManager.getFavoriteVideos() : null);
                emitter.b();
            }
        }).b(d.a.t.a_2.b());
        // Same merge, sort and position lookup as loadAllMedia, applied to favorites.
        d.a.d_2.a(images, videos, new d.a.q.b_2<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> a(List<ImageItem> images, List<VideoItem> videos) {
                List<MediaItem> combined = new ArrayList<>();
                if (images != null) {
                    combined.addAll(images);
                }

                if (videos != null) {
                    combined.addAll(videos);
                }
                // newest first
                Collections.sort(combined, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (visitor != null) {
                    // report where the requested item sits in the merged list
                    int pos = Collections.binarySearch(combined, visitor.a_5, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.b.setPosition(pos);
                }
                return combined;
            }
        }).b(d.a.t.a_2.b())
                .a(d.a.t.a_2.a(a.b.a.a.a_2.d()))
                .a(new d.a.q.e_2<List<MediaItem>>() {
                    @Override
                    public void a(List<MediaItem> list) {
                        favoriteMedia.b(list);
                    }
                });
    }

    private void loadRecentMedia(final d_2<MediaItem, PositionHolder> visitor) {
        d.a.d_2<List<ImageItem>> images = d.a.d_2.a(new f_2<List<ImageItem>>() {
            @Override
            public void a(d.a.e_2<List<ImageItem>> emitter) {
                // The cutoff is computed on every load, so each reload covers 15 days back from
                // that moment.
                emitter.a(syncManager != null ? syncManager.getRecentImages(TimeFormatUtils.daysAgo(15)) : null);
                emitter.b();
            }
        }).b(d.a.t.a_2.b());
        d.a.d_2<List<VideoItem>> videos = d.a.d_2.a(new f_2<List<VideoItem>>() {
            @Override
            public void a(d.a.e_2<List<VideoItem>> emitter) {
                emitter.a(syncManager != null ? syncManager.getRecentVideos(TimeFormatUtils.daysAgo(15)) : null);
                emitter.b();
            }
        }).b(d.a.t.a_2.b());

        // Same merge, sort and position lookup as loadAllMedia, applied to the recent window.
        d.a.d_2.a(images, videos, new d.a.q.b_2<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> a(List<ImageItem> images, List<VideoItem> videos) {
                List<MediaItem> combined = new ArrayList<>();
                if (images != null) {
                    combined.addAll(images);
                }

                if (videos != null) {
                    combined.addAll(videos);
                }
                // newest first
                Collections.sort(combined, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                if (visitor != null) {
                    // report where the requested item sits in the merged list
                    int pos = Collections.binarySearch(combined, visitor.a_5, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.b.setPosition(pos);
                }
                return combined;
            }
        }).b(d.a.t.a_2.b())
                .a(d.a.t.a_2.a(a.b.a.a.a_2.d()))
                .a(new d.a.q.e_2<List<MediaItem>>() {
                    @Override
                    public void a(List<MediaItem> list) {
                        recentMedia.b(list);
                    }
                });
    }

    public LiveData<List<MediaItem>> observeAllMedia(d_2<MediaItem, PositionHolder> visitor) {
        // Replaces any observer stored by an earlier call. Table changes reload with a null
        // visitor, so the position is reported only on the first load.
        allMediaObserver = new g_2.c_2(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void a(Set<String> set) {
                loadAllMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().g().b(allMediaObserver);
        loadAllMedia(visitor);
        return allMedia;
    }

    public LiveData<List<MediaItem>> observeFavoriteMedia(d_2<MediaItem, PositionHolder> visitor) {
        // As in observeAllMedia, the position is reported only on the first load.
        favoriteMediaObserver = new g_2.c_2(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void a(Set<String> set) {
                loadFavoriteMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().g().b(favoriteMediaObserver);
        loadFavoriteMedia(visitor);
        return favoriteMedia;
    }

    public LiveData<List<MediaItem>> observeRecentMedia(d_2<MediaItem, PositionHolder> visitor) {
        // As in observeAllMedia, the position is reported only on the first load.
        recentMediaObserver = new g_2.c_2(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void a(Set<String> tables) {
                loadRecentMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().g().b(recentMediaObserver);
        loadRecentMedia(visitor);
        return recentMedia;
    }
}
