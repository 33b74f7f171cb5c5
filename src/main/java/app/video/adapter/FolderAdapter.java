/*
 * Displays folders and their videos in a RecyclerView. Each submitted list is diffed on a
 * background thread through AsyncListDiffer, and rows that changed are rebound field by field from
 * Bundle payloads. Selection mode tracks checked rows in two collections kept side by side:
 * selectedPositions maps a list position to a checked flag, and selectedFolders holds the matching
 * entities. setSelectionMode(true) must run first, because toggleSelection and selectAll do
 * nothing until selectedPositions has entries. Clicks go to an OnFolderClickListener, and row
 * clicks share one 300 ms debounce window across all rows.
 */
package app.video.adapter;

import androidx.collection.LongSparseArray;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.video.player.ColorIds;
import app.video.player.LayoutIds;
import app.video.player.StringIds;
import app.video.player.ViewIds;
import app.video.util.ImageLoader;
import app.video.util.NewBadgeChecker;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Holds the committed list. getFolder and getItemCount read its current list, so positions
     * always refer to the last list the differ dispatched, not to one still being diffed.
     */
    private AsyncListDiffer<FolderWithVideoEntity> differ;
    private boolean selectionMode;
    private Context context;
    /**
     * Keyed by adapter position rather than folder id, so an entry refers to whatever folder
     * currently sits at that position.
     */
    private LongSparseArray<Boolean> selectedPositions;
    /**
     * Null until setSelectionMode(true) first runs. Because it is a HashSet, membership depends on
     * FolderWithVideoEntity's equals and hashCode.
     */
    private Set<FolderWithVideoEntity> selectedFolders;
    private OnFolderClickListener listener;
    private boolean gridMode;
    /**
     * Shared by every view holder, so a row click within 300 ms of the last accepted row click on
     * any row is dropped.
     */
    private long lastClickTime = 0;

    public FolderAdapter(Context context, boolean gridMode) {
        this.context = context;
        this.selectedPositions = new LongSparseArray<>();
        this.gridMode = gridMode;
        this.differ = new AsyncListDiffer<FolderWithVideoEntity>(this,
                new DiffUtil.ItemCallback<FolderWithVideoEntity>() {

                    @Override
            public boolean areContentsTheSame(FolderWithVideoEntity oldItem,
                    FolderWithVideoEntity newItem) {
                // b becomes true when the two rows differ in video count, or in the new-badge
                // state of any video at the same index. The index loop runs only when the sizes
                // match, so get(i) stays in range for both lists. Example: old and new both have 3
                // videos and only the second turned new, so b becomes true at i = 1 and the loop
                // stops.
                boolean b = oldItem.getVideos().size() != newItem.getVideos().size();
                if (!b) {
                    for (int i = 0; i < newItem.getVideos().size(); i++) {
                        if (NewBadgeChecker.isNew(oldItem.getVideos().get(i)) != NewBadgeChecker
                                .isNew(newItem.getVideos().get(i))) {
                            b = true;
                            break;
                        }
                    }
                }
                // Thumbnails are compared with TextUtils.equals, so two null thumbnails count as
                // equal. Path and title are compared with equals on the old value and must not be
                // null.
                return oldItem.getFolder().getPath().equals(newItem.getFolder().getPath()) &&
                        oldItem.getFolder().getTitle().equals(newItem.getFolder().getTitle()) &&
                        TextUtils.equals(oldItem.getFolder().getThumbnail(), newItem.getFolder().getThumbnail()) &&
                        !b;
            }

            @Override
            public boolean areItemsTheSame(FolderWithVideoEntity oldItem,
                    FolderWithVideoEntity newItem) {
                // Identity is the folder id alone. A renamed folder with the same id is treated as
                // an update of the same row, and DiffUtil then asks getChangePayload what changed.
                return oldItem.getFolder().getId() == newItem.getFolder().getId();
            }

            // For rows with the same id, this builds a Bundle naming what changed. An empty Bundle
            // is never returned; super.getChangePayload is returned instead.
            @Override
            public Object getChangePayload(FolderWithVideoEntity oldItem,
                    FolderWithVideoEntity newItem) {
                if (oldItem.getFolder().getId() == newItem.getFolder().getId()) {
                    Bundle bundle = new Bundle();
                    // A path change is reported under the title key, so for either change the
                    // payload bind refreshes only the title text.
                    if (!oldItem.getFolder().getTitle().equals(newItem.getFolder().getTitle()) ||
                            !oldItem.getFolder().getPath().equals(newItem.getFolder().getPath())) {
                        bundle.putString("folder_title", newItem.getFolder().getTitle());
                    }
                    if (!TextUtils.equals(oldItem.getFolder().getThumbnail(), newItem.getFolder().getThumbnail())) {
                        bundle.putString("folder_thumb", newItem.getFolder().getThumbnail());
                    }

                    // A count change sends video_count, and the payload bind then recomputes both
                    // the count text and the badge. Otherwise video_change records whether any
                    // video in the new list is new. Example: 2 videos where only the second is new
                    // gives true.
                    if (oldItem.getFolder().getVideoCount() != newItem.getFolder().getVideoCount() ||
                            oldItem.getVideos().size() != newItem.getVideos().size()) {
                        bundle.putInt("video_count", newItem.getFolder().getVideoCount());
                    } else {
                        boolean change = false;
                        for (int i = 0; i < newItem.getVideos().size(); i++) {
                            if (NewBadgeChecker.isNew(newItem.getVideos().get(i))) {
                                change = true;
                                break;
                            }
                        }
                        bundle.putBoolean("video_change", change);
                    }

                    if (bundle.size() != 0) {
                        return bundle;
                    }
                }
                return super.getChangePayload(oldItem, newItem);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View root;
        // Any view type other than 0 falls through to the grid layout. Both layouts must contain
        // every id that FolderViewHolder looks up.
        if (viewType == 0) {
            root = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_folder_list,
                    parent, false);
        } else {
            root = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_folder_grid,
                    parent, false);
        }
        return new FolderViewHolder(root);
    }

    // view type 0 inflates the list layout, 1 the grid layout
    @Override
    public int getItemViewType(int position) {
        return gridMode ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        if (holder instanceof FolderViewHolder) {
            FolderWithVideoEntity folder = getFolder(position);
            if (folder != null) {
                FolderViewHolder itemHolder = (FolderViewHolder) holder;

                itemHolder.titleText.setText(folder.getFolder().getTitle());
                int videoCount = folder.getFolder().getVideoCount();
                // getQuantityString picks the plural form from videoCount and also uses it as the
                // format argument, so 1 and 5 can get different wording.
                itemHolder.countText.setText(
                        context.getResources()
                                .getQuantityString(StringIds.video_num, videoCount, videoCount));
                // SRC_IN keeps the icon's shape and replaces its colour with the secondary text
                // colour. It is reapplied on every full bind.
                itemHolder.moreButton.getDrawable()
                        .setColorFilter(ContextCompat
                                .getColor(this.context, ColorIds.textColorSecondary),
                                PorterDuff.Mode.SRC_IN);
                ImageLoader.load(folder.getFolder().getThumbnail(), itemHolder.coverImage);

                // The badge shows if any video is new and selection mode is off. It starts
                // hidden, so an empty video list leaves it hidden.
                itemHolder.newBadge.setVisibility(View.GONE);
                for (VideoEntity video :
                        folder.getVideos()) {
                    if (NewBadgeChecker.isNew(video) && !selectionMode) {
                        itemHolder.newBadge.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        itemHolder.newBadge.setVisibility(View.GONE);
                    }
                }
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when selection mode toggles.
                itemHolder.moreButton.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
                itemHolder.shadowLayout.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                // Positions with no entry read as false, for example after leaving selection mode
                // has cleared the array.
                boolean flag = selectedPositions.get(position, false);
                // A checked row gets a translucent dark overlay with alpha 0x33. An unchecked row
                // gets a fully transparent background.
                itemHolder.shadowLayout.setBackgroundColor(flag ? 0x33212121 : 0);
                itemHolder.selectCheckBox.setChecked(flag);
            }
        }
    }

    // applies only the fields named in the payload bundle
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position,
            List payloads) {
        // toggleSelection, selectAll, setSelectionMode and setGridMode notify without payloads, so
        // their rows take this full-bind path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Every payload is applied in order. Each is expected to be a Bundle built by getChangePayload above.
            FolderWithVideoEntity folder = getFolder(position);
            for (Object payload : payloads) {
            Bundle bundle = (Bundle) payload;
            for (String key :
                    bundle.keySet()) {
                switch (key) {
                    // Title, thumbnail and count are re-read from the folder currently at
                    // position, not from the bundle. Only video_change takes its value from the
                    // bundle itself.
                    case "folder_title":
                        ((FolderViewHolder) holder).titleText.setText(folder.getFolder().getTitle());
                        break;
                    case "folder_thumb":
                        ImageLoader.load(folder.getFolder().getThumbnail(),
                                ((FolderViewHolder) holder).coverImage);
                        break;
                    case "video_count":
                        int videoCount = folder.getFolder().getVideoCount();
                        ((FolderViewHolder) holder).countText
                                .setText(context.getResources()
                                        .getQuantityString(StringIds.video_num, videoCount,
                                                videoCount));
                        // Applies the same badge rule as the full bind: the badge becomes visible
                        // at the first new video unless selection mode is on.
                        for (VideoEntity video :
                                folder.getVideos()) {
                            if (NewBadgeChecker.isNew(video) && !selectionMode) {
                                ((FolderViewHolder) holder).newBadge.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                ((FolderViewHolder) holder).newBadge.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case "video_change":
                        ((FolderViewHolder) holder).newBadge
                                .setVisibility(bundle.getBoolean("video_change", false) && !selectionMode ?
                                        View.VISIBLE : View.GONE);
                        break;
                    default:
                        // getChangePayload never produces any other key, so this case is a
                        // full-bind fallback.
                        onBindViewHolder(holder, position);
                        break;
                }
            }
            }
        }
    }

    /**
     * Flips the checked flag at position, keeps selectedFolders in step with it, and redraws that
     * row only. Example: position 2 unchecked becomes put(2, true) and its folder is added; a
     * second call sets false and removes the folder.
     */
    public void toggleSelection(int position) {
        if (selectionMode && selectedPositions.size() != 0) {
            // A position that was never seeded reads as false, so toggling it adds a new entry set
            // to true.
            boolean flag = selectedPositions.get((long) position, false);
            selectedPositions.put((long) position, !flag);
            if (!flag) {
                selectedFolders.add(getFolder(position));
            } else {
                selectedFolders.remove(getFolder(position));
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Walks every current list position, putting key i into selectedPositions for list item i.
     * Deselecting clears selectedFolders in one step rather than per item.
     */
    public void selectAll(boolean selectAll) {
        if (selectionMode && selectedPositions.size() != 0) {
            for (int i = 0; i < differ.getCurrentList().size(); i++) {
                selectedPositions.put(i, selectAll);
                if (selectAll) {
                    selectedFolders.add(differ.getCurrentList().get(i));
                }
            }
            if (!selectAll) {
                selectedFolders.clear();
            }
            // Notifies without a payload, so every row runs the full bind and re-reads its flag.
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the current list.
     */
    public FolderWithVideoEntity getFolder(int position) {
        return differ.getCurrentList().get(position);
    }

    public void submitList(List<FolderWithVideoEntity> folders) {
        // AsyncListDiffer ignores a resubmission of the same List instance, so changed data needs
        // a new list object. getItemCount changes only once the diff result is dispatched.
        differ.submitList(folders);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * Entering selection mode creates or empties selectedFolders and seeds an unchecked entry for
     * each current position. For example, 4 folders leave keys 0 to 3 all false. Leaving clears
     * both collections. Either way every row is redrawn, so the badge, more button and overlay
     * follow the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode) {
            if (selectedFolders == null) {
                selectedFolders = new HashSet<>();
            } else {
                selectedFolders.clear();
            }
            for (int i = 0; i < differ.getCurrentList().size(); i++) {
                selectedPositions.put(i, false);
            }
        } else {
            if (selectedFolders != null) {
                selectedFolders.clear();
            }
            if (selectedPositions != null) {
                selectedPositions.clear();
            }
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    public List<FolderWithVideoEntity> getSelectedFolders() {
        if (selectedFolders != null) {
            // Returns a copy, so callers can change it without touching the adapter's set. Its
            // order follows HashSet iteration, not list order.
            return new ArrayList<>(selectedFolders);
        } else {
            return new ArrayList<>();
        }
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        // Rows rebind without a payload, and getItemViewType reads the new gridMode value.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Caches the row's views once. Clicks on the row and on its more button both reach onClick,
     * which tells them apart by view id.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
        AppCompatImageView coverImage;
        AppCompatImageView moreButton;
        AppCompatImageView newBadge;
        TextView countText;
        TextView titleText;
        RelativeLayout shadowLayout;
        AppCompatCheckBox selectCheckBox;

        public FolderViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(ViewIds.iv_cover);
            moreButton = itemView.findViewById(ViewIds.iv_more);
            newBadge = itemView.findViewById(ViewIds.iv_new);
            countText = itemView.findViewById(ViewIds.tv_num);
            titleText = itemView.findViewById(ViewIds.tv_title);
            shadowLayout = itemView.findViewById(ViewIds.rl_shadow);
            selectCheckBox = itemView.findViewById(ViewIds.cb_select);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (FolderAdapter.this.listener != null) {
                // Clicks on the more button are not debounced; only row clicks are.
                if (v.getId() == ViewIds.iv_more) {
                    FolderAdapter.this.listener.onMoreClick(v, getLayoutPosition());
                } else {
                    // Uses wall-clock time. Example: a tap 200 ms after the last accepted one is
                    // dropped, while one at 350 ms passes.
                    if (System.currentTimeMillis() - FolderAdapter.this.lastClickTime < 300) {
                        return;
                    }
                    FolderAdapter.this.lastClickTime = System.currentTimeMillis();
                    // getLayoutPosition is the position as currently laid out, which can differ
                    // from the adapter position while an update is pending.
                    FolderAdapter.this.listener.onItemClick(v, getLayoutPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (FolderAdapter.this.listener != null) {
                // Returning true consumes the long press, so Android does not also deliver a click
                // for it.
                return FolderAdapter.this.listener.onItemLongClick(v, getLayoutPosition());
            } else {
                return false;
            }
        }
    }

    public interface OnFolderClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onMoreClick(View view, int position);
    }
}
