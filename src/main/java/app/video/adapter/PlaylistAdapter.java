/*
 * Shows a playlist of videos. The row at selectedPosition is highlighted with a background colour
 * and accent text, and each duration is formatted as minutes and seconds, with hours added past
 * one hour. The adapter keeps the caller's list reference, so removeItem changes that same list.
 * Row clicks and remove-button clicks go to an OnPlaylistItemListener with the row's layout
 * position.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.ColorIds;
import app.video.player.LayoutIds;
import app.video.player.ViewIds;
import app.video.util.ImageLoader;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private List<VideoEntity> videos;
    private Context context;
    private Calendar calendar;
    /**
     * Shared by every bind along with calendar. Its pattern is reset on each bind, so the pattern
     * must be applied before each format.
     */
    private SimpleDateFormat dateFormat;
    private OnPlaylistItemListener listener;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private long lastRemoveClickTime = 0;

    public PlaylistAdapter(Context context, List<VideoEntity> videos) {
        this.context = context;
        this.calendar = Calendar.getInstance();
        this.dateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // UTC formatting turns a duration in milliseconds into elapsed time with no zone offset.
        // Example: 125000 ms formats as 02:05.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        this.videos = videos;
    }

    public void setOnPlaylistItemListener(OnPlaylistItemListener listener) {
        this.listener = listener;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_play_list,
                parent, false);
        return new PlaylistViewHolder(root);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder,
            int position) {
        VideoEntity videoEntity = videos.get(position);
        holder.itemLayout.setBackgroundColor(ContextCompat
                .getColor(context, selectedPosition == position ? ColorIds.colorPlayListBackground :
                        android.R.color.transparent));
        holder.titleText.setTextColor(selectedPosition == position ?
                ContextCompat.getColor(context, ColorIds.colorAccent) :
                Color.WHITE);
        holder.titleText.setText(videoEntity.getTitle());
        holder.durationText.setTextColor(selectedPosition == position ?
                ContextCompat.getColor(context, ColorIds.colorAccent) :
                Color.WHITE);

        // durations over one hour include the hour field
        calendar.setTimeInMillis(videoEntity.getDuration());
        if (videoEntity.getDuration() > 60 * 60 * 1000) {
            // Example: 3725000 ms is over 3600000, so it formats as 01:02:05.
            dateFormat.applyPattern("HH:mm:ss");
        } else {
            dateFormat.applyPattern("mm:ss");
        }
        holder.durationText.setText(dateFormat.format(calendar.getTime()));

        ImageLoader.load(videoEntity.getThumbnail(), holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Only the new row is redrawn here. The caller must redraw the previously highlighted row
     * through updateSelection, or that row keeps its highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    /** Draws the row at position again, with or without the highlight. */
    public void updateSelection(int position) {
        // Out-of-range positions such as -1 are ignored, so a caller can pass a position without
        // checking it first.
        if (position >= 0 && position < videos.size()) {
            notifyItemChanged(position);
        }
    }

    public void refresh() {
        // For changes made to the shared list outside this adapter.
        notifyDataSetChanged();
    }

    /** Removes the row; the highlight stays on its video. */
    public void removeItem(int position) {
        videos.remove(position);
        // Removing a row above the highlight moves the highlight up so it stays on the same video.
        // Example: selected 5, remove 2, selected becomes 4.
        if (position < selectedPosition) {
            selectedPosition--;
        }
        notifyItemRemoved(position);
        // Rebinds every row after the removed one, count videos.size() - position, because all of
        // them shifted up by one.
        notifyItemRangeChanged(position, videos.size() - position);
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
        ConstraintLayout itemLayout;
        AppCompatImageView thumbImage;
        AppCompatImageView removeButton;
        TextView titleText;
        TextView durationText;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.cl_playlist_item);
            thumbImage = itemView.findViewById(ViewIds.iv_thumb);
            removeButton = itemView.findViewById(ViewIds.iv_remove);
            titleText = itemView.findViewById(ViewIds.tv_title);
            durationText = itemView.findViewById(ViewIds.tv_duration);

            itemView.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (PlaylistAdapter.this.listener != null) {
                if (v.getId() == ViewIds.iv_remove) {
                    // Only remove clicks are debounced, using a 300 ms wall-clock window. Row
                    // clicks pass straight through.
                    if (System.currentTimeMillis() - PlaylistAdapter.this.lastRemoveClickTime < 300) {
                        return;
                    }
                    PlaylistAdapter.this.lastRemoveClickTime = System.currentTimeMillis();
                    PlaylistAdapter.this.listener.onRemoveClick(v, getLayoutPosition());
                } else {
                    PlaylistAdapter.this.listener.onItemClick(v, getLayoutPosition());
                }
            }
        }
    }

    public interface OnPlaylistItemListener {
        void onItemClick(View view, int position);

        void onRemoveClick(View view, int position);
    }
}
