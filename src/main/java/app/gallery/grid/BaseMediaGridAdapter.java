/*
 * Drives a media grid whose rows come from an AsyncListDiffer, loads thumbnails through Glide and
 * keeps a multi-selection in selectedItems. Taps, long presses, checkbox toggles and drag ranges
 * all change that one list, which is kept in descending compareTo order so binary search can find
 * items and place new ones. Each change reports the count to the CountListener and refreshes the
 * affected rows. setDataListener fills the selection from the current list and publishes it
 * through LiveData, whose observer tells the DataChangeListener and redraws the grid. Subclasses
 * supply the item size and the click and long-press behavior used outside selection.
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
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import app.gallery.listener.CountListener;
import app.gallery.listener.DataChangeListener;
import app.gallery.listener.SelectionListener;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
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

public abstract class BaseMediaGridAdapter<T extends BaseItem>
        extends RecyclerView.Adapter<BaseMediaGridAdapter.MediaViewHolder>
        implements com.bumptech.glide.ListPreloader.PreloadSizeProvider<T>, com.bumptech.glide.ListPreloader.PreloadModelProvider<T>, SelectionListener,
        SelectionTouchListener.OnDragSelectListener {
    protected Context appContext;
    protected com.bumptech.glide.request.RequestOptions placeholderOptions;
    protected com.bumptech.glide.RequestBuilder<Drawable> requestBuilder;

    protected OnMediaActionListener actionListener;
    private androidx.recyclerview.widget.AsyncListDiffer<T> differ;
    /**
     * Read by every bind and click; only setSelectionMode changes it, and switching it off also
     * empties the selection.
     */
    private boolean selectionMode = false;
    /**
     * Searched as a list sorted from highest to lowest compareTo value; additions go to the
     * insertion point the search returns, which keeps that order.
     */
    private ArrayList<MediaItem> selectedItems;
    private MutableLiveData<List<MediaItem>> liveItems = new MutableLiveData<>(); //选中的列表
    private CountListener selectionListener;
    private DataChangeListener pickerCallback;
    /**
     * setDataListener assigns pickerCallback before it registers this observer, so the callback
     * is set whenever the observer runs from that registration.
     */
    private Observer<List<MediaItem>> liveItemsObserver = new Observer<List<MediaItem>>() {
        // Runs on the main thread after liveItems.postValue; the list argument is not read, and
        // the whole grid is redrawn so each row rereads the selection.
        @Override
        public void onChanged(List<MediaItem> changed) {
            //通知 holder 数据已经变化
            pickerCallback.onDataChanged();
            //通知列表刷新
            notifyDataSetChanged();
        }
    };

    public BaseMediaGridAdapter(Context ctx, androidx.recyclerview.widget.DiffUtil.ItemCallback<T> diffCallback) {
        this.selectedItems = new ArrayList<>();
        // The application context outlives any screen, so the Glide builder made from it is not
        // tied to an activity's lifecycle.
        this.appContext = ctx.getApplicationContext();
        this.placeholderOptions = com.bumptech.glide.request.RequestOptions.centerCropTransform()
                .error(R.drawable.icon_photo6)
                .placeholder(R.drawable.icon_photo2);
        // Shared base request; every bind clones it before loading, so a per-item URI and
        // signature never end up in the shared builder.
        this.requestBuilder = com.bumptech.glide.Glide.with(appContext)
                .asDrawable()
                .apply(placeholderOptions);

        this.differ = new androidx.recyclerview.widget.AsyncListDiffer<>(this, diffCallback);
        // Stable ids let RecyclerView match rows across updates; getItemId supplies the media id
        // for each MediaItem.
        setHasStableIds(true);
    }


    /**
     * 判断是否已选中媒体
     *
     * @param media 媒体
     * @return 是否已选中
     */
    private boolean isSelected(MediaItem media) {
        // The reversed comparator means a hit is only reliable while selectedItems stays in
        // descending compareTo order.
        return Collections.binarySearch(selectedItems, media, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        }) >= 0;
    }

    /**
     * 找到选中媒体的索引
     */
    private int indexOfSelected(MediaItem media) {
        // Returns the index when found, otherwise -(insertion point) - 1; callers turn a miss into
        // the insertion point with Math.abs(index) - 1, so -3 becomes 2.
        return Collections.binarySearch(selectedItems, media, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return o2.compareTo(o1);
            }
        });
    }

    /**
     * 通知媒体选中状态改变
     */
    private void notifySelectionChanged() {
        // Reports the selected count and the total row count; with no listener set the change goes
        // unreported.
        if (null != selectionListener) {
            selectionListener.onCountChanged(selectedItems.size(), getItemCount());
        }
    }

    protected abstract void onItemClick(View view, int position);

    protected abstract void onItemLongClick(int position);

    protected abstract int getItemSize();

    /**
     * 媒体列表视图持有者
     */
    protected abstract class MediaViewHolder<V> extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private V boundItem;

        /**
         * The whole row view handles both taps and long presses, so every holder subclass gets
         * this wiring.
         */
        MediaViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        abstract View getThumbView();

        V getBoundItem() {
            return boundItem;
        }

        void setBoundItem(V item) {
            boundItem = item;
        }

        abstract void bindItem(V item);

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the adapter is mid-update, so the tap
            // is dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            T item = BaseMediaGridAdapter.this.getItem(pos);
            // 判断此时是否为选择模式
            if (isSelectionMode() && item instanceof MediaItem) {
                // 选择模式下则选中
                MediaItem media = (MediaItem) item;
                // In selection mode a tap toggles membership: a miss inserts at the insertion
                // point and a hit removes. The row is then rebound to redraw its checkbox and
                // mask.
                int index = indexOfSelected(media);
                boolean selected = index >= 0;
                if (!selected) {
                    selectedItems.add(Math.abs(index) - 1, media);
                } else {
                    selectedItems.remove(index);
                }
                notifySelectionChanged();
                BaseMediaGridAdapter.this.notifyItemChanged(pos);
            } else {
                // Outside selection mode, or for an item that is not a MediaItem, the subclass
                // handles the tap and receives the thumbnail view.
                onItemClick(getThumbView(), pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }
            T item = BaseMediaGridAdapter.this.getItem(pos);
            // 判断当前是否为选择模式
            if (!isSelectionMode() && item instanceof MediaItem) {
                // 浏览模式下长按则选中此项
                MediaItem media = (MediaItem) item;
                // A long press outside selection mode selects the item if it is not already
                // selected; it never deselects.
                int index = indexOfSelected(media);
                boolean selected = index >= 0;
                if (!selected) {
                    selectedItems.add(Math.abs(index) - 1, media);
                    notifySelectionChanged();
                    BaseMediaGridAdapter.this.notifyItemChanged(pos);
                }
            }
            // Called for every long press with a valid position, whatever the mode or item type;
            // returning true consumes the event, so no tap follows it.
            onItemLongClick(pos);
            return true;
        }
    }
    ////////////////////////////////////////////////////////////////////
    //Image
    ////////////////////////////////////////////////////////////////////

    public MediaViewHolder createImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent without attaching, so layout params exist and only the
        // height needs overriding with the subclass's item size.
        View v = inflater.inflate(
                R.layout.cgallery_image_grid_item,
                parent,
                false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getItemSize();
        return new ImageViewHolder(v);
    }

    /**
     * 图片
     */
    private class ImageViewHolder
            extends MediaViewHolder<ImageItem>
            implements CompoundButton.OnCheckedChangeListener {
        private final ImageView thumbView;
        private final View maskView;
        private final AppCompatCheckBox checkBox;

        ImageViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.cgallery_image_thumb);
            maskView = view.findViewById(R.id.cgallery_image_masking);
            checkBox = view.findViewById(R.id.cgallery_image_checkbox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        View getThumbView() {
            return thumbView;
        }

        @Override
        void bindItem(ImageItem item) {
            // Reloads the thumbnail only when a different item arrives, so rebinding the same item
            // after a selection change does not restart its Glide load.
            ImageItem preBand = (ImageItem) getBoundItem();
            // 判断是否须要绑定此项
            if (preBand == null || !preBand.equals(item)) {
                String thumbUri;
                // Prefers the mini thumbnail, then the thumbnail, then the full file path.
                if (item.hasMiniThumbnailPath()) {
                    thumbUri = item.getMiniThumbnailPath();
                } else if (item.hasThumbnailPath()) {
                    thumbUri = item.getThumbnailPath();
                } else {
                    thumbUri = item.getPath();
                }

                // Cloned so the shared builder stays unchanged; the item's signature becomes part
                // of Glide's cache key for this load.
                requestBuilder.clone().load(thumbUri)
                        .signature(item.getSignature())
                        .into(thumbView);
                // 用媒体 id 标记缩略图
                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                // 记录绑定项目
                setBoundItem(item);
            }

            // The selection UI is refreshed on every bind, even when the thumbnail was kept.
            if (isSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = isSelected(item);
                // setChecked fires onCheckedChanged when the state changes; because the value
                // already matches the selection list, that handler only repeats the count
                // notification.
                checkBox.setChecked(selected);
                maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
                checkBox.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Works on the bound item, not the adapter position. A check adds the item at its
            // insertion point, an uncheck removes it, and a state that already matches the list
            // changes nothing; the count is reported in every case.
            ImageItem image = (ImageItem) getBoundItem();
            int index = indexOfSelected(image);
            boolean selected = index >= 0;
            if (checked && !selected) {
                maskView.setVisibility(View.VISIBLE);
                selectedItems.add(Math.abs(index) - 1, image);
            } else if (!checked && selected) {
                maskView.setVisibility(View.GONE);
                selectedItems.remove(index);
            }
            notifySelectionChanged();
        }

    }


    ////////////////////////////////////////////////////////////////////
    //Video
    ////////////////////////////////////////////////////////////////////
    public MediaViewHolder createVideoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(
                R.layout.cgallery_video_grid_item,
                parent,
                false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = getItemSize();
        return new BaseMediaGridAdapter.VideoViewHolder(v);
    }

    /**
     * 视频
     */
    private class VideoViewHolder
            extends MediaViewHolder<VideoItem>
            implements CompoundButton.OnCheckedChangeListener {
        private final ImageView thumbView;
        private final View maskView;
        private final AppCompatCheckBox checkBox;
        private final TextView durationView;

        VideoViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.cgallery_video_thumb);
            maskView = view.findViewById(R.id.cgallery_video_masking);
            checkBox = view.findViewById(R.id.cgallery_video_checkbox);
            durationView = view.findViewById(R.id.cgallery_video_duration);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        View getThumbView() {
            return thumbView;
        }

        @Override
        void bindItem(VideoItem item) {
            // Same rebinding rule as images; the duration text is also written only when a
            // different video is bound.
            VideoItem preBand = (VideoItem) getBoundItem();
            // 判断是否须要绑定此项
            if (preBand == null || !preBand.equals(item)) {
                String thumbUri;
                if (item.hasMiniThumbnailPath()) {
                    thumbUri = item.getMiniThumbnailPath();
                } else if (item.hasThumbnailPath()) {
                    thumbUri = item.getThumbnailPath();
                } else {
                    thumbUri = item.getPath();
                }

                requestBuilder.clone().load(thumbUri)
                        .signature(item.getSignature())
                        .into(thumbView);
                // 用媒体 id 标记缩略图
                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                durationView.setText(TimeFormatUtils.formatDuration(item.getDuration()));
                // 记录绑定项目
                setBoundItem(item);
            }

            if (isSelectionMode()) {
                checkBox.setVisibility(View.VISIBLE);
                boolean selected = isSelected(item);
                checkBox.setChecked(selected);
                maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
                maskView.setVisibility(View.GONE);
            }
        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Mirrors the image handler: the list changes only when the checkbox disagrees with
            // it.
            VideoItem video = (VideoItem) getBoundItem();
            int index = indexOfSelected(video);
            boolean selected = index >= 0;
            if (checked && !selected) {
                maskView.setVisibility(View.VISIBLE);
                selectedItems.add(Math.abs(index) - 1, video);
            } else if (!checked && selected) {
                maskView.setVisibility(View.GONE);
                selectedItems.remove(index);
            }
            notifySelectionChanged();
        }
    }


    @Override
    public com.bumptech.glide.RequestBuilder<?> getPreloadRequestBuilder(T item) {
        // Feeds Glide's list preloader. Media items preload their thumbnail path, or their file
        // path when there is none; other items return null and are not preloaded.
        if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            String uri = mediaItem.hasThumbnailPath() ? mediaItem.getThumbnailPath() : mediaItem.getPath();
            return com.bumptech.glide.Glide.with(appContext)
                    .asDrawable()
                    .apply(placeholderOptions)
                    .load(uri);
        } else {
            return null;
        }
    }

    @Override
    public void selectRange(int from, int to, boolean selected) {
        // Both bounds are inclusive, and from must not exceed to. Selecting inserts each
        // unselected media item at its insertion point and skips items already selected.
        if (selected) {
            for (int position = from; position <= to; ++position) {
                T item = getItem(position);
                if (item instanceof MediaItem) {
                    MediaItem image = (MediaItem) item;
                    int index = indexOfSelected(image);
                    boolean isSelected = index >= 0;
                    if (!isSelected) {
                        selectedItems.add(Math.abs(index) - 1, image);
                    }
                }
            }
        } else {
            // Deselecting walks from to back down to from, removing each media item found in the
            // selection.
            for (int position = to; position >= from; --position) {
                T item = getItem(position);
                if (item instanceof MediaItem) {
                    int index = indexOfSelected((MediaItem) item);
                    if (index >= 0) {
                        selectedItems.remove(index);
                    }
                }
            }
        }
        notifySelectionChanged();
        // The count is to - from + 1, so from 3 to 5 refreshes three rows.
        notifyItemRangeChanged(from, to - from + 1);
    }

    @Override
    public void setDataListener(DataChangeListener callback) {
        // The callback is also the lifecycle owner of the observation, so the observer is removed
        // when that lifecycle is destroyed.
        pickerCallback = callback;
        //订阅list选中列表
        liveItems.observe(callback, liveItemsObserver);
        // 添加已选中列表
        Single.create(new SingleOnSubscribe<List<MediaItem>>() {
            @Override
            public void subscribe(SingleEmitter<List<MediaItem>> emitter) {
                ArrayList<MediaItem> addedItems = new ArrayList<>();
                // Every MediaItem in the current list is collected in list order, so the selection
                // becomes the whole list.
                for (T item : differ.getCurrentList()) {
                    if (item instanceof MediaItem) {
                        addedItems.add((MediaItem) item);
                    }
                }
                emitter.onSuccess(addedItems);
            }
        }).subscribe(new SingleObserver<List<MediaItem>>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<MediaItem> added) {
                // Replaces the selection, then posts the same list object; postValue delivers it
                // on the main thread, where the observer redraws the grid.
                selectedItems.clear();
                selectedItems.addAll(added);
                liveItems.postValue(selectedItems);
            }
        });
    }

    @Override
    public void setCountListener(CountListener listener) {
        selectionListener = listener;
    }

    /**
     * 设置媒体点击监听器
     */
    public void setActionListener(OnMediaActionListener clickListener) {
        this.actionListener = clickListener;
    }

    public void submitList(List<T> list) {
        // The differ computes the diff off the main thread, so getItems and getItemCount can still
        // show the previous list right after this call.
        differ.submitList(list);
    }

    @Override
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        // Turning the mode off drops the whole selection; in both cases every row is rebound so
        // checkboxes appear or hide.
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int[] getPreloadSize(T item, int adapterPosition, int perItemPosition) {
        // Preload targets are square, with both sides equal to the subclass's item size.
        return new int[]{getItemSize(), getItemSize()};
    }


    @Override
    public List<MediaItem> getSelectedItems() {
        // A copy, so callers cannot change the adapter's selection through it.
        return new ArrayList<>(selectedItems);
    }

    @Override
    public void onItemMoved(int position) {
    }

    @Override
    public void selectItemAt(int position) {
        // Adds one media item if absent and never removes; the row and count are refreshed only
        // when something was added.
        T item = getItem(position);
        if (!(item instanceof MediaItem)) {
            return;
        }
        MediaItem image = (MediaItem) item;
        int index = indexOfSelected(image);
        if (index < 0) {
            selectedItems.add(Math.abs(index) - 1, image);
            notifyItemChanged(position);
            notifySelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }


    @Override
    public List<T> getPreloadItems(int position) {
        T item = getItem(position);
        // An empty list tells the preloader there is nothing to load for this position.
        if (item == null) {
            return Collections.emptyList();
        } else {
            return Collections.singletonList(item);
        }
    }

    @Override
    public long getItemId(int position) {
        // For positions from 0 up, media items use their id and other items use their position;
        // NO_POSITION gets RecyclerView's default id.
        if (position > RecyclerView.NO_POSITION) {
            T item = getItem(position);
            if (item instanceof MediaItem) {
                return ((MediaItem) item).getId();
            } else {
                return position;
            }
        }
        return super.getItemId(position);
    }

    public List<T> getItems() {
        return differ.getCurrentList();
    }

    protected T getItem(int position) {
        // List.get throws for positions outside the current list.
        return differ.getCurrentList().get(position);
    }

}
