/*
 * Lays out a timeline grid in which group rows, drawn as full-width date headers, sit between
 * square image and video cells. The constructor picks the column count and cell width from the
 * screen width. getItemViewType maps each row to a type code that onCreateViewHolder and the span
 * lookup both read, and the sticky-header methods reuse the group-row layout for the pinned
 * header. Clicks on any row go to the action listener, while long presses reach it only for media
 * rows.
 */
package app.gallery.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DimenRes;
import app.gallery.IdRes;
import app.gallery.LayoutRes;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.TimeLineGroupItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.StickyHeaderAdapter;

public class TimelineGridAdapter extends SelectableMediaGridAdapter<BaseItem> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private int itemWidth;
    private int spanCount;
    private int screenWidth;


    public TimelineGridAdapter(Context context, androidx.recyclerview.widget.DiffUtil.ItemCallback<BaseItem> diffCallback) {
        super(context, diffCallback);
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int maxGridViewItemSize = context.getResources().getDimensionPixelSize(DimenRes.cgallery_maxGridViewItemSize);
        // 取最少的列数，使每格宽度不超过最大尺寸
        for (int i = 1; i < 20; i++) {
            spanCount = i;
            itemWidth = screenWidth / spanCount;
            if (itemWidth <= maxGridViewItemSize) {
                break;
            }
        }
    }

    /**
     * Group-row holder; the same layout serves both list rows and the sticky header.
     */
    private MediaViewHolder<BaseItem> createTimelineViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = this.inflater.inflate(LayoutRes.cgallery_title_grid_tiem, parent, false);
        return new TimelineViewHolder(itemView);
    }


    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return createTimelineViewHolder(inflater, parent);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Sends the item at position whatever its type, group rows included.
        BaseItem item = getItem(position);
        if (listener != null) {
            listener.onViewClick(view, item);
        }
    }

    @Override
    protected void onItemLongClick(int position) {
        BaseItem item = getItem(position);
        if (listener != null && item instanceof MediaItem) {
            listener.onItemLongClick((MediaItem) item, position);
        }
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds only group and media rows; any other item leaves the header as it was.
        BaseItem item = getItem(position);
        if (item instanceof TimeLineGroupItem || item instanceof MediaItem) {
            ((MediaViewHolder) holder).bindItem(item);
        }
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        BaseItem item = getItem(position);
        // Null placeholders from the paged list are left unbound.
        if (item != null) {
            holder.bindItem(item);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        BaseItem item = getItem(itemPosition);
        if (item instanceof TimeLineGroupItem) {
            return true;
        }
        return false;
    }


    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type codes must match getItemViewType(): 0 is image, 1 is video, 2 is group row. Any
        // other code gets null.
        if (viewType == 0) {
            return createImageViewHolder(inflater, parent);
        } else if (viewType == 1) {
            return createVideoViewHolder(inflater, parent);
        } else if (viewType == 2) {
            return createTimelineViewHolder(inflater, parent);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a group nor a video, null placeholders included, gets the image
        // type 0.
        BaseItem item = getItem(position);
        if (item instanceof TimeLineGroupItem) {
            return 2;
        }
        if (item instanceof VideoItem) {
            return 1;
        }
        return 0;
    }

    private class TimelineViewHolder extends MediaViewHolder<BaseItem> {
        private final TextView timeText;

        TimelineViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(IdRes.cgallery_timeline);
            TextView locatText = itemView.findViewById(IdRes.cgallery_location);
        }

        @Override
        public View getThumbView() {
            return null;
        }

        @Override
        void bindItem(BaseItem group) {

            // Stores the row and shows its day text on every bind.
            setItem(group);
            timeText.setText(group.getDay());
        }
    }

    @Override
    protected int getItemWidth() {
        return itemWidth;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // Returns a new lookup on each call; pair it with a GridLayoutManager built with
        // getSpanCount() so header rows fill the width.
        return new TimelineSpanSizeLookup();
    }

    class TimelineSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            // Group rows take all spanCount columns so each date starts its own line; image and
            // video cells take one; any other type code gives 0.
            int itemViewType = TimelineGridAdapter.this.getItemViewType(position);
            if (2 == itemViewType) {
                return spanCount;
            } else if (0 == itemViewType || 1 == itemViewType) {
                return 1;
            }
            return 0;
        }
    }
}
