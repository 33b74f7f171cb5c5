/*
 * Shows a list of videos in a RecyclerView as list rows or grid cells, with optional
 * multi-selection and a highlight on the video last played. New lists go through submitList into
 * an AsyncListDiffer. Its callback matches videos by id and turns field changes into Bundle
 * payloads, which the payload overload of onBindViewHolder applies to only the affected views;
 * other binds go through the full onBindViewHolder. Selection is held twice, as per-position flags
 * in checkedStates and as entities in selectedItems, and setSelectionMode(true) must run before
 * toggleSelection or selectAll change anything. Clicks reach a ClickListener as adapter positions.
 */
package app.video.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.video.R;
import app.video.util.ImageLoader;
import app.video.util.NewBadgeChecker;
import app.video.util.SettingsStore;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Video List Adapter
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * Selected videos; stays null until setSelectionMode is first called, and getSelectedItems
     * hands out a new list built from it rather than the set itself.
     */
    private Set<VideoEntity> selectedItems;

    private Context context;
    /**
     * Formatter reused for every duration; each bind sets its pattern again before formatting,
     * since an earlier bind may have left the other pattern in place.
     */
    private SimpleDateFormat timeFormat;
    private Calendar calendar;
    private ClickListener listener;

    // Selection state
    private boolean selectionMode;
    /**
     * Checked flag per adapter position, not per video id; filled with false for every row when
     * selection mode starts and emptied when it ends, so an empty array tells toggleSelection and
     * selectAll that selection has not been set up.
     */
    private androidx.collection.LongSparseArray<Boolean> checkedStates;
    private boolean listMode;
    /**
     * Id of the video last played, read from the "last_play" setting with 0 when unset; the row
     * with this id gets the accent title color.
     */
    private long playingId;

    // Prevent double click
    private long lastClickTime = 0L;

    /**
     * Holds the current list and works out differences between lists; getItems, getItem and
     * getItemCount all read its current list.
     */
    private AsyncListDiffer<VideoEntity> differ;

    public VideoListAdapter(Context context, boolean listMode) {
        this.context = context;
        this.timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // The UTC zone makes a duration in milliseconds format as elapsed time, so 125,000 ms
        // shows as "02:05" with no shift by the device's offset.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        this.calendar = Calendar.getInstance();
        this.checkedStates = new androidx.collection.LongSparseArray<>();
        this.listMode = listMode;

        // The first highlight comes from the stored setting; getChangePayload reads it again
        // whenever playback state changes.
        playingId = SettingsStore.getInstance(context.getApplicationContext()).getLong("last_play", 0);

        this.differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<VideoEntity>() {
            // Compares the displayed fields of both videos
            @Override
            public boolean areContentsTheSame(@NonNull VideoEntity oldItem, @NonNull VideoEntity newItem) {
                // True only when path, title, thumbnail, size, duration, progress, play position
                // and last play time all match.
                return oldItem.getPath().equals(newItem.getPath()) &&
                        oldItem.getTitle().equals(newItem.getTitle()) &&
                        oldItem.getThumbnail().equals(newItem.getThumbnail()) &&
                        oldItem.getSize() == newItem.getSize() &&
                        oldItem.getDuration() == newItem.getDuration() &&
                        oldItem.getProgress() == newItem.getProgress() &&
                        oldItem.getPlayPosition() == newItem.getPlayPosition() &&
                        oldItem.getLastPlayTime() == newItem.getLastPlayTime();
            }

            // Compares the ids of both videos
            @Override
            public boolean areItemsTheSame(@NonNull VideoEntity oldItem, @NonNull VideoEntity newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Nullable
            @Override
            public Object getChangePayload(@NonNull VideoEntity oldItem, @NonNull VideoEntity newItem) {
                // Payloads are built only for the same id. One Bundle key is added per changed
                // group, and the payload bind reads only the keys, taking the values from the
                // current item. A path change also sets the title key, since the path has no view
                // of its own.
                if (oldItem.getId() == newItem.getId()) {
                    Bundle diff = new Bundle();
                    if (!oldItem.getTitle().equals(newItem.getTitle()) || !oldItem.getPath().equals(newItem.getPath())) {
                        diff.putString("video_title", newItem.getTitle());
                    }
                    if (!oldItem.getThumbnail().equals(newItem.getThumbnail())) {
                        diff.putString("video_thumb", newItem.getThumbnail());
                    }
                    if (oldItem.getSize() != newItem.getSize()) {
                        diff.putLong("video_size", newItem.getSize());
                    }
                    if (oldItem.getDuration() != newItem.getDuration()) {
                        diff.putLong("video_duration", newItem.getDuration());
                    }
                    // Progress, play position and last play time share one key; when any of them
                    // changes, the row of the previously highlighted video and the row holding
                    // newItem are refreshed, and playingId is read again so the highlight can move
                    // to the video now playing.
                    if (oldItem.getProgress() != newItem.getProgress() || oldItem.getPlayPosition() != newItem.getPlayPosition() || oldItem.getLastPlayTime() != newItem.getLastPlayTime()) {
                        for (int i = 0; i < getItems().size(); i++) {
                            if (playingId == getItems().get(i).getId()) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        int index = getItems().indexOf(newItem);
                        notifyItemChanged(index);

                        playingId = SettingsStore.getInstance(context).getLong("last_play", 0);

                        diff.putInt("video_progress", newItem.getProgress());
                    }
                    // An empty Bundle means no shown field changed; the default payload is then
                    // null, which leads to a full rebind.
                    if (diff.size() != 0) {
                        return diff;
                    }
                }
                return super.getChangePayload(oldItem, newItem);
            }
        });
    }

    /**
     * An empty payload list means a full bind through the two-argument onBindViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Every payload given to this adapter must be a Bundle, and the keys of all of them
            // are applied.
            Set<String> keys = new HashSet<>();
            for (Object p : payloads) {
                // Merging keys applies each key once per bind, so two bundles that both carry
                // "video_progress" update the progress views a single time.
                keys.addAll(((Bundle) p).keySet());
            }
            VideoEntity video = getItem(position);
            for (String key : keys) {
                switch (key) {
                    case "video_title":
                        holder.titleText.setText(video.getTitle());
                        break;
                    case "video_size":
                        // Integer division to kilobytes comes first, then a float division to
                        // megabytes: 5,300,000 bytes becomes 5175 KB and then 5.05, shown as "5.1
                        // MB".
                        holder.sizeText.setText(String.format(Locale.US, "%.1f MB", video.getSize() / 1024L / 1024.0F));
                        break;
                    case "video_duration":
                        calendar.setTimeInMillis(video.getDuration());
                        // Durations over one hour use the hour pattern: 3,725,000 ms shows as
                        // "01:02:05".
                        timeFormat.applyPattern(video.getDuration() > 1 * 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss");
                        holder.durationText.setText(timeFormat.format(calendar.getTime()));
                        break;
                    case "video_thumb":
                        ImageLoader.load(video.getThumbnail(), holder.coverImage);
                        break;
                    case "video_progress":
                        // This key also sets the title color and the new badge again, because a
                        // playback change can move the highlight to another row.
                        holder.titleText.setTextColor(ContextCompat.getColor(context, playingId == video.getId() ? R.color.colorAccent : R.color.textColorPrimary));
                        holder.newBadge.setVisibility(NewBadgeChecker.isNew(video) && !selectionMode ? View.VISIBLE : View.GONE);
                        // The bar shows only for progress from 1 to 98 and never in selection
                        // mode; 0 and values of 99 or more hide it.
                        if (!selectionMode && video.getProgress() > 0 && video.getProgress() < 99) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(video.getProgress());
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                        break;
                    // Unknown keys fall back to the base class, which runs the full bind for the
                    // row.
                    default:
                        super.onBindViewHolder(holder, position, payloads);
                        break;
                }
            }
        }
    }

    /**
     * @param listener Set a listener to receive callbacks when a user clicks an item
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * The differ swaps in the new list only after it finishes comparing, so getItems can still
     * return the previous list right after this call.
     */
    public void submitList(List<VideoEntity> list) {
        differ.submitList(list);
    }

    /**
     * Update Select All, UnSelect All
     */
    public void selectAll(boolean selectAll) {
        // Does nothing outside selection mode or before checkedStates has been filled. Every
        // position is set, and selectedItems either gets every current item or is emptied, so both
        // records agree.
        if (!selectionMode || checkedStates.size() == 0) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            checkedStates.put(i, selectAll);
        }
        if (selectAll) selectedItems.addAll(getItems());
        else selectedItems.clear();

        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /** The number of videos listed, as the list fragments call it. */
    public int getCount() {
        return getItemCount();
    }

    /**
     * Entering selection mode resets both records to nothing checked, with one false flag per
     * current row; leaving clears them. Either way every row is rebound, since the checkbox,
     * shadow, more button, badge and progress bar depend on the mode.
     */
    public void setSelectionMode(boolean enable) {
        selectionMode = enable;
        if (enable) {
            if (selectedItems == null)
                selectedItems = new HashSet<>();
            else
                selectedItems.clear();
            for (int i = 0; i < differ.getCurrentList().size(); i++) {
                checkedStates.put(i, false);
            }
        } else {
            checkedStates.clear();
            if (selectedItems != null)
                selectedItems.clear();
        }

        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * @param listMode change to list or grid style
     */
    public void setListMode(boolean listMode) {
        // Skips the rebind when the mode is unchanged; otherwise every row is rebound so
        // getItemViewType can give it the other layout.
        if (this.listMode == listMode) return;
        this.listMode = listMode;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // 0 picks item_video_list and 1 picks item_video_grid in onCreateViewHolder; every row has
        // the same type at any one time.
        return listMode ? 0 : 1;
    }

    public List<VideoEntity> getItems() {
        return differ.getCurrentList();
    }

    public List<VideoEntity> getSelectedItems() {
        // The order of the returned list follows the HashSet, not the adapter positions.
        return selectedItems != null ? new ArrayList<>(selectedItems) : new ArrayList<>();
    }

    /**
     * @param position get current item data
     * @return a video
     */
    public VideoEntity getItem(int position) {
        return differ.getCurrentList().get(position);
    }

    /**
     * @param position get current item data and toggle it checked or unchecked
     */
    public void toggleSelection(int position) {
        // Same guard as selectAll; passing it also means selectedItems has been created.
        if (!selectionMode || checkedStates.size() == 0) {
            return;
        }
        // Positions missing from checkedStates count as unchecked.
        boolean isChecked = checkedStates.get(position, false);
        checkedStates.put(position, !isChecked);
        if (!isChecked) {
            selectedItems.add(getItem(position));
        } else {
            selectedItems.remove(getItem(position));
        }
        // Only this row is rebound, so its checkbox and shadow show the new state.
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = viewType == 0 ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        if (!(holder instanceof VideoViewHolder)) return;

        VideoEntity video = getItem(position);
        if (video == null) return;

        // The full bind sets every view, unlike the payload path, which touches only the views for
        // its keys.
        holder.titleText.setTextColor(ContextCompat.getColor(context, playingId == video.getId() ? R.color.colorAccent : R.color.textColorPrimary));
        holder.titleText.setText(video.getTitle());
        holder.sizeText.setText(String.format(Locale.US, "%.1f MB", video.getSize() / 1024L / 1024.0F));

        calendar.setTimeInMillis(video.getDuration());
        timeFormat.applyPattern(video.getDuration() > 1 * 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss");
        holder.durationText.setText(timeFormat.format(calendar.getTime()));
        ImageLoader.load(video.getThumbnail(), holder.coverImage);

        if (!selectionMode && video.getProgress() > 0 && video.getProgress() < 99) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(video.getProgress());
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.newBadge.setVisibility(NewBadgeChecker.isNew(video) && !selectionMode ? View.VISIBLE : View.GONE);

        holder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);

        holder.shadowLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        // Checked state is looked up by position, so it belongs to whichever video is at that
        // position now.
        boolean checked = checkedStates.get(position, false);

        // Checked rows get the tint color on the shadow layer; unchecked rows get a fully
        // transparent one.
        holder.shadowLayout.setBackgroundColor(checked ? 0x33212121 : 0x00000000);

        holder.checkBox.setChecked(checked);
    }

    /**
     * Callbacks receive the adapter position at click time; getItem turns it into a video.
     */
    public interface ClickListener {
        /**
         * Callback when user clicked item
         *
         * @param view  clicked view
         * @param index position item
         */
        void onItemClick(View view, int index);

        /**
         * Callback when user long clicked item
         *
         * @param view  clicked view
         * @param index position item
         * @return handle long click?
         */
        boolean onItemLongClick(View view, int index);

        /**
         * Callback when user clicked more button
         *
         * @param view  clicked view
         * @param index position item
         */
        void onMoreClick(View view, int index);
    }

    /**
     * Each holder looks up its views once and sends clicks on the row and on the more button
     * through itself to the adapter's listener.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        AppCompatImageView coverImage;
        TextView titleText;
        TextView durationText;
        TextView sizeText;
        AppCompatImageView newBadge;
        ProgressBar progressBar;
        AppCompatImageView moreButton;
        RelativeLayout shadowLayout;
        AppCompatCheckBox checkBox;

        VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            newBadge = itemView.findViewById(R.id.iv_new);
            moreButton = itemView.findViewById(R.id.iv_more);
            titleText = itemView.findViewById(R.id.tv_title);
            durationText = itemView.findViewById(R.id.tv_duration);
            sizeText = itemView.findViewById(R.id.tv_size);
            progressBar = itemView.findViewById(R.id.pb_play);
            shadowLayout = itemView.findViewById(R.id.rl_shadow);
            checkBox = itemView.findViewById(R.id.cb_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The more button shares onClick with the row; the view id tells them apart.
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;
            // The position is read at click time, not stored at bind time, because rows move when
            // the list is updated.
            int index = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or not yet laid out.
            if (index == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.iv_more) {
                listener.onMoreClick(v, index);
            } else {
                // Row clicks within 300 ms of the previous row click are ignored; lastClickTime is
                // an adapter field, so the window spans all rows, and the more button is not
                // throttled.
                if (System.currentTimeMillis() - lastClickTime < 300) return;
                lastClickTime = System.currentTimeMillis();
                listener.onItemClick(v, index);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener == null) return false;
            int index = getAdapterPosition();
            // Long clicks on rows without a position are not consumed; otherwise the listener
            // decides.
            return index != RecyclerView.NO_POSITION && listener.onItemLongClick(v, index);
        }
    }
}
