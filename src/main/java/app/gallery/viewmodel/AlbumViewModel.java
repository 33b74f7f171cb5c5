/*
 * Builds paged lists of albums, media items and folders for the gallery screens and hands them to
 * callers either as RxJava Flowables or as LiveData. Every builder shares the one PagedList.Config
 * made in the constructor. The Flowable methods do not subscribe: the caller's subscription starts
 * the paging, and the caller must dispose it. The LiveData methods subscribe at once and put each
 * subscription in a CompositeDisposable. That container is cleared in onCleared, so no list is
 * pushed after the view model is discarded.
 */
package app.gallery.viewmodel;

import androidx.core.util.Pair;
import androidx.paging.PagedList;
import androidx.paging.RxPagedListBuilder;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.gallery.data.AlbumMediaSources;
import app.gallery.data.AlbumSources;
import app.gallery.data.FolderSources;
import app.gallery.data.MediaSources;
import app.gallery.data.PositionHolder;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class AlbumViewModel extends AndroidViewModel {

    /**
     * Page size, prefetch distance and initial load hint are all 100000, and placeholders are off.
     * As a result, a source with up to 100000 rows is requested in one initial load. The list then
     * holds only real items, with no null slots for unloaded positions.
     */
    private PagedList.Config pagingConfig;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public AlbumViewModel(Application application) {
        super(application);
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setPageSize(100000);
        configBuilder.setPrefetchDistance(100000);
        configBuilder.setInitialLoadSizeHint(100000);
        configBuilder.setEnablePlaceholders(false);
        pagingConfig = configBuilder.build();
    }

    /**
     * Returns a cold Flowable, so each subscriber gets its own PagedList chain.
     * BackpressureStrategy.LATEST keeps only the newest list when the subscriber is slower than
     * the invalidations that rebuild it.
     */
    public Flowable<PagedList<AlbumItem>> loadAlbums(int albumType) {
        return new RxPagedListBuilder<>(new AlbumSources.AlbumPageFactory(albumType), pagingConfig)
                .buildFlowable(BackpressureStrategy.LATEST);
    }

    public Flowable<PagedList<MediaItem>> loadMediaPage(int mediaType, int sortOption) {
        RxPagedListBuilder<Integer, MediaItem> config = new RxPagedListBuilder<>(new MediaSources.MediaPageFactory(sortOption), pagingConfig);
        // The media type travels as the initial load key, so the data source gets it in its first
        // load rather than through the factory constructor.
        config.setInitialLoadKey(mediaType);
        return config.buildFlowable(BackpressureStrategy.LATEST);
    }

    public Flowable<PagedList<MediaItem>> loadAlbumMedia(int sortOption, AlbumItem album) {
        // The identity map keeps every item as it is and returns a DataSource.Factory whose value
        // type is MediaItem, which is the type the builder and the returned PagedList declare.
        return new RxPagedListBuilder<>(new AlbumMediaSources.AlbumMediaPageFactory(album, sortOption).map(new androidx.arch.core.util.Function<MediaItem, MediaItem>() {
            @Override
            public MediaItem apply(MediaItem item) {
                return item;
            }
        }), pagingConfig)
                .buildFlowable(BackpressureStrategy.LATEST);
    }

    public Flowable<PagedList<MediaItem>> loadAlbumMediaAt(int sortOption, AlbumItem album, Pair<MediaItem, PositionHolder> visitor) {
        return new RxPagedListBuilder<>(new AlbumMediaSources.AlbumMediaPageFactory(album, sortOption, visitor).map(new androidx.arch.core.util.Function<MediaItem, MediaItem>() {
            @Override
            public MediaItem apply(MediaItem item) {
                return item;
            }
        }), pagingConfig)
                .buildFlowable(BackpressureStrategy.LATEST);
    }

    public Flowable<PagedList<MediaItem>> loadMediaPageAt(Pair<MediaItem, PositionHolder> visitor, int mediaType, int sortOption) {
        // Same as loadMediaPage, except that the visitor pair is also given to the factory.
        RxPagedListBuilder<Integer, MediaItem> config = new RxPagedListBuilder<>(new MediaSources.MediaPageFactory(visitor, sortOption), pagingConfig);
        config.setInitialLoadKey(mediaType);
        return config.buildFlowable(BackpressureStrategy.LATEST);

    }

    public LiveData<PagedList<AlbumItem>> observeAlbums(int albumType) {
        final MutableLiveData<PagedList<AlbumItem>> result = new MutableLiveData<>();
        // The subscription is held in disposables. A paging Flowable keeps emitting a new list
        // after each invalidation, so without this it would outlive the view model.
        disposables.add(new RxPagedListBuilder<>(new AlbumSources.AlbumPageFactory(albumType), pagingConfig)
                .buildFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<PagedList<AlbumItem>>() {
                    @Override
                    public void accept(PagedList<AlbumItem> pagedList) {
                        result.setValue(pagedList);
                    }
                }));
        return result;
    }

    public LiveData<PagedList<MediaItem>> getMediaItems(int mediaType, int sortOption) {
        final MutableLiveData<PagedList<MediaItem>> result = new MutableLiveData<>();
        RxPagedListBuilder<Integer, MediaItem> config = new RxPagedListBuilder<>(new MediaSources.MediaPageFactory(sortOption), pagingConfig);
        config.setInitialLoadKey(mediaType);
        disposables.add(config.buildFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<PagedList<MediaItem>>() {
                    @Override
                    public void accept(PagedList<MediaItem> pagedList) {
                        result.setValue(pagedList);
                    }
                }));
        return result;
    }

    public LiveData<PagedList<BaseItem>> observeFolders() {
        final MutableLiveData<PagedList<BaseItem>> result = new MutableLiveData<>();
        RxPagedListBuilder<Integer, BaseItem> config = new RxPagedListBuilder<>(new FolderSources.FolderPageFactory<BaseItem>(), pagingConfig);
        // Folders start from key 0, because no type filter is passed to this factory.
        config.setInitialLoadKey(0);
        disposables.add(config.buildFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<PagedList<BaseItem>>() {
                    @Override
                    public void accept(PagedList<BaseItem> pagedList) {
                        result.setValue(pagedList);
                    }
                }));
        return result;
    }

    @Override
    protected void onCleared() {
        // Disposes every subscription made by the LiveData methods before the superclass cleanup
        // runs. The Flowables returned to callers are not in this container.
        disposables.clear();
        super.onCleared();
    }
}
