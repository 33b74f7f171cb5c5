/*
 * Shows a paged list of albums in a RecyclerView, each as a cover thumbnail with a name and a
 * count. The constructor measures the screen once and builds one Glide request template with
 * center crop and placeholder and error drawables. Each bind clones that template, so the path and
 * signature it sets stay with that row. viewMode chooses between a two-column grid (any value but
 * 1) and a one-column list (1), and getSpanCount reports the matching column count. Clicks become
 * adapter positions, and the item at that position goes to an optional listener.
 */
package app.gallery.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.media.core.R;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

public class AlbumAdapter extends androidx.paging.PagedListAdapter<AlbumItem, RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private OnMediaActionListener clickListener;

    /**
     * 1 selects the list row layout. Every other value selects the grid cell layout, whose height
     * onCreateViewHolder fixes at thumbnailSize.
     */
    private int viewMode = 0;

    private com.bumptech.glide.request.RequestOptions thumbOptions;
    private com.bumptech.glide.RequestBuilder<Drawable> thumbRequest;

    private int thumbnailSize;
    /**
     * Chooses the count that bind shows: 0x01 shows getPrimaryCount, 0x02 shows getSecondaryCount,
     * and any other value shows getCount. setCountMode doesn't notify the adapter, so a change
     * shows on rows bound after it.
     */
    private int countMode = 0x00; //0x00,0x01,0x02

    public AlbumAdapter(Context context, DiffUtil.ItemCallback<AlbumItem> diffCallback, int viewMode) {
        super(diffCallback);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.viewMode = viewMode;

        final DisplayMetrics screenMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(screenMetrics);
        // Half the screen width in pixels; for example, a 1080 px wide display gives 540. It is
        // used as the grid row height.
        thumbnailSize = screenMetrics.widthPixels / 2;

        thumbOptions = com.bumptech.glide.request.RequestOptions.centerCropTransform()
                .error(R.drawable.icon_photo6)
                .placeholder(R.drawable.icon_photo2);

        // Uses the application context, so the request manager follows the application's lifecycle
        // rather than that of the passed context.
        thumbRequest = com.bumptech.glide.Glide.with(this.context.getApplicationContext()).asDrawable().apply(thumbOptions);
    }

    /**
     * Click listener for show item
     *
     * @param listener click listener
     */
    public void setClickListener(OnMediaActionListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = (viewMode == 1) ? R.layout.cgallery_item_album_liststyle : R.layout.cgallery_item_album;
        View view = inflater.inflate(layoutId, parent, false);
        if (viewMode != 1) {
            // Only grid cells get this fixed height. The list layout keeps the height from its
            // XML.
            view.getLayoutParams().height = thumbnailSize;
        }
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumItem item = getAlbumItem(position);
        // A PagedList returns null for positions whose page hasn't loaded yet. Those rows are left
        // unbound until the data arrives and they are bound again.
        if (item != null)
            ((AlbumViewHolder) holder).bind(item);
    }


    private class AlbumViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        private ImageView thumbnailView;
        private TextView titleView;
        private TextView countView;

        AlbumViewHolder(View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.cgallery_album_item_thumbnail);
            titleView = itemView.findViewById(R.id.cgallery_album_item_title);
            countView = itemView.findViewById(R.id.cgallery_album_item_count);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(AlbumItem albumItem) {
            titleView.setText(albumItem.getBucketName());
            if (countMode == 0x01) {
                countView.setText(String.valueOf(albumItem.getPrimaryCount()));
            } else if (countMode == 0x02) {
                countView.setText(String.valueOf(albumItem.getSecondaryCount()));
            } else {
                countView.setText(String.valueOf(albumItem.getCount()));
            }

            MediaItem mediaItem = albumItem.getCoverItem();
            // clone gives this row its own builder, so load and signature below don't change the
            // shared template that other rows start from.
            com.bumptech.glide.RequestBuilder<Drawable> builder = thumbRequest.clone();
            builder = builder.load(mediaItem.getPath());
            // The signature is part of Glide's cache key, so a cover that changes at the same path
            // can be loaded again instead of being served from cache.
            builder = builder.signature(mediaItem.getSignature());
            builder.into(thumbnailView);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a valid adapter position, for
            // example during a pending data change; the click is dropped.
            if (position == RecyclerView.NO_POSITION) return;

            // Passes the thumbnail view, not the clicked row view, to the listener along with the
            // item.
            onItemClicked(thumbnailView, position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return false;

            onItemLongClicked(position);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    /**
     * The column count matches the layouts that onCreateViewHolder picks for the same viewMode.
     */
    public int getSpanCount() {
        if (viewMode == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public AlbumItem getAlbumItem(int position) {
        return super.getItem(position);
    }

    private void onItemClicked(View view, int position) {
        AlbumItem item = getAlbumItem(position);
        // The item can be null when its page hasn't loaded; it is forwarded unchanged.
        if (clickListener != null)
            clickListener.onViewClick(view, item);
    }

    private void onItemLongClicked(int position) {
    }

    public void setCountMode(int countMode) {
        this.countMode = countMode;
    }
}
