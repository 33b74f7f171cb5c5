/*
 * Drives a paged grid of media rows that can switch into a multi-select mode, loads square
 * thumbnails through Glide and feeds Glide's list preloader with items and sizes. Selection lives
 * in one shared list, selectedItems, kept in the reverse of the items' compareTo order so binary
 * search both finds members and gives insertion points; taps, long presses, drag ranges, checkbox
 * changes and selectItemAt all edit it this way. After each edit the count listener hears the new
 * size and the touched rows are rebound, and each holder's bindItem reads the same list to draw
 * its checkbox and mask. Subclasses supply view types, cell width and click handling.
 */
package app.gallery.grid;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DrawableRes;
import app.gallery.IdRes;
import app.gallery.LayoutRes;
import app.gallery.listener.CountListener;
import app.gallery.listener.DataChangeListener;
import app.gallery.listener.SelectionListener;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.GroupItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SelectableMediaGridAdapter<T extends BaseItem> extends PagedListAdapter<T, SelectableMediaGridAdapter.MediaViewHolder>
        implements com.bumptech.glide.ListPreloader.PreloadSizeProvider<T>, com.bumptech.glide.ListPreloader.PreloadModelProvider<T>, SelectionListener,
        SelectionTouchListener.OnDragSelectListener {

    /**
     * True while the grid is in multi-select mode; bindItem shows checkboxes only then, and
     * onClick toggles selection instead of passing the tap on.
     */
    private boolean selectionMode = false;
    /**
     * Receives clicks and long presses from subclasses; it may be null, so callers check it before
     * use.
     */
    OnMediaActionListener listener;
    private DataChangeListener dataListener;
    private CountListener countListener;
    /**
     * Selected media, ordered by o2.compareTo(o1) so every binary search in this class stays
     * valid; inserts must go at the insertion point that search returns, or later lookups can miss
     * items.
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList<>();
    /**
     * Carries the list built in setDataListener to listObserver; postValue delivers it on the main
     * thread.
     */
    private MutableLiveData<List<MediaItem>> liveItems = new MutableLiveData<>();
    /**
     * Tells the data listener first and then rebinds every row, so checkboxes and masks redraw
     * from the new selection. It relies on dataListener being set, which setDataListener does
     * before it starts observing.
     */
    private Observer<List<MediaItem>> listObserver = new Observer<List<MediaItem>>() {
        @Override
        public void onChanged(List<MediaItem> mediaItems) {
            dataListener.onDataChanged();

            notifyDataSetChanged();
        }
    };
    Context context;

    protected SelectableMediaGridAdapter(Context context, androidx.recyclerview.widget.DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
        // Keeps the application context rather than the one passed in, so the adapter and its
        // Glide requests are tied to the application's lifetime, not to a screen's.
        this.context = context.getApplicationContext();
        // Shared options for bind and preload requests: center crop, one drawable shown while
        // loading and another on failure.
        requestOptions = com.bumptech.glide.request.RequestOptions.centerCropTransform().error(DrawableRes.icon_photo6).placeholder(DrawableRes.icon_photo2);
        // Base request builder; holders clone it before calling load so one row's model never
        // changes the shared builder.
        requestManager = com.bumptech.glide.Glide.with(this.context).asDrawable().apply(requestOptions);
        // Stable ids come from getItemId, which uses media and group ids.
        setHasStableIds(true);
    }

    com.bumptech.glide.request.RequestOptions requestOptions;
    com.bumptech.glide.RequestBuilder<Drawable> requestManager;

    /**
     * Base holder for one grid cell; it registers for click and long press on the whole cell and
     * remembers the item it last bound so bindItem can skip reloading an equal item. V is the item
     * class a subclass binds.
     */
    public abstract class MediaViewHolder<V> extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private V item;
        public View maskView;
        public TextView countView;

        MediaViewHolder(View itemView) {
            super(itemView);
            // Looked up here for every subclass; findViewById gives null when the inflated layout
            // has no such view.
            maskView = itemView.findViewById(IdRes.cgallery_mask);
            countView = itemView.findViewById(IdRes.cgallery_grid_picker_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        abstract void bindItem(V item);

        void setItem(V item) {
            this.item = item;
        }

        V getItem() {
            return item;
        }

        @Override
        public void onClick(View v) {
            // Bail out on NO_POSITION, so a tap on a row without a position does not index into the
            // list.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            // Reads the row through the outer adapter, since the holder's own getItem returns the
            // last bound item rather than the one at pos.
            T t = SelectableMediaGridAdapter.this.getItem(pos);

            // 当前在CAB状态下，点击的时间为选择状态事件
            if (isSelectionMode() && t instanceof MediaItem) {
                MediaItem item = (MediaItem) t;
                int i = findSelectedIndex(item);
                boolean isSelected = i >= 0;
                if (isSelected) {
                    selectedItems.remove(i);
                } else {
                    // A miss returns -(insertionPoint) - 1, so Math.abs(i) - 1 recovers the
                    // insertion point: i = -3 gives index 2, which keeps selectedItems sorted.
                    int j = Math.abs(i) - 1;
                    selectedItems.add(j, item);
                }
                // Count listener first, then only this row is rebound to update its checkbox and
                // mask.
                notifySelectionChanged();
                SelectableMediaGridAdapter.this.notifyItemChanged(pos);
            } else {
                // Outside selection mode, or for rows that are not media such as group headers,
                // the tap goes to the subclass together with the thumbnail view.
                SelectableMediaGridAdapter.this.onItemClick(getThumbView(), pos);
            }
        }

        public abstract View getThumbView();

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }

            T t = SelectableMediaGridAdapter.this.getItem(pos);
            //不在CAB状态下，长按时选中当前的item
            if (!isSelectionMode()) {
                if (t instanceof MediaItem) {
                    MediaItem item = (MediaItem) t;
                    int i = findSelectedIndex(item);
                    boolean isSelected = i >= 0;
                    if (!isSelected) {
                        int j = Math.abs(i) - 1;
                        selectedItems.add(j, item);
                        notifySelectionChanged();
                        SelectableMediaGridAdapter.this.notifyItemChanged(pos);
                    }
                }
            }
            // Called for every row with a position; returning true consumes the press so no click
            // follows it.
            onItemLongClick(pos);
            return true;
        }
    }

    /**
     * Membership check used when binding; it uses the same reverse ordering as findSelectedIndex,
     * so it agrees with the positions used when adding.
     */
    private boolean isSelected(MediaItem item) {
        return Collections.binarySearch(selectedItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        }) >= 0;
    }

    private int findSelectedIndex(MediaItem item) {
        return Collections.binarySearch(selectedItems, item, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                // Returns -1 instead of calling compareTo on null, so the search never reports a
                // match for a null item.
                if (o1 == null || o2 == null) {
                    return -1;
                }
                return o2.compareTo(o1);
            }
        });
    }

    /**
     * Reports the selection size together with the value of getItemCount().
     */
    private void notifySelectionChanged() {
        if (countListener != null) {
            countListener.onCountChanged(selectedItems.size(), getItemCount());
        }
    }

    /**
     * Searches getCurrentList() with the same reverse ordering, so getCurrentList() must be sorted
     * that way for the result to hold. A negative result means the item is absent. When
     * getCurrentList() is null, 0 is returned.
     */
    public int indexOfItem(MediaItem item) {
        if (getCurrentList() != null) {
            return Collections.binarySearch(getCurrentList(), item, new Comparator<BaseItem>() {
                @Override
                public int compare(BaseItem o1, BaseItem o2) {
                    return o2.compareTo(o1);
                }
            });
        }
        return 0;
    }

    @Override
    public com.bumptech.glide.RequestBuilder<?> getPreloadRequestBuilder(T item) {
        // Rows that are not media return null, which the preloader treats as nothing to load.
        if (item instanceof MediaItem) {
            MediaItem data = (MediaItem) item;

            // Preloads the thumbnail when one exists, else the full file; this path does not try
            // the mini thumbnail or add a signature as bindItem does.
            String thumbnail = data.hasThumbnailPath() ? data.getThumbnailPath() : data.getPath();
            com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context)
                    .asDrawable().apply(requestOptions);
            request = request.load(thumbnail);
            return request;
        }
        return null;
    }

    @Override
    public void selectRange(int fromPosition, int toPosition, boolean isChecked) {
        if (isChecked) {
            for (int i = fromPosition; i <= toPosition; i++) {
                T item = getItem(i);
                if (item instanceof MediaItem) {
                    MediaItem mediaData = (MediaItem) item;
                    int j = findSelectedIndex(mediaData);
                    boolean isSelected = j >= 0;
                    if (!isSelected) {
                        selectedItems.add(Math.abs(j) - 1, mediaData);
                    }
                }
            }
        } else {
            // Walks backward; remove(j) takes the index from the search just done on the current
            // list.
            for (int i = toPosition; i >= fromPosition; i--) {
                T item = getItem(i);
                if (item instanceof MediaItem) {
                    MediaItem mediaData = (MediaItem) item;
                    int j = findSelectedIndex(mediaData);
                    boolean isSelected = j >= 0;
                    if (isSelected) {
                        selectedItems.remove(j);
                    }
                }
            }
        }
        notifySelectionChanged();
        // Rebinds the whole range: from 3 to 7 gives a count of 7 - 3 + 1 = 5 rows.
        notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1);
    }

    protected abstract void onItemClick(View view, int position);

    @Override
    public void setDataListener(DataChangeListener dataListener) {
        this.dataListener = dataListener;
        // The listener doubles as the lifecycle owner for liveItems, so observation stops when its
        // lifecycle ends.
        liveItems.observe(dataListener, listObserver);
        // Replaces the whole selection with every MediaItem from getCurrentList() and drops group
        // rows. The result reaches listObserver through liveItems.
        Single.create(new SingleOnSubscribe<List<MediaItem>>() {
            @Override
            public void subscribe(SingleEmitter<List<MediaItem>> emitter) {
                ArrayList<MediaItem> acceptedItems = new ArrayList<>();
                // With no scheduler given, this runs synchronously on the calling thread.
                for (T item : getCurrentList()) {
                    if (item instanceof MediaItem) {
                        acceptedItems.add((MediaItem) item);
                    }
                }
                emitter.onSuccess(acceptedItems);
            }
        }).subscribe(new SingleObserver<List<MediaItem>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(List<MediaItem> items) {
                // Clears first so the selection becomes exactly the media rows, in the order they
                // had in getCurrentList().
                selectedItems.clear();
                selectedItems.addAll(items);
                // Posts the shared list itself, so the observer sees whatever selectedItems holds
                // when it runs.
                liveItems.postValue(selectedItems);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void setActionListener(OnMediaActionListener mListener) {
        this.listener = mListener;
    }

    public void setItemList(PagedList<T> list) {
        // PagedListAdapter diffs the new list against the current one with the callback given to
        // the constructor.
        submitList(list);
    }


    @Override
    public void setSelectionMode(boolean multipleMode) {
        selectionMode = multipleMode;
        // Leaving selection mode detaches listObserver and drops the whole selection, and the full
        // rebind hides every checkbox and mask; entering keeps whatever is already selected.
        if (!selectionMode) {
            liveItems.removeObserver(listObserver);
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int[] getPreloadSize(T item, int adapterPosition, int perItemPosition) {
        // Square, width by width, matching the cell height set in the create methods.
        return new int[]{getItemWidth(), getItemWidth()};
    }

    /**
     * 网格中每个item的边长
     */
    protected abstract int getItemWidth();

    /**
     * 图片的viewHolder
     */

    public MediaViewHolder createImageViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View itemView = inflater.inflate(LayoutRes.cgallery_image_grid_item, parent, false);
        // Forces the height to the cell width so each cell is square.
        itemView.getLayoutParams().height = getItemWidth();
        return new ImageViewHolder(itemView);
    }

    /**
     * 视频的viewHolder
     */
    public MediaViewHolder createVideoViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View itemView = inflater.inflate(LayoutRes.cgallery_video_grid_item, parent, false);
        // Same square sizing as the image cell.
        itemView.getLayoutParams().height = getItemWidth();
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onItemMoved(int position) {

    }

    @Override
    public void selectItemAt(int position) {
        // Only adds: a row already selected or not media is left alone and no listener is told.
        T item = getItem(position);
        if (item instanceof MediaItem) {
            MediaItem mediaData = (MediaItem) item;
            int i = findSelectedIndex(mediaData);
            boolean isSelected = i >= 0;
            if (!isSelected) {
                selectedItems.add(Math.abs(i) - 1, mediaData);
                notifyItemChanged(position);
                notifySelectionChanged();
            }
        }
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Image cell: thumbnail, a mask over selected items, and a checkbox that mirrors the
     * selection.
     */
    private class ImageViewHolder extends MediaViewHolder<ImageItem> implements CompoundButton.OnCheckedChangeListener {
        private final ImageView thumbView;
        private final View imageMaskView;
        private final AppCompatCheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.cgallery_image_thumb);
            imageMaskView = itemView.findViewById(IdRes.cgallery_image_masking);
            checkBox = itemView.findViewById(IdRes.cgallery_image_checkbox);

            // The box takes no taps of its own, so a tap on it is handled by the cell's onClick.
            checkBox.setClickable(false);
        }

        @Override
        public View getThumbView() {
            return thumbView;
        }

        @Override
        void bindItem(final ImageItem item) {
            if (item == null) {
                return;
            }
            ImageItem currentItem = getItem();

            // 检查是否拥有相同的数据对象，防止因为加载闪烁
            if (currentItem == null || !currentItem.equals(item)) {

                // Prefers the mini thumbnail, then the thumbnail, then the full path.
                String thumbnail = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath();
                // Clones the shared builder so this row's model and signature stay out of other
                // rows; the signature makes Glide reload when the item's signature changes.
                com.bumptech.glide.RequestBuilder<?> frame = (com.bumptech.glide.RequestBuilder<?>) requestManager.clone().load(thumbnail).signature(item.getSignature());
                frame.into(thumbView);

                // 设置转场动画的view缓存Key，保证进入和返回的时候动画能正确执行
                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                // The tag carries the same id string as the transition name.
                itemView.setTag(String.valueOf(item.getId()));
                // Remembered so the next bind of an equal item skips the reload above.
                setItem(item);
            }

            // Runs on every bind, including when the reload was skipped, so selection changes
            // always redraw.
            if (!selectionMode) {
                checkBox.setVisibility(View.INVISIBLE);
                imageMaskView.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = isSelected(item);
                checkBox.setChecked(isSelected);
                imageMaskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ImageItem item = getItem();
            int i = findSelectedIndex(item);
            boolean isInSelected = i >= 0;
            if (isChecked && !isInSelected) {
                imageMaskView.setVisibility(View.VISIBLE);
                selectedItems.add(Math.abs(i) - 1, item);
                notifySelectionChanged();
            } else if (!isChecked && isInSelected) {
                imageMaskView.setVisibility(View.GONE);
                selectedItems.remove(i);
                notifySelectionChanged();
            }
        }
    }

    /**
     * Video cell: laid out and bound like the image cell, plus a duration label.
     */
    private class VideoViewHolder extends MediaViewHolder<VideoItem> implements CompoundButton.OnCheckedChangeListener {
        private final ImageView thumbView;
        private final View videoMaskView;
        private final AppCompatCheckBox checkBox;
        private final TextView durationView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.cgallery_video_thumb);
            videoMaskView = itemView.findViewById(IdRes.cgallery_video_masking);
            checkBox = itemView.findViewById(IdRes.cgallery_video_checkbox);
            durationView = itemView.findViewById(IdRes.cgallery_video_duration);

            checkBox.setClickable(false);
        }

        @Override
        public View getThumbView() {
            return thumbView;
        }

        @Override
        void bindItem(final VideoItem item) {
            if (item == null) {
                return;
            }
            VideoItem currentItem = getItem();

            // 检查是否拥有相同的数据对象，防止因为加载闪烁
            if (currentItem != null && currentItem.equals(item)) {
                if (!currentItem.equals(item)) {
                    setItem(item);
                }
            } else {

                String thumbnail = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath();
                com.bumptech.glide.RequestBuilder<?> frame = (com.bumptech.glide.RequestBuilder<?>) requestManager.clone().load(thumbnail).signature(item.getSignature());
                frame.into(thumbView);

                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                itemView.setTag(String.valueOf(item.getId()));
                // The duration text is set only when the bound item changes, together with the
                // thumbnail.
                durationView.setText(TimeFormatUtils.formatDuration(item.getDuration()));
                setItem(item);
            }

            // Runs on every bind, so selection changes always redraw.
            if (!selectionMode) {
                checkBox.setVisibility(View.INVISIBLE);
                videoMaskView.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                boolean isSelected = isSelected(item);
                checkBox.setChecked(isSelected);
                videoMaskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VideoItem item = getItem();
            int i = findSelectedIndex(item);
            boolean isInSelected = i >= 0;
            if (isChecked && !isInSelected) {
                videoMaskView.setVisibility(View.VISIBLE);
                selectedItems.add(Math.abs(i) - 1, item);
                notifySelectionChanged();
            } else if (!isChecked && isInSelected) {
                videoMaskView.setVisibility(View.GONE);
                selectedItems.remove(i);
                notifySelectionChanged();
            }
        }
    }

    /**
     * get the items to preload, starting at the given position
     *
     * @param groupPosition the first position
     * @return at most five items from that position on
     */
    @Override
    public List<T> getPreloadItems(int groupPosition) {
        List<T> groups = new ArrayList<>();
        int count = getItemCount();
        // offset is how many rows follow groupPosition, capped at 4: with 20 rows and
        // groupPosition 3 the loop takes 3 to 7; with 10 rows and groupPosition 8 it takes 8 and
        // 9.
        int offset = count - groupPosition - 1;
        int position = groupPosition + (offset >= 4 ? 4 : offset);
        for (int i = groupPosition; i <= position; i++) {
            groups.add(getItem(i));
        }
        return groups;
    }

    @Override
    public long getItemId(int position) {
        // Media rows use their media id and group rows their own item id; a negative position or
        // any other item falls back to the base adapter's id.
        if (position > -1) {
            T key = getItem(position);
            if (key instanceof MediaItem) {
                MediaItem data = (MediaItem) key;
                return data.getId();
            } else if (key instanceof GroupItem) {
                GroupItem data = (GroupItem) key;
                return data.getItemId();
            }
        }
        return super.getItemId(position);
    }

    /**
     * 获取当前被选择的item
     */
    @Override
    public List<MediaItem> getSelectedItems() {
        // Returns a copy, so callers can hold or change it without touching the adapter's sorted
        // list.
        return new ArrayList<>(selectedItems);
    }

    protected abstract void onItemLongClick(int position);
}
