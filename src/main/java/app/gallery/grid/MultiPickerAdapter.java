/*
 * Shows the picked media as a strip of square cells that are appended with addItem and removed by
 * tapping. Each row gets an image or video holder according to its item type, and holders reload a
 * thumbnail through a shared Glide request only when a different item is bound. A tap removes the
 * item at the holder's current position and then hands it to the removal listener. The
 * selection-mode flag only changes how a video's duration label is drawn when that video is bound.
 */
package app.gallery.grid;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.util.ArrayList;

public class MultiPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected int itemSize;
    private LayoutInflater inflater;
    private OnPickerItemRemovedListener removedListener;
    private boolean selectionMode = false;
    /**
     * Package-visible Glide options and builder; every bind clones the builder before loading.
     */
    com.bumptech.glide.request.RequestOptions placeholderOptions;
    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder;
    /**
     * Display order is insertion order, so indices in this list are adapter positions.
     */
    private final ArrayList<MediaItem> items;

    public MultiPickerAdapter(Context context) {
        //使用系统服务 从 xml 布局创建 View 对象
        inflater = LayoutInflater.from(context);
        // Side length in pixels for every cell, in both directions.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.cgallery_multiPickerItemSize);
        placeholderOptions = com.bumptech.glide.request.RequestOptions.centerCropTransform()
                .error(R.drawable.icon_photo6)
                .placeholder(R.drawable.icon_photo2);
        // Built on the application context, so loads are not tied to the screen that holds this
        // adapter.
        requestBuilder = com.bumptech.glide.Glide.with(context.getApplicationContext())
                .asDrawable()
                .apply(placeholderOptions);
        items = new ArrayList<>();
    }

    private MediaItem getItem(int position) {
        return items.get(position);
    }

    private void removeItem(int position) {
        // Ignores NO_POSITION and stale indices past the end; RecyclerView learns of the removal
        // before the listener receives the item.
        if (position > RecyclerView.NO_POSITION && position < items.size()) {
            MediaItem item = items.remove(position);
            notifyItemRemoved(position);
            if (null != removedListener) {
                removedListener.onItemRemoved(item);
            }
        }
    }

    public void setRemovedListener(OnPickerItemRemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    /**
     * 增加数据
     *
     * @param mediaItem {@link MediaItem}
     */
    public void addItem(MediaItem mediaItem) {
        // The new item's position is the old size, so an empty strip inserts at 0.
        int position = items.size();
        items.add(mediaItem);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Both cells are forced square at itemSize; a type other than 0 or 1 yields a null holder.
        if (i == 0) {
            view = inflater.inflate(
                    R.layout.cgallery_item_multi_picker_image,
                    viewGroup,
                    false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new PickerImageViewHolder(view);
        } else if (1 == i) {
            view = inflater.inflate(
                    R.layout.cgallery_item_multi_picker_video,
                    viewGroup,
                    false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
            holder = new PickerVideoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = getItem(position);
        // Binds only when the holder and item types agree; on a mismatch the row keeps its
        // previous content.
        if (holder instanceof PickerImageViewHolder && item instanceof ImageItem) {
            ((PickerImageViewHolder) holder).bind((ImageItem) item);
        } else if (holder instanceof PickerVideoViewHolder && item instanceof VideoItem) {
            ((PickerVideoViewHolder) holder).bind((VideoItem) item);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        // Takes effect only for videos bound afterwards; rows already on screen are not refreshed.
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for videos and 0 otherwise, matching the view types in onCreateViewHolder.
        MediaItem item = getItem(position);
        if (item instanceof VideoItem) {
            return 1;
        }
        return 0;
    }

    /**
     * 清除Items数据
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取Items数据
     */
    public ArrayList<MediaItem> getItems() {
        // Returns the backing list itself; changing it directly bypasses the adapter's
        // notifications.
        return items;
    }

    private class PickerVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbView;
        private VideoItem video;
        TextView durationView;
        private Drawable durationBackground;

        PickerVideoViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.cgallery_multi_picker_thumb);
            durationView = view.findViewById(R.id.cgallery_multi_picker_duration);
            // The layout's own background is kept so it can be restored when selection mode is
            // off.
            durationBackground = durationView.getBackground();
            view.setOnClickListener(this);
        }

        public VideoItem getVideo() {
            return video;
        }

        void bind(VideoItem item) {
            VideoItem preBand = getVideo();
            // 判断是否须要绑定此项
            if (preBand == null || !preBand.equals(item)) {
                String thumbUri;
                if (item.hasThumbnailPath()) {
                    thumbUri = item.getThumbnailPath();
                } else {
                    thumbUri = item.getPath();
                }

                requestBuilder.clone().load(thumbUri)
                        .signature(item.getSignature())
                        .into(thumbView);
                // 用媒体 id 标记缩略图和条目视图
                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                // The tag holds the id as a string, the same value as the transition name.
                itemView.setTag(String.valueOf(item.getId()));
                durationView.setText(TimeFormatUtils.formatDuration(item.getDuration()));
                // Applied only if selection mode is on when a new video is bound; otherwise the
                // layout's background is restored.
                if (selectionMode) {
                    durationView.setBackground(new ColorDrawable(Color.parseColor("#50000000")));
                } else {
                    durationView.setBackground(durationBackground);
                }
                // 记录绑定项目
                setVideo(item);
            }
        }

        public void setVideo(VideoItem video) {
            this.video = video;
        }


        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Uses the current adapter position, so a cell tapped after earlier removals still
            // removes its own item.
            removeItem(pos);
        }
    }

    private class PickerImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbView;
        private ImageItem image;

        PickerImageViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.cgallery_multi_picker_thumb);
            view.setOnClickListener(this);
        }

        public ImageItem getImage() {
            return image;
        }

        void bind(ImageItem item) {
            ImageItem preBand = getImage();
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
                // 用媒体 id 标记缩略图和条目视图
                ViewCompat.setTransitionName(thumbView, String.valueOf(item.getId()));
                itemView.setTag(String.valueOf(item.getId()));
                // 记录绑定项
                setImage(item);
            }
        }

        public void setImage(ImageItem image) {
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap removes this image and reports it to the removal listener.
            removeItem(pos);
        }
    }

    /**
     * 移除item点击事件监听器
     */
    public interface OnPickerItemRemovedListener {
        /**
         * Receives the item after it has left the list and RecyclerView has been told of the
         * removal.
         */
        void onItemRemoved(MediaItem item);
    }
}
