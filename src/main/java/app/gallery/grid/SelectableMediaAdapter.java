/*
 * Grid adapter for media items that sizes its columns to the screen width, picks image or video
 * cells by type and shows a selection mask. It keeps its own selection list and mode flag,
 * searched in descending compareTo order; the paged list given to setItems must be in that order
 * for the position lookups. Taps are debounced. In selection mode a tap on an already selected
 * item goes to the OnMediaSelectListener, while other taps and all long presses go to the listener
 * inherited from the base class.
 */
package app.gallery.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.paging.PagedList;

import app.gallery.R;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectableMediaAdapter extends SelectableMediaGridAdapter<MediaItem> {
    private int itemWidth;// 每个格子的宽度
    private int spanCount;// 总列数
    private LayoutInflater inflater;

    private OnMediaSelectListener itemClickListener;

    private boolean selectionMode = false;
    private List<MediaItem> selectedItems;
    private PagedList<MediaItem> liveItems;

    public SelectableMediaAdapter(Context context, androidx.recyclerview.widget.DiffUtil.ItemCallback<MediaItem> diffCallback) {
        super(context, diffCallback);
        inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<>();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int maxItemWidth = this.context.getResources()
                .getDimensionPixelSize(R.dimen.cgallery_maxGridViewItemSize);
        // Picks the smallest column count whose cell fits the maximum size: with width 1080 and
        // max 400 the widths tried are 1080, 540, then 360, giving three columns. If nothing fits
        // by 19 columns, the loop ends there.
        for (int i = 1; i < 20; i++) {
            spanCount = i;
            itemWidth = width / spanCount;
            if (itemWidth <= maxItemWidth) {
                break;
            }
        }
    }

    /**
     * Time of the previous tap attempt, accepted or not; starting at 0 lets the first tap pass.
     */
    private long lastClickTime = 0;

    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // abs treats a clock set backwards like a forward gap. The time is recorded before the
        // check, so taps less than 500 ms apart keep being rejected, not just the one after an
        // accepted tap.
        long elapsedTime = Math.abs(currentTime - lastClickTime);
        lastClickTime = currentTime;
        if (elapsedTime <= 500) {
            return false;
        }
        return true;
    }

    @Override
    protected int getItemWidth() {
        return itemWidth;
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null) {
            MediaItem item = getItem(position);
            // In selection mode an already selected item goes to the select listener instead;
            // unselected items, or a missing select listener, fall through to onViewClick.
            if (selectionMode) {
                int index = Collections.binarySearch(selectedItems, item, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return o2.compareTo(o1);
                    }
                });
                boolean selected = index >= 0;

                if (selected && null != itemClickListener) {
                    itemClickListener.onMediaSelected(item);
                    return;
                }
            }
            listener.onViewClick(view, item);
        }
    }

    public void setItemClickListener(OnMediaSelectListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    protected void onItemLongClick(int position) {
        if (listener != null) {
            MediaItem item = getItem(position);
            listener.onItemLongClick(item, position);
        }
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaItem item = getItem(position);
        holder.bindItem(item);
        // The mask follows this adapter's selection only in selection mode; otherwise it keeps
        // whatever state it already had.
        if (selectionMode) {
            int index = Collections.binarySearch(selectedItems, item, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem o1, MediaItem o2) {
                    return o2.compareTo(o1);
                }
            });
            boolean selected = index >= 0;
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types match getItemViewType: 0 for images and 1 for videos. Any other value gives
        // null.
        if (viewType == 0) {
            return createImageViewHolder(inflater, parent);
        } else if (viewType == 1) {
            return createVideoViewHolder(inflater, parent);
        } else {
            return null;
        }
    }

    public void setItems(PagedList<MediaItem> liveItems) {
        // The same paged list is kept here for the binary searches in the two selection methods
        // below.
        super.setItemList(liveItems);
        this.liveItems = liveItems;
    }

    public void isSelected(MediaItem item) {
        // Finds the item's row in the paged list; a miss means it is not listed and nothing
        // changes.
        int position = Collections.binarySearch(this.liveItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        });

        if (position < 0) {
            return;
        }

        int index = Collections.binarySearch(this.selectedItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        });

        // Adds the item at its insertion point only if it is absent, then redraws that row.
        if (index < 0) {
            this.selectedItems.add(Math.abs(index) - 1, item);
            notifyItemChanged(position);
        }
    }

    public void findSelectedIndex(MediaItem item) {
        int position = Collections.binarySearch(this.liveItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        });

        if (position < 0) {
            return;
        }

        int index = Collections.binarySearch(this.selectedItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        });

        // Removes the item only if it is selected, then redraws that row.
        if (index >= 0) {
            this.selectedItems.remove(index);
            notifyItemChanged(position);
        }
    }

    public void setSelectionMode(boolean mode) {
        // Only stores the flag; rows show the change when they are next bound.
        selectionMode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        MediaItem item = getItem(position);
        if (item instanceof VideoItem) {
            return 1;
        }
        return 0;
    }

    public void notifySelectionChanged() {
        // Empties the selection and redraws every row.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSpanCount() {
        return spanCount;
    }

    public interface OnMediaSelectListener {
        void onMediaSelected(MediaItem item);
    }
}
