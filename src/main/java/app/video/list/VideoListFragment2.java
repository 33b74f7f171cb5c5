/*
 * Shows the view model's private-video list in a RecyclerView and lets the user play, decrypt,
 * delete or inspect entries, sort them, switch between list and grid, and select several at once.
 * The view model is scoped to the activity; its private-video LiveData feeds the adapter, and
 * setPrivateVideoKey with the current sort string decides what it emits. The selectionMode flag
 * and actionMode reference are shared by the item listener, the options menu and the ActionMode
 * callbacks, and onDestroyActionMode is the only place that clears the flag. Playing, decrypting
 * and deleting all go through the app-wide PlayerController so that a running player's queue stays
 * consistent with what remains in the list.
 */
package app.video.list;

import androidx.appcompat.view.StandaloneActionMode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.video.AnimIds;
import app.video.ColorIds;
import app.video.DimenIds;
import app.video.DrawableIds;
import app.video.LayoutIds;
import app.video.MenuIds;
import app.video.StringIds;
import app.video.ViewIds;
import app.video.viewmodel.VideoViewModel;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.SpacingItemDecoration;
import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.view.AnimationRecyclerView;

import app.video.adapter.PrivateVideoAdapter;
import app.video.player.data.executor.DatabaseExecutor;
import app.video.util.SettingsStore;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own ActionMode.Callback, so both the long-press path and the select menu item start
 * multi-select by passing this fragment to startSupportActionMode.
 */
public class VideoListFragment2 extends Fragment implements ActionMode.Callback {
    public static final String TAG = VideoListFragment2.class.getSimpleName();
    private AnimationRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Kept from onCreateActionMode so that item taps can update the "selected/total" title and the
     * select-all label while selection is active.
     */
    private ActionMode actionMode;
    private VideoViewModel viewModel;
    /**
     * True from the moment selection starts until onDestroyActionMode runs; while true, item taps
     * toggle selection instead of playing.
     */
    private boolean selectionMode;
    private PrivateVideoAdapter adapter;
    /**
     * Sort string in the form "<column> asc|desc", read from settings and rewritten by changeSort;
     * it defaults to "date_modified desc".
     */
    private String sortOrder;

