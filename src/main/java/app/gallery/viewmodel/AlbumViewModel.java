package app.gallery.viewmodel;

import a.h.k.d_2;
import a.q.f_2;
import a.q.k;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.t;

import app.gallery.data.AlbumMediaSources;
import app.gallery.data.AlbumSources;
import app.gallery.data.FolderSources;
import app.gallery.data.MediaSources;
import app.gallery.data.PositionHolder;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseAlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import d.a.q.e_2;

public class AlbumViewModel extends AndroidViewModel {

    /**
     * Built once in the constructor and shared by every source this class creates, so changing any
     * value here alters album, media and folder loads alike. All three sizes are set to the same
     * 100000 and the flag to false.
     */
    private f_2.f_3 pagingConfig;

    public AlbumViewModel(Application application) {
        super(application);
        f_2.f_3.a_2 configBuilder = new f_2.f_3.a_2();
        configBuilder.b(100000);
        configBuilder.c(100000);
        configBuilder.a(100000);
        configBuilder.a(false);
        pagingConfig = configBuilder.a();
    }

    /**
     * Each call builds a new factory and stream, and nothing is cached between calls, so repeated
     * calls give independent streams.
     */
    public d.a.c_2<f_2<AlbumItem>> loadAlbums(int albumType) {
        return new k<>(new AlbumSources.AlbumPageFactory(albumType), pagingConfig)
                .a(d.a.a_2.LATEST);
    }

    public d.a.c_2<f_2<MediaItem>> loadMediaPage(int mediaType, int sortOption) {
        k<Integer, MediaItem> config = new k<>(new MediaSources.MediaPageFactory(sortOption), pagingConfig);
        // The media type is set on the builder before the stream is built from it.
        config.a(mediaType);
        return config.a(d.a.a_2.LATEST);
    }

    public d.a.c_2<f_2<MediaItem>> loadAlbumMedia(int sortOption, AlbumItem album) {
        // The mapping returns each item unchanged, so the list holds the factory's own items.
        return new k<>(new AlbumMediaSources.AlbumMediaPageFactory(album, sortOption).a(new a.b.a.c.a_2<MediaItem, MediaItem>() {
            @Override
            public MediaItem a(MediaItem item) {
                return item;
            }
        }), pagingConfig)
                .a(d.a.a_2.LATEST);
    }

    /**
     * Same as loadAlbumMedia, except the visitor is also handed to the factory.
     */
    public d.a.c_2<f_2<MediaItem>> loadAlbumMediaAt(int sortOption, AlbumItem album, d_2<MediaItem, PositionHolder> visitor) {
        return new k<>(new AlbumMediaSources.AlbumMediaPageFactory(album, sortOption, visitor).a(new a.b.a.c.a_2<MediaItem, MediaItem>() {
            @Override
            public MediaItem a(MediaItem item) {
                return item;
            }
        }), pagingConfig)
                .a(d.a.a_2.LATEST);
    }

    public d.a.c_2<f_2<MediaItem>> loadMediaPageAt(d_2<MediaItem, PositionHolder> visitor, int mediaType, int sortOption) {
        // Same as loadMediaPage, except the visitor is also handed to the factory.
        k<Integer, MediaItem> config = new k<>(new MediaSources.MediaPageFactory(visitor, sortOption), pagingConfig);
        config.a(mediaType);
        return config.a(d.a.a_2.LATEST);

    }

    public LiveData<f_2<AlbumItem>> observeAlbums(int albumType) {
        // Returned at once. It only gets a value when the stream delivers a list through the
        // callback below.
        final t<f_2<AlbumItem>> result = new t<>();
        new k<>(new AlbumSources.AlbumPageFactory(albumType), pagingConfig)
                .a(d.a.a_2.LATEST)
                .a(new e_2<f_2<AlbumItem>>() {
                    @Override
                    public void a(f_2<AlbumItem> pagedList) {
                        result.b(pagedList);
                    }
                });
        return result;
    }

    public LiveData<f_2<MediaItem>> observeMediaPage(int mediaType, int sortOption) {
        final t<f_2<MediaItem>> result = new t<>();
        k<Integer, MediaItem> config = new k<>(new MediaSources.MediaPageFactory(sortOption), pagingConfig);
        config.a(mediaType);
        config.a(d.a.a_2.LATEST)
                .a(new e_2<f_2<MediaItem>>() {
                    @Override
                    public void a(f_2<MediaItem> pagedList) {
                        result.b(pagedList);
                    }
                });
        return result;
    }

    public LiveData<f_2<BaseAlbumItem>> observeFolders() {
        final t<f_2<BaseAlbumItem>> result = new t<>();
        k<Integer, BaseAlbumItem> config = new k<>(new FolderSources.FolderPageFactory<BaseAlbumItem>(), pagingConfig);
        // Folders use a fixed key of 0 instead of a caller-supplied type.
        config.a(0);
        config.a(d.a.a_2.LATEST)
                .a(new e_2<f_2<BaseAlbumItem>>() {
                    @Override
                    public void a(f_2<BaseAlbumItem> pagedList) {
                        result.b(pagedList);
                    }
                });
        return result;
    }
}
