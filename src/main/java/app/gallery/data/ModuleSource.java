package app.gallery.data;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.paging.PositionalDataSource;

import app.gallery.media.ClassifierBase;
import app.gallery.media.Observable;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One page source over the lists of a DataRepository module: it copies them on its first load, and
 * is invalidated, so that the paging library takes a new one, when the module changes.
 */
abstract class ModuleSource<T> extends PositionalDataSource<T> implements Observable.Listener {
    protected final ClassifierBase module;
    private List<T> items = Collections.emptyList();

    ModuleSource(ClassifierBase module) {
        this.module = module;
        module.addListener(this);
    }

    /**
     * A copy of the items to show. It is taken while the module holds its own monitor, under which
     * a sync adds items.
     */
    protected abstract List<T> loadItems();

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<T> callback) {
        synchronized (module) {
            items = loadItems();
        }
        callback.onResult(items, 0, items.size());
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<T> callback) {
        int start = Math.min(params.startPosition, items.size());
        callback.onResult(items.subList(start, Math.min(items.size(), start + params.loadSize)));
    }

    @Override
    public void onChanged() {
        module.removeListener(this);
        invalidate();
    }

    /**
     * Hands the position of the visitor's item in the items (kept newest first) to its holder; 0
     * when the item is not there.
     */
    static void locate(List<? extends BaseItem> items, Pair<MediaItem, PositionHolder> visitor) {
        if (visitor != null) {
            int position = Collections.binarySearch(items, visitor.first, new Comparator<BaseItem>() {
                @Override
                public int compare(BaseItem o1, BaseItem o2) {
                    return o2.compareTo(o1);
                }
            });
            visitor.second.setPosition(Math.max(position, 0));
        }
    }
}
