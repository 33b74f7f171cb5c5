/*
 * Loads three merged lists of images and videos from the app's media database: private items,
 * favourite items, and recycled items newer than a cutoff. Each list is pushed into its own
 * LiveData. Every loader reads the image and video lists on IO threads and zips them into one list
 * sorted with MediaItem's reverse order. It can also write where a requested item landed into a
 * PositionHolder, then sets the list on the main thread. Each public getter registers a Room
 * invalidation observer on the ImageItem and VideoItem tables, then loads once with the caller's
 * visitor; any later table change reloads that list without a visitor.
 */
package app.gallery.viewmodel;

import androidx.core.util.Pair;

import android.app.Application;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.InvalidationTracker;

import app.gallery.data.MediaDatabase;
import app.gallery.data.PositionHolder;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class MediaListViewModel extends AndroidViewModel {

    /**
     * Taken once from the database singleton. Each query checks it for null before use.
     */
    private MediaItemDao syncManager;
    private MutableLiveData<List<MediaItem>> allMedia;
    private MutableLiveData<List<MediaItem>> recentMedia;
    private MutableLiveData<List<MediaItem>> favoriteMedia;


    /**
     * Room's addWeakObserver keeps only a weak reference, so these fields are the strong
     * references that keep each observer registered while the view model lives. Calling a getter
     * again replaces its field, which leaves the previous observer free to be collected.
     */
    private InvalidationTracker.Observer allMediaObserver;
    private InvalidationTracker.Observer recentMediaObserver;
    private InvalidationTracker.Observer favoriteMediaObserver;

    public MediaListViewModel(Application application) {
        super(application);
        allMedia = new MutableLiveData<>();
        recentMedia = new MutableLiveData<>();
        favoriteMedia = new MutableLiveData<>();

        syncManager = MediaDatabase.getInstance().getMediaItemDao();

    }

    /**
     * The visitor may be null. When it is given, its first item is searched for in the merged list
     * and the index is written to its second element before the list is published.
     */
    private void loadAllMedia(final Pair<MediaItem, PositionHolder> visitor) {
        Observable<List<ImageItem>> images = Observable.create(new ObservableOnSubscribe<List<ImageItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageItem>> emitter) {
                // getPrivateImages runs on an IO thread because both subscribeOn and observeOn
                // point at Schedulers.io().
                emitter.onNext(syncManager != null ? syncManager.getPrivateImages() : null);
                emitter.onComplete();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
        Observable<List<VideoItem>> videos = Observable.create(new ObservableOnSubscribe<List<VideoItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoItem>> emitter) {
                emitter.onNext(syncManager != null ? syncManager.getPrivateVideos() : null);
                emitter.onComplete();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());

        // zip waits until both sources have produced their single list, then combines them once.
        // So the LiveData gets one merged list per load, not one list per table.
        Observable.zip(images, videos, new BiFunction<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> apply(List<ImageItem> images, List<VideoItem> videos) {
                // Images are added before videos. The order only settles after the sort below.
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
                // binarySearch needs the list sorted by the same comparator it is given, which is
                // why this comparator matches the sort above. With three items sorted descending,
                // a visitor item equal to the middle one gives 1.
                if (visitor != null) {
                    // report where the requested item sits in the merged list
                    int pos = Collections.binarySearch(combined, visitor.first, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    // A missing item makes binarySearch return minus the insertion point minus
                    // one, for example -3 for insertion point 2. That is clamped to 0, so the
                    // holder then points at the first item.
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.second.setPosition(pos);
                }
                return combined;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new Consumer<List<MediaItem>>() {
                    @Override
                    public void accept(List<MediaItem> list) {
                        // Runs on the main thread through the ArchTaskExecutor scheduler, which
                        // setValue requires.
                        allMedia.setValue(list);
                    }
                });
    }

    /**
     * The same pipeline as loadAllMedia, but it reads the favourite queries and publishes to
     * favoriteMedia. Its sources set only subscribeOn.
     */
    private void loadFavoriteMedia(final Pair<MediaItem, PositionHolder> visitor) {
        Observable<List<ImageItem>> images = Observable.create(new ObservableOnSubscribe<List<ImageItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageItem>> emitter) {
                emitter.onNext(syncManager != null ? syncManager.getFavoriteImages() : null);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        Observable<List<VideoItem>> videos = Observable.create(new ObservableOnSubscribe<List<VideoItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoItem>> emitter) {
                emitter.onNext(syncManager != null ? syncManager.getFavoriteVideos() : null);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        Observable.zip(images, videos, new BiFunction<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> apply(List<ImageItem> images, List<VideoItem> videos) {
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
                    int pos = Collections.binarySearch(combined, visitor.first, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.second.setPosition(pos);
                }
                return combined;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new Consumer<List<MediaItem>>() {
                    @Override
                    public void accept(List<MediaItem> list) {
                        favoriteMedia.setValue(list);
                    }
                });
    }

    /**
     * The same pipeline again, but it reads recycled items newer than the cutoff and publishes to
     * recentMedia, which getRecycleBinItems returns.
     */
    private void loadRecentMedia(final Pair<MediaItem, PositionHolder> visitor) {
        Observable<List<ImageItem>> images = Observable.create(new ObservableOnSubscribe<List<ImageItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ImageItem>> emitter) {
                // The cutoff is worked out each time this source runs, so a reload after
                // invalidation uses the current time.
                emitter.onNext(syncManager != null ? syncManager.getRecycledImagesAfter(TimeFormatUtils.daysAgo(15)) : null);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        Observable<List<VideoItem>> videos = Observable.create(new ObservableOnSubscribe<List<VideoItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<VideoItem>> emitter) {
                emitter.onNext(syncManager != null ? syncManager.getRecycledVideosAfter(TimeFormatUtils.daysAgo(15)) : null);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());

        Observable.zip(images, videos, new BiFunction<List<ImageItem>, List<VideoItem>, List<MediaItem>>() {
            @Override
            public List<MediaItem> apply(List<ImageItem> images, List<VideoItem> videos) {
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
                    int pos = Collections.binarySearch(combined, visitor.first, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem o1, MediaItem o2) {
                            return o2.compareTo(o1);
                        }
                    });
                    if (pos < 0) {
                        pos = 0;
                    }
                    visitor.second.setPosition(pos);
                }
                return combined;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ArchTaskExecutor.getMainThreadExecutor()))
                .subscribe(new Consumer<List<MediaItem>>() {
                    @Override
                    public void accept(List<MediaItem> list) {
                        recentMedia.setValue(list);
                    }
                });
    }

    /**
     * Returns the same allMedia instance on every call. The visitor's position is written only by
     * this first load.
     */
    public LiveData<List<MediaItem>> getMediaItems(Pair<MediaItem, PositionHolder> visitor) {
        allMediaObserver = new InvalidationTracker.Observer(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void onInvalidated(Set<String> set) {
                // Reloads pass null, so a table change never overwrites the position the caller
                // was given at first.
                loadAllMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().getInvalidationTracker().addWeakObserver(allMediaObserver);
        loadAllMedia(visitor);
        return allMedia;
    }

    /**
     * Despite the name, this returns the favourite list and watches it for changes.
     */
    public LiveData<List<MediaItem>> getMediaList(Pair<MediaItem, PositionHolder> visitor) {
        favoriteMediaObserver = new InvalidationTracker.Observer(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void onInvalidated(Set<String> set) {
                loadFavoriteMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().getInvalidationTracker().addWeakObserver(favoriteMediaObserver);
        loadFavoriteMedia(visitor);
        return favoriteMedia;
    }

    /**
     * Returns the recycled-item list from loadRecentMedia and reloads it on table changes.
     */
    public LiveData<List<MediaItem>> getRecycleBinItems(Pair<MediaItem, PositionHolder> visitor) {
        recentMediaObserver = new InvalidationTracker.Observer(new String[]{"ImageItem", "VideoItem"}) {
            @Override
            public void onInvalidated(Set<String> tables) {
                loadRecentMedia(null);
            }
        };
        MediaDatabase.getInstance().getDatabase().getInvalidationTracker().addWeakObserver(recentMediaObserver);
        loadRecentMedia(visitor);
        return recentMedia;
    }
}
