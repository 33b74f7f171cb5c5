/*
 * Pages the flat media list from MediaListCache. A factory makes one source per create(), and each
 * source copies the chosen list on its first load and reports the position of the visitor's item.
 */
package app.gallery.data;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.paging.DataSource;

import app.gallery.media.MediaListCache;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

import media.sync.DataRepository;

/**
 * The gallery's flat list of media (MediaListCache), newest first: all of it, or the photos only
 * (media type 1) or the videos only (2).
 */
public class MediaSources extends ModuleSource<MediaItem> {
    private final int mediaType;
    private final Pair<MediaItem, PositionHolder> visitor;

    MediaSources(int mediaType, Pair<MediaItem, PositionHolder> visitor) {
        super(DataRepository.getInstance().getModule(MediaListCache.class));
        this.mediaType = mediaType;
        this.visitor = visitor;
    }

    @Override
    protected List<MediaItem> loadItems() {
        MediaListCache cache = (MediaListCache) module;
        // Type 1 takes getImages, type 2 getVideos and anything else getAllMedia. The chosen list
        // is copied into a new ArrayList, so later changes to the cache's list do not reach this
        // page.
        List<MediaItem> items = new ArrayList<>(mediaType == 1 ? cache.getImages()
                : mediaType == 2 ? cache.getVideos() : cache.getAllMedia());
        // locate's binary search needs the cache list in descending compareTo order.
        locate(items, visitor);
        return items;
    }

    public static class MediaPageFactory extends DataSource.Factory<Integer, MediaItem> {
        private final int mediaType;
        private final Pair<MediaItem, PositionHolder> visitor;

        public MediaPageFactory(int mediaType) {
            // The argument order here is visitor before type, the reverse of
            // AlbumMediaPageFactory.
            this(null, mediaType);
        }

        public MediaPageFactory(Pair<MediaItem, PositionHolder> visitor, int mediaType) {
            this.mediaType = mediaType;
            this.visitor = visitor;
        }

        @NonNull
        @Override
        public DataSource<Integer, MediaItem> create() {
            return new MediaSources(mediaType, visitor);
        }
    }
}
