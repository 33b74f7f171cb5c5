/*
 * Grid adapter for media items that picks its column count from the screen width and passes taps
 * and long presses, with the item, to actionListener. View type 1 is used for VideoItem and 0 for
 * everything else, each built by the base class's holder factories.
 */
package app.gallery.grid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import app.gallery.R;

public class MediaGridAdapter<T extends MediaItem> extends BaseMediaGridAdapter<T> {
    private LayoutInflater inflater;
    private int itemWidth;
    private int columnCount;

    public MediaGridAdapter(Context context, DiffUtil.ItemCallback diff) {
        super(context, diff);
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;

        // The column count is the smallest count from 1 to 19 whose cell width fits maxSize.
        // Example: width 1080 and maxSize 400 try 1080, 540 and then 360, giving 3 columns of 360
        // px; if even 19 columns are too wide, the loop ends at 19.
        int maxSize = context.getResources().getDimensionPixelSize(R.dimen.cgallery_maxGridViewItemSize);
        int count = 1;
        for (; count < 20; count++) {
            columnCount = count;
            itemWidth = widthPixels / columnCount;
            if (itemWidth <= maxSize) {
                break;
            }
        }
    }

    @Override
    protected void onItemClick(View v, int position) {
        // Taps are dropped while no actionListener is set.
        if (actionListener != null) {
            T item = getItem(position);
            actionListener.onViewClick(v, item);
        }
    }

    @Override
    protected void onItemLongClick(int position) {
        if (actionListener != null) {
            T item = getItem(position);
            actionListener.onItemLongClick(item, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        T item = getItem(position);
        holder.bindItem(item);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return createImageViewHolder(inflater, parent);
        } else if (viewType == 1) {
            return createVideoViewHolder(inflater, parent);
        }
        // Only reached for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item instanceof VideoItem ? 1 : 0;
    }

    @Override
    protected int getItemSize() {
        return itemWidth;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
