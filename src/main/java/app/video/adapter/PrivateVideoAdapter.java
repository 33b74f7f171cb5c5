/*
 * Shows private videos in a RecyclerView as list or grid rows, and compares submitted lists
 * against the current one through an AsyncListDiffer. The diff callback matches items by id and
 * builds a Bundle naming the fields that changed. The payload bind reads that Bundle and refreshes
 * only those views. The last-played id read from SettingsStore decides which title is drawn in the
 * accent color. Edit mode keeps a checked flag per position and a set of selected entities;
 * setEditMode(true) must come before toggleSelection or setAllSelected, which otherwise return at
 * once. Row and menu clicks go to the VideoActionListener with the row's layout position.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.ColorIds;
import app.video.player.ViewIds;
import app.video.player.LayoutIds;

import app.video.util.ImageLoader;
import app.video.util.NewBadgeChecker;
import app.video.util.SettingsStore;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class PrivateVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds a checked flag per position, filled by setEditMode(true). Flags are keyed by position,
     * not by id.
     */
    private SparseBooleanArray checkedStates;
    private boolean editMode;
    private boolean listMode;
    private VideoActionListener listener;
    /**
     * Stays null until the first setEditMode(true).
     */
    private Set<VideoEntity> selectedItems;
    /**
     * The same formatter and calendar are reused by every bind, and the pattern is switched for
     * each item.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private androidx.recyclerview.widget.AsyncListDiffer<PrivateVideoEntity> differ;
    /**
     * Holds the id of the video whose title is drawn in the accent color; it is read again from
     * the store when a progress change arrives.
     */
    private long lastPlayId;

    public PrivateVideoAdapter(Context context) {
        this.context = context;
        this.checkedStates = new SparseBooleanArray();
        this.dateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // Using GMT+0 makes a duration in milliseconds format as elapsed time: 125000 ms shows as
        // "02:05".
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        this.calendar = Calendar.getInstance();
        lastPlayId = SettingsStore.getInstance(context).getLong("last_play", 0L);
        // When the setting is unset, rows default to the list layout.
        listMode = SettingsStore.getInstance(context).getBoolean("video_is_list", true);

        // The differ owns the current list: getItemCount and getItem read from it, and submitList
        // runs the diff and notifies this adapter.
        differ = new androidx.recyclerview.widget.AsyncListDiffer<>(this, new DiffUtil.ItemCallback<PrivateVideoEntity>() {
            @Override
            public boolean areContentsTheSame(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                // Contents count as equal only if all these fields match; any difference makes
                // DiffUtil ask getChangePayload for a partial update. The path, title and
                // thumbnail are called with equals, so they must be non-null.
                return oldItem.getPath().equals(newItem.getPath())
                        && oldItem.getTitle().equals(newItem.getTitle())
                        && oldItem.getThumbnail().equals(newItem.getThumbnail())
                        && oldItem.getSize() == newItem.getSize()
                        && oldItem.getDuration() == newItem.getDuration()
                        && oldItem.getProgress() == newItem.getProgress()
                        && oldItem.getPlayedTime() == newItem.getPlayedTime()
                        && oldItem.getPlayState() == newItem.getPlayState();
            }

            @Override
            public boolean areItemsTheSame(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                // Matching by id lets an edited video update its row in place instead of being
                // removed and inserted again.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public Object getChangePayload(PrivateVideoEntity oldItem, PrivateVideoEntity newItem) {
                if (oldItem.getId() == newItem.getId()) {
                    Bundle bundle = new Bundle();
                    // A change to either the title or the path refreshes the title text.
                    if (!oldItem.getTitle().equals(newItem.getTitle()) || !oldItem.getPath().equals(newItem.getPath()))
                        bundle.putString("video_title", newItem.getTitle());

                    if (!oldItem.getThumbnail().equals(newItem.getThumbnail()))
                        bundle.putString("video_thumb", newItem.getThumbnail());

                    if (oldItem.getSize() != newItem.getSize())
                        bundle.putLong("video_size", newItem.getSize());

                    if (oldItem.getDuration() != newItem.getDuration())
                        bundle.putLong("video_duration", newItem.getDuration());

                    // A progress, played-time or play-state change may mean a different video is
                    // now last played, so the row highlighted before is rebound as well.
                    if (oldItem.getProgress() != newItem.getProgress() || oldItem.getPlayedTime() != newItem.getPlayedTime() || oldItem.getPlayState() != newItem.getPlayState()) {
                        // Notify last play item
                        for (int i = 0; i < getItems().size(); i++) {
                            // The old lastPlayId is still in place here, so this finds the row
                            // that was highlighted before.
                            if (lastPlayId == getItems().get(i).getId()) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        // Notify incoming item
                        int index = getItems().indexOf(newItem);
                        notifyItemChanged(index);
                        // The new value is read after both rows are notified; the payload bind
                        // then colors titles against it.
                        lastPlayId = SettingsStore.getInstance(context).getLong("last_play", 0L);
                        bundle.putInt("video_progress", newItem.getProgress());
                    }

                    // An empty Bundle falls through to the default, which returns null and so
                    // causes a full bind.
                    if (bundle.size() != 0) return bundle;
                }

                return super.getChangePayload(oldItem, newItem);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            // No payload: full bind
            onBindViewHolder(holder, position);
        } else {
            // The keys of every payload are read; each key refreshes one view and any unknown key
            // falls back to a full bind.
            Set<String> keys = new HashSet<>();
            // Several payloads can arrive together. Their keys are merged into one set, so each
            // view is refreshed once.
            for (Object payload : payloads) {
                keys.addAll(((Bundle) payload).keySet());
            }
            for (String key : keys) {
                VideoEntity entity = getItem(position);
                switch (key) {
                    case "video_title":
                        ((VideoHolder) holder).title.setText(entity.getTitle());
                        break;
                    case "video_size":
                        ((VideoHolder) holder).size.setText(String.format(Locale.US, "%.1f MB", entity.getSize() / 1024L / 1024.0F));
                        break;
                    case "video_duration":
                        calendar.setTimeInMillis(entity.getDuration());
                        // Durations over one hour get an hours field: 3725000 ms shows as
                        // "01:02:05", while 125000 ms stays "02:05".
                        dateFormat.applyPattern(entity.getDuration() > 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss");
                        ((VideoHolder) holder).duration.setText(dateFormat.format(calendar.getTime()));
                        break;
                    case "video_progress":
                        if (entity.getId() == lastPlayId) {
                            ((VideoHolder) holder).title.setTextColor(ContextCompat.getColor(context, ColorIds.colorAccent));
                        } else {
                            ((VideoHolder) holder).title.setTextColor(Color.WHITE);
                        }
                        ((VideoHolder) holder).newBadge.setVisibility(NewBadgeChecker.isNew(entity) && !editMode ? View.VISIBLE : View.GONE);
                        // The progress bar shows only for values from 1 to 98 outside edit mode:
                        // 50 shows half filled, while 0 and 99 hide it.
                        if (!editMode && entity.getProgress() > 0 && entity.getProgress() < 99) {
                            ((VideoHolder) holder).progressBar.setVisibility(View.VISIBLE);
                            ((VideoHolder) holder).progressBar.setProgress(entity.getProgress());
                        } else {
                            ((VideoHolder) holder).progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case "video_thumb":
                        ImageLoader.load(entity.getThumbnail(), ((VideoHolder) holder).cover);
                        break;
                    default:
                        onBindViewHolder(holder, position);
                        break;
                }
            }
        }
    }

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public void submitList(List<PrivateVideoEntity> items) {
        differ.submitList(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the list row; any other value inflates the grid row.
        View view = viewType == 0 ?
                LayoutInflater.from(context).inflate(LayoutIds.item_private_video_list, parent, false) :
                LayoutInflater.from(context).inflate(LayoutIds.item_private_video_grid, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            VideoEntity entity = getItem(position);
            if (entity == null) return;
            ((VideoHolder) holder).title.setTextColor(entity.getId() == lastPlayId ? ContextCompat.getColor(context, ColorIds.colorAccent) : Color.WHITE);
            ((VideoHolder) holder).title.setText(entity.getTitle());
            ((VideoHolder) holder).size.setText(String.format(Locale.US, "%.1f MB", entity.getSize() / 1024L / 1024.0F));
            calendar.setTimeInMillis(entity.getDuration());
            dateFormat.applyPattern(entity.getDuration() > 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss");
            ((VideoHolder) holder).duration.setText(dateFormat.format(calendar.getTime()));
            ((VideoHolder) holder).moreButton.getDrawable().setColorFilter(ContextCompat.getColor(context, ColorIds.textColorSecondary), PorterDuff.Mode.SRC_IN);
            ImageLoader.load(entity.getThumbnail(), ((VideoHolder) holder).cover);
            // This applies the same 1-to-98 rule for the progress bar as the payload bind.
            if (editMode || entity.getProgress() <= 0 || entity.getProgress() >= 99) {
                ((VideoHolder) holder).progressBar.setVisibility(View.GONE);
            } else {
                ((VideoHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((VideoHolder) holder).progressBar.setProgress(entity.getProgress());
            }
            ((VideoHolder) holder).newBadge.setVisibility(NewBadgeChecker.isNew(entity) && !editMode ? View.VISIBLE : View.GONE);
            ((VideoHolder) holder).moreButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            ((VideoHolder) holder).shadow.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Positions that were never stored read as unchecked.
            boolean isChecked = checkedStates.get(position, false);
            ((VideoHolder) holder).shadow.setBackgroundColor(isChecked ? 0x33000000 : 0);
            ((VideoHolder) holder).checkBox.setChecked(isChecked);
        }
    }

    public void setAllSelected(boolean select) {
        // Does nothing outside edit mode or when no flags were filled.
        if (!editMode || checkedStates.size() == 0) return;

        for (int i = 0; i < checkedStates.size(); i++) {
            // Sets the flag at every index from 0 up to the number of stored flags.
            checkedStates.put(i, select);
        }

        if (select) {
            // Selecting adds every current entity; the set ignores ones already present.
            selectedItems.addAll(differ.getCurrentList());
        } else {
            selectedItems.clear();
        }

        // Every row is rebound so the checkboxes and overlays repaint.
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

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            // Entering edit mode starts with an empty selection. The set is created on first use
            // and cleared on later uses.
            if (selectedItems == null) {
                selectedItems = new HashSet<>();
            } else {
                selectedItems.clear();
            }
            // Marking every current position unchecked fills checkedStates, which lets the size
            // checks in toggleSelection and setAllSelected pass. With an empty list the flags stay
            // empty.
            for (int i = 0; i < differ.getCurrentList().size(); i++) {
                checkedStates.put(i, false);
            }
        } else {
            // Leaving edit mode empties the flags, so later toggle and select-all calls return at
            // once.
            checkedStates.clear();
            if (null != selectedItems) selectedItems.clear();
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
        // The range change makes each row rebind, and getItemViewType then reports the new layout.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, chosen only by listMode.
        return listMode ? 0 : 1;
    }

    public List<PrivateVideoEntity> getItems() {
        return differ.getCurrentList();
    }

    public List<VideoEntity> getSelectedItems() {
        // Returns a new list, so callers can change it without touching the selection; with no
        // selection made yet it is empty.
        return selectedItems != null ? new ArrayList<>(selectedItems) : new ArrayList<>();
    }

    public VideoEntity getItem(int position) {
        return differ.getCurrentList().get(position);
    }

    public interface VideoActionListener {
        void onItemClick(View view, int position);

        void onMoreClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }


    public void toggleSelection(int position) {
        if (!editMode || checkedStates.size() == 0) return;

        // A position with no stored flag counts as unchecked, so the first toggle checks it.
        boolean newState = !checkedStates.get(position, false);
        checkedStates.put(position, newState);

        //bind and update selected items
        if (newState) {
            // The entity set follows the flag: it is added when checked and removed when
            // unchecked.
            selectedItems.add(getItem(position));
        } else {
            selectedItems.remove(getItem(position));
        }

        //更新UI
        notifyItemChanged(position);
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        AppCompatImageView cover;
        AppCompatImageView moreButton;
        AppCompatImageView newBadge;
        TextView title;
        TextView duration;
        TextView size;
        ProgressBar progressBar;
        RelativeLayout shadow;
        AppCompatCheckBox checkBox;

        VideoHolder(View view) {
            super(view);
            this.cover = view.findViewById(ViewIds.iv_cover);
            this.moreButton = view.findViewById(ViewIds.iv_more);
            this.newBadge = view.findViewById(ViewIds.iv_new);
            this.title = view.findViewById(ViewIds.tv_title);
            this.duration = view.findViewById(ViewIds.tv_duration);
            this.size = view.findViewById(ViewIds.tv_size);
            this.progressBar = view.findViewById(ViewIds.pb_play);
            this.shadow = view.findViewById(ViewIds.rl_shadow);
            this.checkBox = view.findViewById(ViewIds.cb_select);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The menu icon and the row share this handler and are told apart by view id; both
                // report the layout position.
                if (view.getId() == ViewIds.iv_more) listener.onMoreClick(view, getLayoutPosition());
                else listener.onItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // With no listener this returns false, so the long click is not consumed.
            return listener != null && listener.onItemLongClick(view, getLayoutPosition());
        }
    }

}