    /**
     * Receives the adapter's item events; it is attached in onViewCreated after the adapter is
     * created.
     */
    private PrivateVideoAdapter.VideoActionListener itemListener = new PrivateVideoAdapter.VideoActionListener() {
        // The popup reuses the general video item menu, hides the entries that do not apply here
        // and relabels the encrypt entry as decrypt.
        @SuppressLint("MissingPermission")
        @Override
        public void onMoreClick(View v, int position) {
            PopupMenu popupMenu = new PopupMenu(requireActivity(), v);
            popupMenu.inflate(MenuIds.menu_video_item);
            popupMenu.getMenu().findItem(ViewIds.action_cut).setVisible(false);
            popupMenu.getMenu().findItem(ViewIds.action_rename).setVisible(false);
            popupMenu.getMenu().findItem(ViewIds.action_share).setVisible(false);
            popupMenu.getMenu().findItem(ViewIds.action_encrypt).setTitle(StringIds.decrypt);
            popupMenu.setOnMenuItemClickListener(item -> {
                // The entity is looked up by the position captured when the popup was opened, not
                // when an entry is chosen.
                VideoEntity videoEntity = adapter.getItem(position);
                if (item.getItemId() == ViewIds.action_play) {
                    playVideo(position);
                } else if (item.getItemId() == ViewIds.action_encrypt) {
                    // Decrypting clears the entity's flag through the view model; the observer
                    // uses the fragment, not its view, as lifecycle owner, and only touches the
                    // player queue when a player is locked or auto-playing.
                    viewModel.setVideoFlag(videoEntity, false).observe(VideoListFragment2.this, aBoolean -> {
                        if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked() ||
                                PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay()) {
                            List<VideoEntity> videos = new ArrayList<>(1);
                            videos.add(videoEntity);
                            removeFromQueue(videos);
                        }
                    });
                } else if (item.getItemId() == ViewIds.action_delete) {
                    // A single-item delete is confirmed first and then follows the same
                    // deleteVideos path as a multi-select delete.
                    new AlertDialog.Builder(requireActivity()).setTitle(StringIds.delete_warning)
                            .setPositiveButton(StringIds.ok, (dialog, which) -> {
                                List<VideoEntity> videos = new ArrayList<>(1);
                                videos.add(videoEntity);
                                deleteVideos(videos);
                                dialog.dismiss();
                            })
                            .setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss())
                            .show();
                } else if (item.getItemId() == ViewIds.action_details) {
                    showDetails(videoEntity);
                } else {
                    popupMenu.dismiss();
                }
                // Returning false from the item listener leaves the PopupMenu to do its default
                // handling.
                return false;
            });
            popupMenu.show();
        }

        @Override
        public void onItemClick(View v, int position) {
            // In selection mode a tap toggles the item and refreshes the title, for example
            // "3/10"; once every item is selected the menu entry switches to unselect-all,
            // otherwise it shows select-all.
            if (selectionMode) {
                adapter.toggleSelection(position);
                if (actionMode != null) {
                    actionMode.setTitle(adapter.getSelectedItems().size() + "/" + adapter.getCount());
                    if (adapter.getSelectedItems().size() == adapter.getCount()) {
                        actionMode.getMenu().findItem(ViewIds.action_select_all).setTitle(StringIds.action_unselect_all);
                    } else {
                        actionMode.getMenu().findItem(ViewIds.action_select_all).setTitle(StringIds.action_select_all);
                    }
                }
            } else {
                playVideo(position);
            }
        }

        // A long press on an empty slot does nothing; the first long press starts selection, and
        // later ones behave like a tap.
        @Override
        public boolean onItemLongClick(View v, int position) {
            if (adapter.getItem(position) == null)
                return false;
            if (!selectionMode) {
                ((AppCompatActivity) requireActivity()).startSupportActionMode(VideoListFragment2.this);
                // Change animations are switched off during selection so that toggled items redraw
                // in place; onDestroyActionMode turns them back on.
                SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                if (animator != null)
                    animator.setSupportsChangeAnimations(false);
                // Gives a 30 ms vibration, using VibrationEffect on API 26 and above and the older
                // millisecond call below that.
                Vibrator v1 = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v1.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v1.vibrate(30);
                }
                selectionMode = true;
                adapter.setEditMode(selectionMode);
                // Returns false here so the long press is reported as not consumed, while the
                // repeated long press in selection mode returns true.
                return false;
            } else {
                onItemClick(v, position);
                return true;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The saved "video_is_list" flag picks both the span count and the layout animation used
        // when the list first shows.
        boolean isList = SettingsStore.getInstance(requireActivity()).getBoolean("video_is_list", true);
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        AppCompatImageView ivFile = view.findViewById(ViewIds.iv_empty);
        ivFile.setImageResource(DrawableIds.ic_no_video);
        recyclerView = view.findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int defaultSpanCount = 1;
        int defaultItemSpacing = getResources().getDimensionPixelSize(DimenIds.recycler_view_default_spacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(defaultItemSpacing));

        // The third argument of this GridLayoutManager constructor is the orientation, and 1 is
        // GridLayoutManager.VERTICAL; the span count is 1 in list mode and 2 in grid mode.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), isList ? defaultSpanCount : 2, defaultSpanCount, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        int animator = isList ? AnimIds.layout_animation_list : AnimIds.layout_animation_grid;
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireActivity(), animator));
        adapter = new PrivateVideoAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemListener);
        // The view model is set up last because its observer immediately pushes data into the
        // adapter and empty layout, which must already exist.
        setupViewModel();
    }

    private void setupViewModel() {
        // Reads the stored sort first so the initial query key matches what updateSortMenu will
        // show in the menu.
        sortOrder = SettingsStore.getInstance(requireActivity()).getString("video_sort", "date_modified desc");

        VideoViewModel.Factory factory = new VideoViewModel.Factory(requireActivity().getApplication());
        // Scoping to the activity means other fragments of the same activity get this same
        // VideoViewModel instance.
        viewModel = ViewModelProviders.of(requireActivity(), factory).get(VideoViewModel.class);
        // Observed with the view lifecycle owner so the observer is removed when the view is
        // destroyed and is not added twice when the view is recreated.
        viewModel.getPrivateVideos().observe(getViewLifecycleOwner(), videos -> {
            if (videos != null) {
                // A null list and an empty list both show the empty layout, but only a non-null
                // list is submitted to the adapter.
                if (videos.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                adapter.submitList(videos);
                // Drop entries whose file no longer exists on disk
                for (PrivateVideoEntity video : videos) {
                    File file = new File(video.getFilePath());
                    if (!file.exists()) {
                        // checkVideo is called once for each entry whose file path does not exist
                        // at the moment the list arrives.
                        viewModel.checkVideo(video);
                    }
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
        // Setting the key after the observer is attached starts the query; changeSort calls it
        // again with a new sort string.
        viewModel.setPrivateVideoKey(sortOrder);
        // Any value posted on the "onBackPressed" bus channel finishes the hosting activity,
        // regardless of the Boolean it carries.
        LiveDataBus.get().with("onBackPressed", Boolean.class)
                .observe(getViewLifecycleOwner(), aBoolean -> requireActivity().finish());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.menu_video, menu);
        menu.findItem(ViewIds.action_search).setVisible(false);
        menu.findItem(ViewIds.action_encrypt_video).setVisible(false);
        menu.findItem(ViewIds.action_sort_by_num).setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(ViewIds.action_folder).setVisible(false);
        updateSortMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().finish();
        } else if (item.getItemId() == ViewIds.action_select) {
            // Selection is not started on an empty list, and nothing happens if selection is
            // already active.
            if (adapter.getCount() <= 0) {
                return true;
            }
            if (!selectionMode) {
                selectionMode = true;
                SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                if (animator != null)
                    animator.setSupportsChangeAnimations(false);
                adapter.setEditMode(selectionMode);
                ((AppCompatActivity) requireActivity()).startSupportActionMode(VideoListFragment2.this);
            }
        } else if (item.getItemId() == ViewIds.action_sort_by_title) {
            changeSort("video_title");
        } else if (item.getItemId() == ViewIds.action_sort_by_size) {
            changeSort("video_size");
        } else if (item.getItemId() == ViewIds.action_sort_by_duration) {
            changeSort("video_duration");
        } else if (item.getItemId() == ViewIds.action_sort_by_date) {
            changeSort("date_modified");
        } else if (item.getItemId() == ViewIds.action_view_list) {
            // The list and grid entries return early when the stored mode already matches, so the
            // layout is not rebuilt needlessly.
            if (SettingsStore.getInstance(requireActivity()).getBoolean("video_is_list", true))
                return true;
            setLayoutList(true);
        } else if (item.getItemId() == ViewIds.action_view_grid) {
            if (!SettingsStore.getInstance(requireActivity()).getBoolean("video_is_list", true))
                return true;
            setLayoutList(false);
        }
        // Handled entries still fall through to the superclass, whose result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(MenuIds.menu_action_mode, menu);
        this.actionMode = actionMode;
        this.actionMode.setTitle("0/" + adapter.getCount());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The cast and the private field lookup throw if the action mode is not a
        // StandaloneActionMode or the field is absent; catching Throwable lets the mode open with
        // its default background in that case.
        try {
            // Tint the action mode bar through its private view field
            Field f;
            f = StandaloneActionMode.class.getDeclaredField("mContextView");
            f.setAccessible(true);
            View v = (View) f.get((StandaloneActionMode) actionMode);
            v.setBackgroundResource(ColorIds.colorPrimary);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On API 21 and above the status bar is painted with the primary color while selection is
        // active; onDestroyActionMode clears it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(requireActivity(), ColorIds.colorPrimary));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Select-all toggles between every item and none, based on whether all are already
        // selected, then updates the "selected/total" title.
        if (menuItem.getItemId() == ViewIds.action_select_all) {
            if (adapter.getCount() == 0) {
                return false;
            }
            if (adapter.getSelectedItems().size() != adapter.getCount()) {
                menuItem.setTitle(StringIds.action_unselect_all);
                adapter.setAllSelected(true);
            } else {
                menuItem.setTitle(StringIds.action_select_all);
                adapter.setAllSelected(false);
            }
            actionMode.setTitle(adapter.getSelectedItems().size() + "/" + adapter.getCount());
        } else if (menuItem.getItemId() == ViewIds.action_delete) {
            // The adapter's selection is captured before the dialog opens, so the delete uses the
            // items selected when the button was tapped.
            List selectedVideos = adapter.getSelectedItems();
            if (selectedVideos.isEmpty()) {
                Toast.makeText(requireActivity(), StringIds.nothing_selectd, Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(requireActivity()).setTitle(StringIds.delete_warning)
                        .setPositiveButton(StringIds.ok, (dialog, which) -> {
                            deleteVideos(selectedVideos);
                            dialog.dismiss();
                            // Finishing the action mode after the delete triggers
                            // onDestroyActionMode, which leaves selection mode.
                            actionMode.finish();
                        })
                        .setNegativeButton(StringIds.cancel, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        }
        // Returns false for every item, including the ones it handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Resetting the flag here covers every exit, whether by back, the close button or
        // actionMode.finish().
        selectionMode = false;
        adapter.setEditMode(selectionMode);
        // Restore the transparent status bar once the action mode has closed
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getActivity() != null) {
                    Window window = getActivity().getWindow();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.argb(0, 0, 0, 0));
                }
            }
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (animator != null)
                animator.setSupportsChangeAnimations(true);
        }, 400);
    }

    @SuppressLint("SetTextI18n")
    private void showDetails(VideoEntity video) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        View v = LayoutInflater.from(requireActivity()).inflate(LayoutIds.layout_dialog_details, null, false);
        TextView tvName = v.findViewById(ViewIds.tv_details_name);
        TextView tvLocation = v.findViewById(ViewIds.tv_details_location);
        TextView tvSize = v.findViewById(ViewIds.tv_details_size);
        TextView tvFormat = v.findViewById(ViewIds.tv_details_format);
        TextView tvDuration = v.findViewById(ViewIds.tv_details_duration);
        TextView tvResolution = v.findViewById(ViewIds.tv_details_resolution);
        TextView tvDateModified = v.findViewById(ViewIds.tv_details_date_modified);

        tvName.setText(video.getTitle());
        tvLocation.setText(getString(StringIds.encrypted));
        // Bytes are divided by 1024 twice, so 5,242,880 bytes shows as "5.0 MB".
        tvSize.setText(String.format(Locale.getDefault(), "%.1f MB", (float) video.getSize() / 1024 / 1024));
        // The format is the text after the last dot of the source path; with no dot, lastIndexOf
        // gives -1 and the whole path is shown.
        tvFormat.setText(video.getSourcePath().substring(video.getSourcePath().lastIndexOf(".") + 1));
        // Durations over one hour use HH:mm:ss, others mm:ss; with the GMT time zone the
        // millisecond count formats as elapsed time, so 90,000 ms shows "01:30".
        SimpleDateFormat durationFormat = new SimpleDateFormat(video.getDuration() > (60 * 60 * 1000) ? "HH:mm:ss" : "mm:ss", Locale.getDefault());
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        tvDuration.setText(durationFormat.format(new Date(video.getDuration())));
        tvResolution.setText(video.getWidth() + "×" + video.getHeight());
        // The stored modification time is in seconds, so it is multiplied by 1000 to get the
        // milliseconds Date expects.
        tvDateModified.setText(sdf.format(new Date(video.getDateModified() * 1000L)));

        new AlertDialog.Builder(requireActivity()).setTitle(StringIds.action_details)
                .setView(v)
                .setPositiveButton(StringIds.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * checkVideoItems returns a LiveData result; only a true value counts as success and also
     * removes the videos from any running player queue, while null or false shows the failure
     * toast.
     */
    private void deleteVideos(List<VideoEntity> videos) {
        viewModel.checkVideoItems(videos).observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean != null && aBoolean) {
                Toast.makeText(requireActivity(), getString(StringIds.delete_success), Toast.LENGTH_SHORT).show();
                removeFromQueue(videos);
            } else {
                Toast.makeText(requireActivity(), getString(StringIds.delete_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Worked examples: with "date_modified desc", choosing date gives "date_modified asc" and
     * choosing it again gives "date_modified desc"; choosing title instead gives "video_title
     * desc".
     */
    private void changeSort(String s) {
        // Same key toggles the direction, a new key starts descending
        if (sortOrder.contains(s)) {
            if (!sortOrder.contains("asc")) {
                sortOrder = s + " asc";
            } else {
                sortOrder = s + " desc";
            }
        } else {
            sortOrder = s + " desc";
        }
        // The new order is applied to the query, posted on the bus for other listeners, saved to
        // settings, and the menu is invalidated so updateSortMenu relabels the entries.
        viewModel.setPrivateVideoKey(sortOrder);
        LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
        SettingsStore.getInstance(requireActivity().getApplicationContext()).putString("video_sort", sortOrder);
        ((AppCompatActivity) requireActivity()).supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing unless a player is locked or auto-playing, since only then does the controller
     * hold a queue that can contain these videos.
     */
    private void removeFromQueue(List<VideoEntity> list) {
        if (!PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked()
                && !PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay()) {
            return;
        }
        // Set only when the video that was playing is removed while others remain; play restarts
        // once after the loop rather than once per removed video.
        boolean playNext = false;
        for (VideoEntity video : list) {
            if (PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().contains(video)) {
                // When the removed video is the only one queued, the matching close broadcast is
                // sent, to the background service if locked or to the play activity if
                // auto-playing, and the queue is left as it is.
                if (PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().size() == 1) {
                    // Last queued video removed: close the running player
                    if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked()) {
                        requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_CLOSE));
                        playNext = false;
                    } else if (PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay()) {
                        requireActivity().sendBroadcast(new Intent(VideoPlayActivity.ACTION_CLOSE));
                        playNext = false;
                    }
                } else {
                    int index = PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().indexOf(video);
                    int currentIndex = PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex();
                    // The video list and the data sources are removed at the same index so that
                    // the two lists stay aligned.
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().remove(index);
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getDataSources().remove(index);
                    // Example with a queue of 3: removing index 2 while current is 2 leaves size
                    // 2, so current moves back to 1; removing index 0 while current is 2 moves
                    // current to 1; removing index 1 while current is 0 leaves current at 0.
                    if (index == currentIndex) {
                        playNext = true;
                        int size = PlayerController.getInstance(requireActivity().getApplicationContext()).getDataSources().size();
                        if (currentIndex == size) {
                            currentIndex--;
                        }
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(currentIndex);
                    } else if (index < currentIndex) {
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(--currentIndex);
                    }
                }
            }
        }
        if (playNext) {
            // playCurrent plays whatever index the loop left as current.
            PlayerController.getInstance(requireActivity().getApplicationContext()).playCurrent();
        }
    }

    /**
     * Hands the adapter's whole list to the player as its queue, with the tapped position as the
     * starting item; a missing file only shows a toast.
     */
    private void playVideo(int position) {
        File file = new File(adapter.getItem(position).getFilePath());
        if (!file.exists()) {
            Toast.makeText(requireActivity(), StringIds.video_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The queue is a new ArrayList built from the adapter's items, so later removals from the
        // controller's list do not go through the adapter's list object.
        ArrayList<VideoEntity> list = new ArrayList<>(adapter.getItems());
        // If a player is already running, progress for the video it was showing is saved before
        // the queue is replaced, and playback switches to the new position in place.
        if (PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay() || PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked()) {
            saveProgress(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentPosition());
            PlayerController.getInstance(requireActivity().getApplicationContext()).setVideoList(list);
            PlayerController.getInstance(requireActivity().getApplicationContext()).setShowing(false);
            PlayerController.getInstance(requireActivity().getApplicationContext()).playAt(position);
            if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked()) {
                // A locked player runs in the background service, which is told to refresh after
                // the switch.
                requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_REFRESH));
            }
        } else {
            // With no player running, the queue and start index are set first, because the play
            // activity reads them from the controller when it starts.
            PlayerController.getInstance(requireActivity().getApplicationContext()).setVideoList(list);
            PlayerController.getInstance(requireActivity().getApplicationContext()).setShowing(false);
            PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(position);
            startActivity(new Intent(requireActivity(), VideoPlayActivity.class));
        }
    }

    /**
     * Rereads the stored sort and gives the active column a title showing its direction, resetting
     * the others to plain titles; columns are matched by substring in the order title, size,
     * duration, date.
     */
    private void updateSortMenu(Menu menu) {
        menu.findItem(ViewIds.action_sort_by_num).setVisible(false);
        menu.findItem(ViewIds.action_search).setVisible(false);
        sortOrder = SettingsStore.getInstance(requireActivity().getApplicationContext()).getString("video_sort", "date_modified desc");
        if (sortOrder.contains("video_title")) {
            if (sortOrder.contains("desc")) {
                menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title_desc);
            } else {
                menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title_asc);
            }
            menu.findItem(ViewIds.action_sort_by_size).setTitle(StringIds.action_sort_by_size);
            menu.findItem(ViewIds.action_sort_by_duration).setTitle(StringIds.action_sort_by_duration);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date);
        } else if (sortOrder.contains("video_size")) {
            if (sortOrder.contains("desc")) {
                menu.findItem(ViewIds.action_sort_by_size).setTitle(StringIds.action_sort_by_size_desc);
            } else {
                menu.findItem(ViewIds.action_sort_by_size).setTitle(StringIds.action_sort_by_size_asc);
            }
            menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title);
            menu.findItem(ViewIds.action_sort_by_duration).setTitle(StringIds.action_sort_by_duration);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date);
        } else if (sortOrder.contains("video_duration")) {
            if (sortOrder.contains("desc")) {
                menu.findItem(ViewIds.action_sort_by_duration).setTitle(StringIds.action_sort_by_duration_desc);
            } else {
                menu.findItem(ViewIds.action_sort_by_duration).setTitle(StringIds.action_sort_by_duration_asc);
            }
            menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title);
            menu.findItem(ViewIds.action_sort_by_size).setTitle(StringIds.action_sort_by_size);
            menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date);
        } else if (sortOrder.contains("date_modified")) {
            if (sortOrder.contains("desc")) {
                menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date_desc);
            } else {
                menu.findItem(ViewIds.action_sort_by_date).setTitle(StringIds.action_sort_by_date_asc);
            }
            menu.findItem(ViewIds.action_sort_by_title).setTitle(StringIds.action_sort_by_title);
            menu.findItem(ViewIds.action_sort_by_duration).setTitle(StringIds.action_sort_by_duration);
            menu.findItem(ViewIds.action_sort_by_size).setTitle(StringIds.action_sort_by_size);
        }
    }

    /**
     * Records play count, last position and percentage for the item at the controller's current
     * index; entries whose source path contains "http" are skipped.
     */
    private void saveProgress(int current) {
        VideoEntity currentVideo = PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList()
                .get(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex());
        // Progress is only kept for local files
        if (currentVideo.getSourcePath().toLowerCase().contains("http") || currentVideo.getSourcePath().toLowerCase().contains("https")) {
            return;
        }
        // A stored duration of zero falls back to the player's duration, so the percentage
        // has a divisor.
        int duration = (int) ((currentVideo.getDuration() == 0) ? PlayerController.getInstance(requireActivity().getApplicationContext()).getDuration() : currentVideo.getDuration());
        VideoEntity videoEntity = new VideoEntity(currentVideo);
        videoEntity.setPlayCount(currentVideo.getPlayCount() + 1);
        videoEntity.setLastPosition(current);
        // Example: a position of 30,000 ms in a 120,000 ms video stores a progress of 25.
        videoEntity.setProgress((int) (current / (float) duration * 100f));
        // With a view model the updated entity is passed to removePrivateVideos or removeVideos;
        // without one, the matching DAO update runs on the database executor so it stays off the
        // main thread.
        if (viewModel != null) {
            if (currentVideo.isPrivate()) {
                // A private entry is copied into a PrivateVideoEntity, and its id, path and
                // private flag are set on it explicitly before it is handed on.
                PrivateVideoEntity privateVideoEntity = new PrivateVideoEntity(videoEntity);
                privateVideoEntity.setVideoId(videoEntity.getVideoId());
                privateVideoEntity.setFilePath(videoEntity.getFilePath());
                privateVideoEntity.setPrivate(videoEntity.isPrivate());
                viewModel.removePrivateVideos(privateVideoEntity);
            } else {
                viewModel.removeVideos(videoEntity);
            }
        } else {
            new DatabaseExecutor().getExecutor().execute(() -> {
                MediaDatabase db = MediaDatabase.getInstance(requireActivity().getApplicationContext());
                if (currentVideo.isPrivate()) {
                    PrivateVideoEntity privateVideoEntity = new PrivateVideoEntity(videoEntity);
                    privateVideoEntity.setVideoId(videoEntity.getVideoId());
                    privateVideoEntity.setFilePath(videoEntity.getFilePath());
                    privateVideoEntity.setPrivate(videoEntity.isPrivate());
                    db.privateVideoDao().update(privateVideoEntity);
                } else {
                    db.videoDao().update(videoEntity);
                }
            });
        }
        // The last-played id and folder are stored only for non-private entries.
        if (!currentVideo.isPrivate()) {
            SettingsStore.getInstance(requireActivity()).putLong("last_play", currentVideo.getVideoId());
            SettingsStore.getInstance(requireActivity()).putString("last_play_folder",
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getPlayingFolder());
        }
    }

    /**
     * Changes the span count in place rather than building a new layout manager, then saves the
     * mode and posts it on the "video_is_list" bus channel; nothing changes if no layout manager
     * is attached.
     */
    private void setLayoutList(boolean value) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(value ? 1 : 2);
            adapter.setListMode(value);
            SettingsStore.getInstance(requireActivity()).putBoolean("video_is_list", value);
            LiveDataBus.get().with("video_is_list", Boolean.class).setValue(value);
        }
    }
}
