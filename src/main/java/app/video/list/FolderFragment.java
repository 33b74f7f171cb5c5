/*
 * Shows the video folders from the shared view model as a grid or a single-column list, and lets
 * the user open, play, rename, sort, select and delete them. onViewCreated reads the stored layout
 * and video sort, builds the RecyclerView and adapter, and then loadFolders observes the folder
 * list. The options menu, the adapter click listener and the ActionMode callbacks share the
 * selecting flag and the actionMode field: selection starts from the menu or a long press and ends
 * in onDestroyActionMode. The folder sort and layout choice are saved in SettingsStore under
 * folder_sort and folder_is_list, and deletions also prune the PlayerController playlist.
 */
package app.video.list;

import androidx.appcompat.view.ActionMode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.video.AnimIds;
import app.video.ColorIds;
import app.video.DeviceUtils;
import app.video.DimenIds;
import app.video.DrawableIds;
import app.video.LayoutIds;
import app.video.MenuIds;
import app.video.StringIds;
import app.video.StyleIds;
import app.video.ViewIds;
import app.video.adapter.FolderAdapter;
import app.video.player.data.executor.DatabaseExecutor;
import app.video.util.KeyboardUtil;
import app.video.util.SettingsStore;
import app.video.viewmodel.VideoViewModel;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.activity.FolderDetailsActivity;
import com.fenvaro.video.ui.activity.PrivateVideosActivity;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.ActionModeHost;
import com.fenvaro.video.ui.widget.SpacingItemDecoration;
import com.fenvaro.video.ui.widget.TabSwitcher;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.view.AnimationRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own ActionMode callback, so the selection mode it starts reports back into the
 * fields below.
 */
