/*
 * Pages the album list. Each create() builds a source that reads AlbumManager.getAlbums() under
 * the module's monitor on its first load, filters the albums by type, and is invalidated when the
 * module changes.
 */
package app.gallery.data;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import app.gallery.media.AlbumManager;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;

import java.util.ArrayList;
import java.util.List;

import media.sync.DataRepository;

/**
 * The gallery's albums (AlbumManager), the camera's first: all of them, or those holding photos
 * (album type 1) or videos (2).
 */
public class AlbumSources extends ModuleSource<AlbumItem> {
    private final int albumType;

    AlbumSources(int albumType) {
        super(DataRepository.getInstance().getModule(AlbumManager.class));
        this.albumType = albumType;
    }

    @Override
    protected List<AlbumItem> loadItems() {
        List<AlbumItem> albums = new ArrayList<>();
        for (AlbumItem album : ((AlbumManager) module).getAlbums()) {
            // Type 1 needs a nonzero primary count and type 2 a nonzero secondary count; any other
            // type, e.g. 0, keeps every album.
            if (albumType == 1 ? album.getPrimaryCount() > 0 : albumType != 2 || album.getSecondaryCount() > 0) {
                // The page gets album.clone(), not the module's own object.
                albums.add(album.clone());
            }
        }
        return albums;
    }

    public static class AlbumPageFactory extends DataSource.Factory<Integer, AlbumItem> {
        private final int albumType;

        public AlbumPageFactory(int albumType) {
            this.albumType = albumType;
        }

        @NonNull
        @Override
        public DataSource<Integer, AlbumItem> create() {
            return new AlbumSources(albumType);
        }
    }
}
