/*
 * Grid of media thumbnails where each accepted tap picks the tapped item, up to nine picks in
 * total, and each cell shows a count badge. Picks are kept in a multimap keyed by item id, so the
 * same item can be picked more than once and its badge shows how many times. Items given to
 * setPendingItems become picks on the next setItemList, selectItem takes one pick back and
 * notifySelectionChanged clears them all. Column count and cell width come from the screen width,
 * as in MediaGridAdapter.
 */
package app.gallery.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import app.gallery.R;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ThumbnailGridAdapter extends SelectableMediaGridAdapter<MediaItem> {
    private LayoutInflater inflater;
    private int itemWidth;
    private int columnCount;
    // picked items grouped by item id
    private ArrayListValuedHashMap<Integer, MediaItem> itemsByKey;
    private PagedList<MediaItem> itemList;
    private List<MediaItem> pendingItems;
    private int clickCount;
    private long lastClickTime = 0L;

    public ThumbnailGridAdapter(Context context, DiffUtil.ItemCallback<MediaItem> diff) {
        super(context, diff);
        this.clickCount = 0;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int maxSize = this.context.getResources().getDimensionPixelSize(R.dimen.cgallery_maxGridViewItemSize);
        int column = 1;

        // Tries 1 to 19 columns and stops at the first whose cell width is at most maxSize. The
        // multimap is created at the single exit, which is reached whether or not a fit was found.
        while(true) {
            if (column < 20) {
                this.columnCount = column;
                this.itemWidth = width / this.columnCount;
                if (this.itemWidth > maxSize) {
                    ++column;
                    continue;
                }
            }
            this.itemsByKey = new ArrayListValuedHashMap<>();
            return;
        }
    }



    // ignores clicks that follow the previous one within 500 ms
    private boolean isClickAllowed(){
        long currentTime = System.currentTimeMillis();
        long diffTime = Math.abs(currentTime - this.lastClickTime);
        // The time is stored even for rejected taps, so a burst keeps being refused: after an
        // accepted tap at 0 ms, taps at 300 and 700 ms are both refused because each gap is under
        // 500.
        this.lastClickTime = currentTime;
        return diffTime > 500L;
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (isClickAllowed()) {
            if (this.listener != null) {
                // at most nine items can be picked
                if (this.clickCount < 9) {
                    // Each accepted tap adds one more pick under the item's id, redraws that cell
                    // for its badge and counts toward the limit; taps past nine are ignored and
                    // the listener is not called.
                    MediaItem item = this.getItem(position);
                    this.listener.onViewClick(view, item);
                    this.itemsByKey.put(item.getId(), item);
                    this.notifyItemChanged(position);
                    ++this.clickCount;
                }
            }
        }
    }

    @Override
    protected void onItemLongClick(int position) {
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? this.createImageViewHolder(this.inflater, parent) : (viewType == 1 ? this.createVideoViewHolder(this.inflater, parent) : null);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaItem item = (MediaItem)this.getItem(position);
        holder.bindItem(item);
        // The badge shows how many picks share this item's id; cells with none hide it with GONE.
        List<MediaItem> itemList = this.itemsByKey.get(item.getId());
        if (itemList != null && itemList.size() != 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(String.valueOf(itemList.size()));
        } else {
            holder.countView.setVisibility(View.GONE);
        }

    }

    public void setPendingItems(List<MediaItem> pendingItems) {
        this.pendingItems = pendingItems;
    }

    @Override
    public void setItemList(PagedList<MediaItem> list) {
        super.setItemList(list);
        this.itemList = list;
        if (this.pendingItems != null && this.pendingItems.size() != 0) {
            Iterator<MediaItem> iterator = this.pendingItems.iterator();

            while(iterator.hasNext()) {
                MediaItem item = iterator.next();
                // Binary search needs itemList sorted in descending compareTo order, and the
                // comparator returns -1 when either side is null. Restored picks do not change
                // clickCount, which the host sets through setClickCount.
                int index = Collections.binarySearch(this.itemList, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o1 != null && o2 != null ? o2.compareTo(o1) : -1;
                    }
                });
                if (index >= 0) {
                    this.itemsByKey.put(item.getId(), item);
                }
            }
            // Earlier picks count once; a refreshed list must not add them again.
            this.pendingItems = null;

        }
    }

    /**
     * Takes back one pick: if the item's id has any picks, the first entry is removed, its cell
     * redrawn and clickCount lowered by one. The row is found by the same descending binary
     * search, so an item that is not in the loaded list is left alone.
     */
    public void selectItem(MediaItem item) {
        int index = Collections.binarySearch(this.itemList, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o1 != null && o2 != null ? o2.compareTo(o1) : -1;
            }
        });
        if (index >= 0) {
            List<MediaItem> itemList = this.itemsByKey.get(item.getId());
            if (itemList != null && itemList.size() != 0) {
                itemList.remove(0);
                this.notifyItemChanged(index);
                --this.clickCount;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        MediaItem item = (MediaItem)this.getItem(position);
        return item instanceof VideoItem ? 1 : 0;
    }

    @Override
    protected int getItemWidth() {
        return this.itemWidth;
    }

    /**
     * Drops every pick, resets the count to zero and redraws the whole grid.
     */
    public void notifySelectionChanged() {
        this.clickCount = 0;
        this.itemsByKey.clear();
        super.notifyDataSetChanged();
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }
}