public class FolderFragment extends Fragment implements ActionMode.Callback {
    /**
     * Set only when arguments exist, where it defaults to true. With no arguments it stays false.
     * When true, onPrepareOptionsMenu retitles the action_folder item.
     */
    private boolean changeMenuTitle;
    private AnimationRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private FolderAdapter adapter;
    private VideoViewModel viewModel;
    /**
     * True while folders are being picked. It is set by the select menu item or a long press and
     * cleared in onDestroyActionMode. It decides whether a tap toggles a row or opens the folder.
     */
    private boolean selecting;
    /**
     * Assigned in onCreateActionMode and cleared in onDestroyActionMode. The null checks elsewhere
     * skip title updates and finish calls when no mode is shown.
     */
    private ActionMode actionMode;
    /**
     * Folder sort as a column name followed by asc or desc, such as date_modified desc. It is
     * re-read from settings on every menu preparation and flipped by sortBy.
     */
    private String sortOrder;
    /**
     * Order of a folder's videos when Play all builds a playlist. It is read once, from
     * video_sort, in onViewCreated.
     */
    private String videoSortOrder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The layout defaults to list on non-phones and to grid on phones until the user picks
        // one. The view menu items check the same key with the same default.
        boolean isList = SettingsStore.getInstance(requireActivity().getApplicationContext()).getBoolean("folder_is_list", !DeviceUtils.isPhone());
        videoSortOrder = SettingsStore.getInstance(requireActivity().getApplicationContext()).getString("video_sort", MediaStore.Video.Media.DATE_MODIFIED + " desc");
        recyclerView = view.findViewById(ViewIds.recycler_view);
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        AppCompatImageView emptyImage = view.findViewById(ViewIds.iv_empty);
        emptyImage.setImageResource(DrawableIds.ic_no_file);
        recyclerView.setHasFixedSize(true);
        int spacingInPixels = getResources().getDimensionPixelSize(DimenIds.recycler_view_default_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        // One span gives a list and two give a grid. setListLayout later changes only the span
        // count on this same manager.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), isList ? 1 : 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(requireActivity(), isList ? AnimIds.layout_animation_list : AnimIds.layout_animation_grid);
        recyclerView.setLayoutAnimation(animation);
        adapter = new FolderAdapter(requireActivity(), isList);
        recyclerView.setAdapter(adapter);
        adapter.setOnFolderClickListener(adapterListener);
        // Loading runs last because its observer writes into emptyLayout and adapter, so both must
        // already be assigned.
        loadFolders();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments that are present but lack the key give true.
            changeMenuTitle = getArguments().getBoolean("change_menu_title", true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (changeMenuTitle) {
            MenuItem item = menu.findItem(ViewIds.action_folder);
            item.setTitle(getString(StringIds.video));
        }
        // Runs on every menu preparation, so the invalidate call in sortBy refreshes the item
        // titles to the new order.
        updateSortMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == ViewIds.action_search) {
            // The dialog only collects the query. FolderDetailsActivity receives it as the query
            // extra and shows the results.
            SearchDialogFragment dialogFragment = SearchDialogFragment.newInstance();
            dialogFragment.setOnSearchListener(query -> {
                Intent intent = new Intent(requireActivity(), FolderDetailsActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
            });
            dialogFragment.show(requireActivity().getSupportFragmentManager(), SearchDialogFragment.TAG);

        } else if (item.getItemId() == ViewIds.action_folder) {
            showVideoTab();

        } else if (item.getItemId() == ViewIds.action_select) {
            // An empty list cannot enter selection. Returning true consumes the item without
            // changing any state.
            if (adapter.getItemCount() <= 0) return true;
            if (!selecting) {
                selecting = true;
                // Change animations are turned off while selecting, so toggled rows rebind without
                // them. onDestroyActionMode turns them back on after a delay.
                SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                if (animator != null) {
                    animator.setSupportsChangeAnimations(false);
                }
                adapter.setSelectionMode(selecting);
                ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
            }

        } else if (item.getItemId() == ViewIds.action_encrypt_video) {
            startActivity(new Intent(requireActivity(), PrivateVideosActivity.class));

        } else if (item.getItemId() == ViewIds.action_sort_by_title) {
            // Choosing the column already in use flips its direction; a new column starts
            // descending, as traced in sortBy.
            sortBy("folder_name");

        } else if (item.getItemId() == ViewIds.action_sort_by_num) {
            sortBy("video_count");

        } else if (item.getItemId() == ViewIds.action_sort_by_date) {
            sortBy(MediaStore.Video.Media.DATE_MODIFIED);

        } else if (item.getItemId() == ViewIds.action_view_list) {
            // The list is already shown, so the item is consumed without change.
            if (SettingsStore.getInstance(requireActivity().getApplicationContext()).getBoolean("folder_is_list", !DeviceUtils.isPhone())) {
                return true;
            }
            setListLayout(true);

        } else if (item.getItemId() == ViewIds.action_view_grid) {
            // Switches only when the stored layout is list; when it is already grid the item is
            // consumed unchanged.
            if (SettingsStore.getInstance(requireActivity().getApplicationContext()).getBoolean("folder_is_list", !DeviceUtils.isPhone())) {
                setListLayout(false);
            } else {
                return true;
            }
        }

        // Items that changed state above still fall through to the superclass for the final
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces this fragment in fl_container with the video list, which is looked up by the video
     * string as its tag, and stores is_video as true.
     */
    public void showVideoTab() {
        ((TabSwitcher) requireActivity()).setVideoTab(true);
        VideoListFragment videoListFragment = (VideoListFragment) requireFragmentManager()
                .findFragmentByTag(getString(StringIds.video));
        // A video list fragment found under the tag is reused; a new one is built only when none
        // is registered.
        if (videoListFragment == null) {
            videoListFragment = VideoListFragment.newInstance();
        }
        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fl_container,
                videoListFragment,
                getString(StringIds.video));
        transaction.commit();

        SettingsStore.getInstance(requireContext()).putBoolean("is_video", true);
    }

    private void loadFolders() {
        // Without getActivity() the view model is never created and no folders are observed.
        if (getActivity() != null) {
            VideoViewModel.Factory factory = new VideoViewModel.Factory(
                    getActivity().getApplication()
            );
            viewModel = ViewModelProviders.of(getActivity(), factory).get(VideoViewModel.class);
            // Observed with the view lifecycle, so callbacks stop when the view is destroyed. A
            // null or empty list shows the empty layout. A null list leaves the adapter's previous
            // contents in place.
            viewModel.getFolders().observe(getViewLifecycleOwner(), list -> {
                        emptyLayout.setVisibility(list == null || list.isEmpty()
                                ? View.VISIBLE : View.GONE);
                        if (list != null) {
                            adapter.submitList(list);
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the flag first makes later taps open folders again, and the adapter drops its
        // selection display at once.
        selecting = false;
        actionMode = null;
        adapter.setSelectionMode(selecting);
        ((ActionModeHost) requireActivity()).setActionModeShown(false);
        // The status bar reset and the item animator's setSupportsChangeAnimations(true) run 400 ms after selection ends.
        // Selection state and the adapter are reset at once.
        new Handler().postDelayed(() -> {
            // Restores the transparent status bar that onPrepareActionMode tinted with
            // colorPrimary.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = requireActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setSupportsChangeAnimations(true);
            }
        }, 400);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored so that the adapter listener can update the title and the select-all label while
        // the mode is shown.
        actionMode = mode;
        mode.getMenuInflater().inflate(MenuIds.menu_action_mode, menu);
        // The title is selected over total and starts at zero, for example 0/7 for seven folders.
        mode.setTitle("0/" + adapter.getItemCount());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Tints the status bar with colorPrimary while the mode is shown and tells the hosting
        // activity that a mode is visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(requireActivity(), ColorIds.colorPrimary));
        }
        ((ActionModeHost) requireActivity()).setActionModeShown(true);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Select all acts as a toggle. If any folder is unselected, every folder is selected and
        // the label becomes Unselect all. If all are already selected, all are cleared. With 5 of
        // 7 selected, a tap selects all and shows 7/7.
        if (item.getItemId() == ViewIds.action_select_all) {
            // On an empty list the click is reported as not handled.
            if (adapter.getItemCount() == 0) return false;
            int state;
            if (adapter.getSelectedFolders().size() != adapter.getItemCount()) {
                adapter.selectAll(true);
                state = StringIds.action_unselect_all;
            } else {
                adapter.selectAll(false);
                state = StringIds.action_select_all;
            }
            item.setTitle(state);
            mode.setTitle(adapter.getSelectedFolders().size() + "/" + adapter.getItemCount());

        } else if (item.getItemId() == ViewIds.action_delete) {
            // The mode stays open while the dialog shows, and the dialog's OK finishes it. An
            // empty selection only shows a toast.
            if (!adapter.getSelectedFolders().isEmpty()) {
                confirmDelete(adapter.getSelectedFolders());
            } else {
                Toast.makeText(getActivity(), StringIds.nothing_selectd, Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    /**
     * Serves both multi-select delete and the single-folder popup delete. The view holding the
     * recycle-bin checkbox is attached only on tablets, and the recycle path also requires a
     * tablet.
     */
    private void confirmDelete(List<FolderWithVideoEntity> folders) {
        View view = LayoutInflater.from(requireContext()).inflate(LayoutIds.layout_delete_dialog, null, false);
        AppCompatCheckedTextView ctvRecycle = view.findViewById(ViewIds.ctv_recycle_bin);
        // The checked text view does not toggle by itself, so each click flips it.
        ctvRecycle.setOnClickListener(v -> ctvRecycle.toggle());
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), StyleIds.AppTheme_VideoAlertDialog)
                .setTitle(StringIds.delete_warning)
                .setCancelable(true)
                .setPositiveButton(StringIds.ok, (dialog, which) -> {
                    // Flattens the chosen folders into their folder entities plus all their
                    // videos, so the deleted videos can later be pruned from playback.
                    List<FolderEntity> folderEntities = new ArrayList<>();
                    List<VideoEntity> videoEntities = new ArrayList<>();
                    for (FolderWithVideoEntity folder : folders) {
                        folderEntities.add(folder.getFolder());
                        videoEntities.addAll(folder.getVideos());
                    }

                    // Moves to the recycle bin only when the box is checked on a tablet; every
                    // other case deletes outright.
                    if (ctvRecycle.isChecked() && DeviceUtils.isTablet()) {
                        moveToRecycleBin(folderEntities, videoEntities);
                    } else {
                        deleteFolders(folderEntities, videoEntities);
                    }
                    dialog.dismiss();
                    // Finishing the mode clears selection through onDestroyActionMode. The mode is
                    // null when no selection is shown, as with a popup delete.
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                })
                .setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss())
                .create();
        // The recycle bin option is only offered where it is supported
        if (DeviceUtils.isTablet()) {
            alertDialog.setView(view);
        }
        alertDialog.show();
    }

    private void deleteFolders(List<FolderEntity> folders, List<VideoEntity> videoEntities) {
        // checkFolders returns an observable result. True shows the success toast and then removes
        // the deleted videos from any active playback. Null or false shows the failure toast.
        viewModel.checkFolders(folders).observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean != null && aBoolean) {
                Toast.makeText(requireActivity(), getString(StringIds.delete_success),
                        Toast.LENGTH_SHORT).show();
                removeFromPlayQueue(videoEntities);

            } else {
                Toast.makeText(requireActivity(), getString(StringIds.delete_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Drops removed videos from the running playlist and keeps the current index in step
    private void removeFromPlayQueue(List<VideoEntity> videoEntities) {
        // Nothing needs adjusting unless the background service or the player activity is playing.
        if (!PlayerController.getInstance(requireActivity().getApplicationContext()).isServicePlaying() &&
                !PlayerController.getInstance(requireActivity().getApplicationContext()).isActivityPlaying()) {
            return;
        }
        boolean updatePlayer = false;
        // Each deleted video is found in the playlist with contains and indexOf, so matching
        // depends on how VideoEntity defines equality.
        for (VideoEntity v : videoEntities) {
            if (PlayerController.getInstance(requireActivity().getApplicationContext()).getPlaylist()
                    .contains(v)) {
                // Removing the only item would empty the playlist, so playback ends instead. A
                // broadcast stops the service or finishes the player activity, whichever is
                // playing.
                if (PlayerController.getInstance(requireActivity().getApplicationContext()).getPlaylist().size() == 1) {
                    if (PlayerController.getInstance(requireActivity().getApplicationContext()).isServicePlaying()) {
                        requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_STOP));
                        updatePlayer = false;
                    } else if (PlayerController.getInstance(requireActivity().getApplicationContext()).isActivityPlaying()) {
                        requireActivity().sendBroadcast(new Intent(VideoPlayActivity.ACTION_FINISH));
                        updatePlayer = false;
                    }
                } else {
                    // The playlist and the play queue are trimmed at the same index, so the two
                    // must stay aligned entry for entry.
                    int indexDelete = PlayerController.getInstance(requireActivity().getApplicationContext())
                            .getPlaylist().indexOf(v);
                    int position = PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex();
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getPlaylist().remove(indexDelete);
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getPlayQueue().remove(indexDelete);
                    // Deleting the current item keeps its index, which now names the next video,
                    // unless that item was last. With 4 items and index 3, deleting index 3 leaves
                    // size 3, so the index drops to 2. Deleting an earlier item shifts the index
                    // down by one; deleting a later item leaves it alone.
                    if (indexDelete == position) {
                        if (position == PlayerController.getInstance(requireActivity().getApplicationContext()).getPlayQueue().size())
                            position--;
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(position);
                        updatePlayer = true;
                    } else if (indexDelete < position) {
                        position--;
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(position);
                    }
                }
            }
        }
        // Playback restarts only when the current video was removed, and only once after all
        // deletions are applied.
        if (updatePlayer) {
            PlayerController.getInstance(requireActivity().getApplicationContext()).playCurrent();
        }
    }

    private void moveToRecycleBin(List<FolderEntity> folders, List<VideoEntity> videoEntities) {
        // Observed with the fragment rather than the view lifecycle. Only a true result shows the
        // toast and prunes the playlist; any other result does nothing.
        viewModel.checkFolderSet(folders).observe(this, aBoolean -> {
            if (aBoolean != null && aBoolean) {
                Toast.makeText(requireContext(), StringIds.moved_to_recycle_bin, Toast.LENGTH_SHORT).show();
                removeFromPlayQueue(videoEntities);
            }
        });
    }

    /**
     * Choosing the same column flips the order: one without asc becomes asc, and asc becomes desc.
     * A different column starts as desc. From date_modified desc, choosing date gives
     * date_modified asc, and choosing title gives folder_name desc.
     */
    private void sortBy(final String name) {
        if (sortOrder.contains(name)) {
            if (!sortOrder.contains("asc")) {
                sortOrder = name + " asc";
            } else {
                sortOrder = name + " desc";
            }
        } else {
            sortOrder = name + " desc";
        }
        // The new order goes to the view model with an empty second argument and is saved.
        // Invalidating the menu makes updateSortMenu relabel the items.
        viewModel.setFolderPair(sortOrder, "");
        SettingsStore.getInstance(requireActivity().getApplicationContext()).putString("folder_sort", sortOrder);
        ((AppCompatActivity) requireActivity()).supportInvalidateOptionsMenu();
    }

    // Saves play count and position of the current local video before the playlist is replaced
    private void saveProgress(int progress) {
        // Reads the playing video at the controller's current index, so that index must be valid
        // for the current playlist.
        VideoEntity video = PlayerController.getInstance(requireActivity().getApplicationContext()).getPlaylist()
                .get(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex());
        String title = video.getTitle();
        String lastPlay = video.getPath();
        String lastPlayFolder = PlayerController.getInstance(requireActivity().getApplicationContext()).getPlayingFolder();
        // Paths containing http are treated as streams and skipped, so only local files get a play
        // count and position saved.
        if (lastPlay.toLowerCase().contains("http") || lastPlay.toLowerCase().contains("https")) {
            return;
        }

        // Uses the stored duration and falls back to the controller's when it is zero. Progress
        // becomes a whole percentage, for example 45000 ms of 180000 ms gives 25.
        int duration = video.getDuration() != 0 ? (int) video.getDuration() : PlayerController
                .getInstance(requireActivity().getApplicationContext()).getDuration();
        video.setPlayCount(video.getPlayCount() + 1);
        video.setPlayPosition(progress);
        video.setPlayProgress((int) ((((float) progress) / duration) * 100));
        // With no view model, the updated entity is written through the video DAO on a background
        // executor.
        if (viewModel != null) {
            viewModel.removeVideos(video);
        } else {
            new DatabaseExecutor().getExecutor().execute(
                    () -> MediaDatabase.getInstance(requireActivity().getApplicationContext())
                            .videoDao()
                            .update(video));
        }
        // Records this video's id and its folder as the last played.
        SettingsStore.getInstance(requireActivity().getApplicationContext()).putLong("last_play",
                video.getVideoId());
        SettingsStore.getInstance(requireActivity().getApplicationContext()).putString("last_play_folder", lastPlayFolder);
    }

    private void updateSortMenu(@NonNull final Menu menu) {
        // Only title, date and count sorting are offered for folders; the duration and size items
        // are hidden.
        menu.findItem(ViewIds.action_sort_by_duration).setVisible(false);
        menu.findItem(ViewIds.action_sort_by_size).setVisible(false);

        // Re-reading the stored order here is how sortOrder gets its value for sortBy. The active
        // column gets a direction-specific title and the other two get plain titles. An order
        // matching none of the three columns leaves every title untouched.
        sortOrder = SettingsStore.getInstance(requireActivity().getApplicationContext())
                .getString("folder_sort", MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (sortOrder.contains("folder_name")) {
            String desc = sortOrder.contains("desc") ?
                    getString(StringIds.action_sort_by_title_desc) : getString(StringIds.action_sort_by_title_asc);
            menu.findItem(ViewIds.action_sort_by_title).setTitle(desc);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date);
            menu.findItem(ViewIds.action_sort_by_num).setTitle(StringIds.action_sort_by_num);
        } else if (sortOrder.contains(MediaStore.Video.Media.DATE_MODIFIED)) {
            String desc = sortOrder.contains("desc") ?
                    getString(StringIds.action_sort_by_date_desc) :
                    getString(StringIds.action_sort_by_date_asc);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(desc);
            menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title);
            menu.findItem(ViewIds.action_sort_by_num).setTitle(StringIds.action_sort_by_num);
        } else if (sortOrder.contains("video_count")) {
            String desc = sortOrder.contains("desc") ?
                    getString(StringIds.action_sort_by_num_desc) : getString(StringIds.action_sort_by_num_asc);
            menu.findItem(ViewIds.action_sort_by_num).setTitle(desc);
            menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date);
        }
    }

    /**
     * Changes only the span count on the existing manager, passes the flag to the adapter and
     * saves it. With no layout manager, nothing changes and nothing is saved.
     */
    public void setListLayout(@NonNull final boolean list) {
        GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
        if (glm != null) {
            glm.setSpanCount(list ? 1 : 2);
            adapter.setGridMode(list);
            SettingsStore.getInstance(requireActivity().getApplicationContext())
                    .putBoolean("folder_is_list", list);
        }
    }

    /**
     * One listener serves every row. A tap toggles selection or opens the folder, a long press
     * starts selection, and the more button opens a per-folder popup.
     */
    private final FolderAdapter.OnFolderClickListener adapterListener = new FolderAdapter.OnFolderClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // While selecting, each tap updates the count title and the select-all label. With 7
            // of 7 selected the label reads Unselect all; otherwise it reads Select all.
            if (selecting) {
                adapter.toggleSelection(position);
                if (actionMode != null) {
                    actionMode.setTitle(adapter.getSelectedFolders().size() + "/" + adapter.getItemCount());
                    int state;
                    if (adapter.getSelectedFolders().size() == adapter.getItemCount()) {
                        state = StringIds.action_unselect_all;
                    } else {
                        state = StringIds.action_select_all;
                    }
                    actionMode.getMenu().findItem(ViewIds.action_select_all).setTitle(state);
                }
            } else {
                // Outside selection, the folder's id and name go to FolderDetailsActivity as
                // extras.
                Intent intent = new Intent(requireActivity(), FolderDetailsActivity.class);
                intent.putExtra("folder_id", adapter.getFolder(position).getFolder().getFolderId());
                intent.putExtra("folder_name", adapter.getFolder(position).getFolder().getFolderName());
                startActivity(intent);
                DeviceUtils.onFolderOpened();
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            // A long press on a position with no folder is left unhandled.
            if (adapter.getFolder(position) == null) {
                return false;
            }
            // During selection a long press behaves like a tap and toggles the row.
            if (selecting) {
                onItemClick(view, position);
                return true;
            }

            ((AppCompatActivity) requireActivity()).startSupportActionMode(FolderFragment.this);
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Vibrates with VibrationEffect from API 26 and with the plain duration call below
            // that level.
            Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30);
            }

            if (animator != null) {
                animator.setSupportsChangeAnimations(false);
            }
            // Selection starts with a 30 ms vibration, and the item animator's setSupportsChangeAnimations(false) is called
            // first, just as when starting from the menu.
            selecting = true;
            adapter.setSelectionMode(selecting);
            return false;
        }

        @Override
        public void onMoreClick(View view, final int position) {
            // Guards against the observer firing again after the playlist has been handed over
            final AtomicBoolean ab = new AtomicBoolean(false);
            // The popup is shown before its click listener is attached. The listener looks up the
            // folder by position at click time, not when the popup opens.
            PopupMenu popupMenu = new PopupMenu(requireActivity(), view, Gravity.END);
            popupMenu.inflate(MenuIds.menu_folder_item);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> {
                FolderWithVideoEntity folder = adapter.getFolder(position);
                if (item.getItemId() == ViewIds.action_play_all) {
                    // Play all checks only that the folder has videos and that the first video's
                    // file still exists.
                    if (folder.getVideos().isEmpty() ||
                            !new File((folder.getVideos().get(0)).getPath()).exists()) {
                        Toast.makeText(requireActivity(), StringIds.video_not_exist,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Set just before observing, so only the first delivery after this click acts
                    // on the list.
                    ab.set(true);
                    viewModel.getFolderVideos(folder.getFolder().getFolderId(), videoSortOrder)
                            .observe(FolderFragment.this, data -> {
                                // The flag is cleared on the first delivery, even when that
                                // delivery is null or empty.
                                if (ab.get()) {
                                    ab.set(false);
                                    if (data == null || data.isEmpty()) return;
                                    // With nothing playing, the list becomes the playlist from
                                    // index 0 and the player activity opens. Otherwise, progress
                                    // on the current video is saved and a broadcast tells the
                                    // running player to switch to the new list from index 0.
                                    if (!PlayerController.getInstance(requireActivity().getApplicationContext()).isActivityPlaying() &&
                                            !PlayerController.getInstance(requireActivity().getApplicationContext()).isServicePlaying()) {
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setPlaylist(data);
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setPlaylistMode(false);
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(0);
                                        startActivity(new Intent(requireActivity(), VideoPlayActivity.class));
                                    } else {
                                        // saveProgress reads the old playlist, so it must run
                                        // before setPlaylist replaces it.
                                        saveProgress(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentPosition());
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setPlaylist(data);
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setPlaylistMode(false);
                                        PlayerController.getInstance(requireActivity().getApplicationContext()).setStartIndex(0);
                                        requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_PLAY_NEW_LIST));
                                    }
                                }
                            });
                } else if (item.getItemId() == ViewIds.action_rename) {
                    // The positive button gets a null listener here and its own click handler
                    // after show, so the dialog stays open when the name is empty.
                    View view1 = LayoutInflater.from(requireActivity()).inflate(LayoutIds.layout_dialog_rename, null, false);
                    AppCompatEditText editText = view1.findViewById(ViewIds.et_rename);
                    editText.setText(folder.getFolder().getFolderName());
                    KeyboardUtil.showKeyboard(requireActivity(), editText);
                    AlertDialog dialog = new AlertDialog.Builder(requireActivity(), StyleIds.AppTheme_VideoAlertDialog)
                            .setTitle(StringIds.action_rename)
                            .setView(view1)
                            .setCancelable(true)
                            .setPositiveButton(StringIds.ok, null)
                            .setNegativeButton(StringIds.cancel, (d, which) -> {
                                KeyboardUtil.hideKeyboard(requireActivity(), editText);
                                d.dismiss();
                            })
                            .show();
                    // getButton returns the button only after the dialog is shown, which is why
                    // the handler is attached at this point.
                    final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(v -> {
                        String name = editText.getText() == null ? "" : editText.getText()
                                .toString().trim();
                        // Names are trimmed first. An unchanged name closes the dialog without
                        // calling renameFolder, and only a failed rename shows a toast.
                        if (!TextUtils.isEmpty(name)) {
                            if (!TextUtils.equals(name, folder.getFolder().getFolderName())) {
                                viewModel.renameFolder(folder.getFolder(), name)
                                        .observe(getViewLifecycleOwner(), aBoolean -> {
                                            if (aBoolean == null || !aBoolean) {
                                                Toast.makeText(requireActivity(),
                                                        getString(StringIds.rename_fail),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });

                            }
                            KeyboardUtil.hideKeyboard(requireActivity(), editText);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(requireActivity(), StringIds.rename_empty,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                } else if (item.getItemId() == ViewIds.action_delete) {
                    // A single-folder delete reuses confirmDelete with a one-item list;
                    // confirmDelete null-checks actionMode, since no mode may be shown.
                    List<FolderWithVideoEntity> list = new ArrayList<>(1);
                    list.add(folder);
                    confirmDelete(list);
                }

                return true;
            });
        }
    };
}
