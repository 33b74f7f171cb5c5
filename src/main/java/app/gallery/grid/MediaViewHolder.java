package app.gallery.grid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

/**
 * Base type for detail pages. DetailAdapter casts every holder to this type to bind it.
 */
public abstract class MediaViewHolder extends RecyclerView.ViewHolder {

    public MediaViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Get the primary media view (for transition)
     * @return The media view
     */
    public abstract View getMediaView();

    /**
     * Package-private, so only holders in this package can implement binding.
     */
    abstract void bind(MediaItem item);

    /**
     * Toggle the visibility of non-primary controls
     * @param hidden Controls hidden
     */
    public abstract void setControlsHidden(boolean hidden);
}
