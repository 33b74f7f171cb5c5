/*
 * Pages the media of one album for the paging library. The factory makes a fresh source on each
 * create(), and the source registers with the AlbumManager module. On its first load the source
 * filters the album's media by type and tells the optional visitor where its item sits in the
 * result. A change in the module invalidates the source, and the paging library then asks the
 * factory for a new one.
 */
package app.gallery.data;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.paging.DataSource;

import app.gallery.media.AlbumManager;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

import media.sync.DataRepository;

/**
 * The media of one album (AlbumManager), newest first: all of it, or its photos only (media type
 * 1) or its videos only (2).
 */
public class AlbumMediaSources extends ModuleSource<MediaItem> {
    private final AlbumItem album;
    private final int mediaType;
    private final Pair<MediaItem, PositionHolder> visitor;

    AlbumMediaSources(AlbumItem album, int mediaType, Pair<MediaItem, PositionHolder> visitor) {
        super(DataRepository.getInstance().getModule(AlbumManager.class));
        this.album = album;
        this.mediaType = mediaType;
        this.visitor = visitor;
    }

    @Override
    protected List<MediaItem> loadItems() {
        List<MediaItem> items = new ArrayList<>();
        // A null list from the module counts as an empty album.
        List<MediaItem> albumMedia = ((AlbumManager) module).getMediaInAlbum(album);
        if (albumMedia != null) {
            for (MediaItem item : albumMedia) {
                // Type 1 keeps only ImageItem and type 2 only VideoItem; any other value, e.g. 0,
                // keeps every item, since mediaType != 2 is then true.
                if (mediaType == 1 ? item instanceof ImageItem : mediaType != 2 || item instanceof VideoItem) {
                    items.add(item);
                }
            }
        }
        // Located after filtering, so the position is within the shown list; filtering only drops
        // items, which keeps the order that the binary search in locate relies on.
        locate(items, visitor);
        return items;
    }

    public static class AlbumMediaPageFactory extends DataSource.Factory<Integer, MediaItem> {
        private final AlbumItem album;
        private final int mediaType;
        private final Pair<MediaItem, PositionHolder> visitor;

        public AlbumMediaPageFactory(AlbumItem album, int mediaType) {
            this(album, mediaType, null);
        }

        public AlbumMediaPageFactory(AlbumItem album, int mediaType, Pair<MediaItem, PositionHolder> visitor) {
            this.album = album;
            this.mediaType = mediaType;
            this.visitor = visitor;
        }

        @NonNull
        @Override
        public DataSource<Integer, MediaItem> create() {
            return new AlbumMediaSources(album, mediaType, visitor);
        }
    }
}
