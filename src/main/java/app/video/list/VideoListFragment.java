/*
 * Shows videos in a RecyclerView that switches between a one-column list and a two-column grid,
 * and lets the user play, trim, encrypt, share, rename, delete and inspect them. Arguments pick
 * one of three sources: all videos (folder id 0), one folder (a positive id) or a search query (id
 * -1). onCreate reads the arguments, and onViewCreated builds the adapter and calls observeVideos,
 * which binds a VideoViewModel whose LiveData feeds the adapter. Playback goes through the
 * PlayerController singleton. Sort order and layout mode are saved in SettingsStore and posted on
 * LiveDataBus.
 */
package app.video.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.video.DeviceUtils;
import app.video.player.R;
import app.video.player.data.executor.DatabaseExecutor;
import app.video.viewmodel.VideoViewModel;
import app.video.adapter.VideoListAdapter;
import app.video.util.KeyboardUtil;
import app.video.util.SettingsStore;

import com.fenvaro.coplayer.entity.DataSource;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.trimmer.VideoTrimmer;
import com.fenvaro.video.ui.activity.FolderDetailsActivity;
import com.fenvaro.video.ui.activity.PrivateVideosActivity;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.ActionModeListener;
import com.fenvaro.video.ui.widget.SpacingItemDecoration;
import com.fenvaro.video.ui.widget.VideoModeListener;
import com.fenvaro.video.ui.widget.livedatabus.LiveDataBus;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.view.AnimationRecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own ActionMode.Callback, so the selection bar started from a long press or from the
 * select menu item calls back into the four callback methods below.
 */
public class VideoListFragment extends Fragment implements ActionMode.Callback
{
    public static final String TAG = VideoListFragment.class.getSimpleName();

    // UI
    private AnimationRecyclerView recyclerView;
    /**
     * Made visible whenever the observed list is null or empty, and hidden otherwise.
     */
    private LinearLayout emptyLayout;

    // Adapter
    private VideoListAdapter adapter;

    // ViewModel
    private VideoViewModel viewModel;

    /**
     * True while items are being picked. It is kept in step with the adapter through
     * setSelectionMode, so item taps toggle selection instead of playing.
     */
    private boolean selectionMode;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so a non-null value means the
     * selection bar is showing. The delete dialog finishes it after a confirmed delete.
     */
    private ActionMode actionMode;
    /**
     * A column key plus asc or desc, such as date_modified desc. observeVideos and updateSortMenu
     * reload it from the video_sort setting, and sortBy rewrites it.
     */
    private String sortOrder;
    /**
     * Stays 0 when the fragment has no arguments (all videos), holds a positive id for a single
     * folder and is -1 for search results. observeVideos, sortBy and the menu code branch on these
     * three ranges.
     */
    private long folderId;
    private String query;
    /**
     * Read from the arguments with a default of true. A fragment built by newInstance has no
     * arguments, so this stays false and the folder item keeps its inflated title.
     */
    private boolean changeMenuTitle;

    /**
     * Receives adapter callbacks by position. Each handler looks the entity up again through
     * adapter.getItem, so a position must refer to the list most recently submitted.
     */
    private VideoListAdapter.ClickListener itemListener = new VideoListAdapter.ClickListener()
    {
        @SuppressLint("MissingPermission")
        @Override
        public void onMoreClick(View view, int i) {
            // The entity is captured once here, so every menu action below works on this item,
            // except play, which reads position i again.
            VideoEntity videoEntity = adapter.getItem(i);

            PopupMenu menu = new PopupMenu(requireActivity(),view, Gravity.END);
            menu.inflate(R.menu.menu_video_item);
            // Trimming is offered only when the path ends in .mp4, and the match is
            // case-sensitive, so a path ending in .MP4 hides the item.
            menu.getMenu().findItem(R.id.action_cut).setVisible(videoEntity.getPath().endsWith(".mp4"));
            menu.show();

            menu.setOnMenuItemClickListener(menuItem -> {

                if (menuItem.getItemId() == R.id.action_play)
                {
                    playVideo(i);
                } else if(menuItem.getItemId() == R.id.action_cut)
                {
                    if(!TextUtils.isEmpty(videoEntity.getPath()))
                    {
                        // If the file is missing, the click is consumed silently with no toast,
                        // unlike playVideo.
                        if(!new File(videoEntity.getPath()).exists())
                        {
                            return true;
                        }

                        VideoTrimmer videoTrimmerIntentBuilder = new VideoTrimmer.Builder(requireActivity(), videoEntity.getPath()).build();
                        // Starts the trimmer built from the file path, passing request code 65281.
                        videoTrimmerIntentBuilder.start(65281);
                    }
                } else if (menuItem.getItemId() == R.id.action_encrypt)
                {
                    // Encrypt video
                    new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.encrypt_title)
                        .setMessage(R.string.encrypt_message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {

                            SettingsStore sp = SettingsStore.getInstance(requireActivity());
                            final String pin = sp.getString("pin_code", "");
                            // When no pin_code is stored, the video is handed to
                            // PrivateVideosActivity in the video extra instead of being flagged
                            // here.
                            if (TextUtils.isEmpty(pin))
                            {
                                Intent intent = new Intent(requireActivity(), PrivateVideosActivity.class);
                                intent.putExtra("video",videoEntity);
                                startActivity(intent);
                            } else
                            {
                                // setVideoFlag returns LiveData that is observed with the fragment
                                // itself as owner, not with the view lifecycle that the rename and
                                // delete paths use.
                                viewModel.setVideoFlag(videoEntity, true)
                                        .observe(VideoListFragment.this, aBoolean -> {
                                    int tipResId;
                                    // A null result counts as failure and shows the failure toast.
                                    if (aBoolean != null && aBoolean)
                                    {
                                        // When encrypting the currently playing videos, the videoList is updated and the playerList is remove
                                        if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked()
                                                || PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay())
                                        {
                                            List<VideoEntity> videoEntities = new ArrayList<>(1);
                                            videoEntities.add(videoEntity);
                                            // removeFromPlayQueue repeats the locked/auto-play
                                            // test itself, so the check above only avoids building
                                            // the one-item list when no session is running.
                                            removeFromPlayQueue(videoEntities);
                                        }

                                        tipResId = R.string.encrypt_success;
                                    } else
                                    {
                                        tipResId = R.string.encrypt_fail;
                                    }

                                    Toast.makeText(requireActivity(), tipResId, Toast.LENGTH_SHORT).show();
                                });

                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .show();

                } else if (menuItem.getItemId() == R.id.action_share)
                {
                    // Share Video
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File temp = new File(videoEntity.getPath());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getApplication().getPackageName() + ".video_fileprovider", temp);
                    } else
                    {
                        uri = Uri.fromFile(temp);
                    }

                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("*/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
                } else if (menuItem.getItemId() == R.id.action_rename)
                {
                    // Rename Video
                    View renameLayout = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_dialog_rename, null, false);
                    // The field is prefilled with the current title, so an unedited confirm
                    // matches the title and skips the view model.
                    AppCompatEditText renameEdit = renameLayout.findViewById(R.id.et_rename);
                    renameEdit.setText(videoEntity.getTitle());
                    // Show keyboard
                    KeyboardUtil.showKeyboard(requireActivity(), renameEdit);

                    // The positive button gets a null listener here, and its real handler is
                    // attached after show(). A builder-set button dismisses the dialog on any
                    // click, and getButton returns null before show(). Handled this way, an empty
                    // name can keep the dialog open.
                    AlertDialog renameDialog = new AlertDialog.Builder(requireActivity(), R.style.AppTheme_VideoAlertDialog)
                        .setTitle(R.string.action_rename)
                        .setView(renameLayout)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            // Hide keyboard
                            KeyboardUtil.hideKeyboard(requireActivity(), renameEdit);
                            dialog.dismiss();
                        })
                        .show();

                    renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {

                        CharSequence editable = renameEdit.getText();
                        // Null text is treated as empty and surrounding whitespace is trimmed, so
                        // a name made only of spaces is rejected with the rename_empty toast.
                        final String videoName = editable == null ? "" : editable.toString().trim();
                        if (TextUtils.isEmpty(videoName))
                        {
                            Toast.makeText(requireActivity(), R.string.rename_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An unchanged title skips the view model call but still hides the
                        // keyboard and closes the dialog.
                        if (!TextUtils.equals(videoName, videoEntity.getTitle()))
                        {
                            // queryVideo receives the old entity and the new name. Only a false or
                            // null result is reported; success shows nothing here.
                            viewModel.queryVideo(videoEntity, videoName)
                                .observe(getViewLifecycleOwner(), result -> {
                                    if (result == null || !result)
                                    {
                                        Toast.makeText(requireActivity(), getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }

                        KeyboardUtil.hideKeyboard(requireActivity(), renameEdit);
                        renameDialog.dismiss();
                    });
                }  else if (menuItem.getItemId() == R.id.action_delete)
                {
                    // Delete Video
                    List<VideoEntity> selectedVideos = new ArrayList<>(1);
                    selectedVideos.add(videoEntity);
                    // A single-item delete reuses the same confirmation dialog as a
                    // multi-selection delete.
                    showDeleteDialog(selectedVideos);
                } else if (menuItem.getItemId() == R.id.action_details)
                {
                    // Video details
                    showDetails(videoEntity);
                }
                return true;
            });
        }

        @Override
        public void onItemClick(View view, int i) {
            // In selection mode a tap toggles the item and the bar title shows selected/total, for
            // example 3/10. When every item is selected, the bar's select-all item is retitled to
            // unselect all, and it is switched back otherwise.
            if (selectionMode)
            {
                adapter.toggleSelection(i);
                if (actionMode != null)
                {
                    // Set title
                    actionMode.setTitle(adapter.getSelectedItems().size() + "/" + adapter.getCount());
                    if (adapter.getSelectedItems().size() == adapter.getCount())
                    {
                        actionMode.getMenu().findItem(R.id.action_select_all).setTitle(R.string.action_unselect_all);
                    } else
                    {
                        actionMode.getMenu().findItem(R.id.action_select_all).setTitle(R.string.action_select_all);
                    }
                }
            } else
            {
                // Play video
                playVideo(i);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int i) {
            VideoEntity videoEntity = adapter.getItem(i);
            // A position with no entity ignores the long press and reports it as unhandled.
            if (videoEntity == null)
            {
                return false;
            }

            // Start selection mode
            if (selectionMode)
            {
                // While already selecting, a long press behaves exactly like a tap.
                onItemClick(view, i);

                return true;
            }

            ((AppCompatActivity) requireActivity()).startSupportActionMode(VideoListFragment.this);

            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            // Vibrate
            Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // A 30 ms haptic tick: API 26 and later use VibrationEffect, and older versions use
            // the duration-only overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else
            {
                vibrator.vibrate(30);
            }
            if (animator != null)
            {
                // Change animations are switched off while selecting, so toggling an item redraws
                // it without the default cross-fade. onDestroyActionMode switches them back on
                // after its delay.
                animator.setSupportsChangeAnimations(false);
            }
            // The long-pressed item itself is not selected. The title starts at 0/N, and the first
            // tap toggles an item.
            selectionMode = true;
            adapter.setSelectionMode(selectionMode);
            return false;
        }
    };

    public static VideoListFragment newInstance()
    {
        // No arguments: folderId stays 0 and query stays null, which selects the all-videos source
        // and leaves changeMenuTitle false.
        return new VideoListFragment();
    }

    public static VideoListFragment newFolderInstance(long folderId)
    {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        // A positive folder_id makes observeVideos and sortBy use the folder-keyed view model.
        args.putLong("folder_id", folderId);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    public static VideoListFragment newSearchInstance(String query)
    {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        // folder_id -1 marks a search. observeVideos uses the search source only when the query is
        // also non-empty; with an empty query it falls back to all videos.
        args.putLong("folder_id", -1L);
        videoListFragment.setArguments(args);
        return videoListFragment;
    }

    /**
     * Replaces this fragment with the folder view in fl_container, reusing a FolderFragment
     * already registered under the folder tag. It tells the host through VideoModeListener that
     * video mode is off and stores is_video false so the choice persists. The host must implement
     * VideoModeListener, or the cast throws.
     */
    public void showFolders()
    {
        ((VideoModeListener)requireActivity()).setVideoMode(false);

        FolderFragment folderFragment = (FolderFragment) requireFragmentManager().findFragmentByTag(getString(R.string.folder));
        if (folderFragment == null)
        {
            folderFragment = new FolderFragment();
        }

        FragmentTransaction transaction = requireFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, folderFragment, getString(R.string.folder));

        transaction.commit();
        SettingsStore.getInstance(requireContext()).put("is_video", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionMode = false;
        actionMode = null;
        adapter.setSelectionMode(selectionMode);
        // The host must implement ActionModeListener. The getActivity check keeps requireActivity
        // from throwing when the fragment is already detached.
        if(getActivity() != null)
        {
            ((ActionModeListener)requireActivity()).onActionModeChanged(false);
        }
        // Status bar and item animator are restored 400 ms after selection ends. The fragment may
        // be detached by then, so getActivity() is checked again inside the delayed block.
        new Handler().postDelayed(() -> {

            // A transparent status bar here reverses the colorPrimary that onPrepareActionMode
            // applied when selection began.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null)
            {
                final Window window = requireActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            if (animator != null)
            {
                animator.setSupportsChangeAnimations(true);
            }

        }, 400);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        SettingsStore sp = SettingsStore.getInstance(requireActivity());
        // If video_is_list was never stored, the default is a list on non-phone devices and a grid
        // on phones. The view-list and view-grid menu handlers use the same default, so they agree
        // with what is on screen.
        final boolean isList = sp.getBoolean("video_is_list", !DeviceUtils.isPhone());

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        AppCompatImageView emptyImage = view.findViewById(R.id.iv_empty);

        emptyImage.setImageResource(R.drawable.ic_no_video);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_view_default_spacing)));
        // One column for list mode and two for grid. Later switches only call setSpanCount on this
        // same manager, so the casts to GridLayoutManager elsewhere rely on it being set here.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), isList ? 1 : 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The entry animation is chosen once from the initial mode and is not swapped by later
        // layout switches.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(requireActivity(),
                isList ? R.anim.layout_animation_list : R.anim.layout_animation_grid));

        adapter = new VideoListAdapter(requireActivity(), isList);
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemListener);
        // observeVideos must run after the adapter and emptyLayout are assigned, because its
        // observers write to both.
        observeVideos();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Paints the status bar with colorPrimary while selecting and tells the host that action
        // mode is on. Returning true reports that the menu was updated.
        if (getActivity() != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                final Window window = requireActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
            }
            ((ActionModeListener)requireActivity()).onActionModeChanged(true);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_select_all)
        {
            // With an empty list, select-all does nothing and returns false.
            if (adapter.getCount() == 0)
            {
                return false;
            }

            // Selects everything unless everything is already selected. For example, 4 of 10
            // selected becomes all 10 and the title 10/10, while 10 of 10 clears to 0/10 and the
            // item is retitled back to select all.
            if (adapter.getSelectedItems().size() != adapter.getCount())
            {
                adapter.selectAll(true);
                menuItem.setTitle(R.string.action_unselect_all);
            } else
            {
                adapter.selectAll(false);
                menuItem.setTitle(R.string.action_select_all);
            }

            mode.setTitle(adapter.getSelectedItems().size() + "/" + adapter.getCount());
        } else if (menuItem.getItemId() == R.id.action_delete)
        {
            // An empty selection or a detached fragment shows the nothing-selected toast instead
            // of the dialog.
            if (adapter.getSelectedItems().isEmpty() || getActivity() == null)
            {
                Toast.makeText(getActivity(), R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
                return true;
            }

            showDeleteDialog(adapter.getSelectedItems());
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_folder);
        MenuItem privateItem = menu.findItem(R.id.action_encrypt_video);
        // The folder view hides the folder switch but keeps the private-videos item, and search
        // results hide both. The all-videos list shows both and, when changeMenuTitle is true,
        // retitles the folder item with the folder string.
        if (folderId > 0)
        {
            item.setVisible(false);
            privateItem.setVisible(true);
        } else if (!TextUtils.isEmpty(query))
        {
            item.setVisible(false);
            privateItem.setVisible(false);
        } else
        {
            item.setVisible(true);
            privateItem.setVisible(true);
            if (changeMenuTitle)
            {
                menu.findItem(R.id.action_folder).setTitle(getString(R.string.folder));
            }
        }

        // The sort titles are recomputed on every menu preparation, so they follow the order
        // sortBy saved most recently.
        updateSortMenu(menu);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        // The title starts at zero selected out of the adapter's current count, for example 0/25.
        mode.setTitle("0/" + adapter.getCount());
        return true;
    }

    private void updateSortMenu(Menu menu)
    {
        // Sort-by-number is hidden in every mode, and search is hidden whenever the fragment shows
        // a folder or search results.
        menu.findItem(R.id.action_sort_by_num).setVisible(false);
        if (folderId > 0L || !TextUtils.isEmpty(query))
        {
            menu.findItem(R.id.action_search).setVisible(false);
        }

        SettingsStore sp = SettingsStore.getInstance(requireActivity().getApplicationContext());
        // The active key's item gets a direction-specific title and the other three get their
        // plain titles. For example, video_size asc gives the size item the ascending title. An
        // order containing none of the four keys leaves every title as it was.
        sortOrder = sp.getString("video_sort", "date_modified desc");

        if (sortOrder.contains("video_title"))
        {
            if (sortOrder.contains("desc"))
            {
                menu.findItem(R.id.action_sort_by_title).setTitle(R.string.action_sort_by_title_desc);
            } else
            {
                menu.findItem(R.id.action_sort_by_title).setTitle(R.string.action_sort_by_title_asc);
            }
            menu.findItem(R.id.action_sort_by_size).setTitle(R.string.action_sort_by_size);
            menu.findItem(R.id.action_sort_by_duration).setTitle(R.string.action_sort_by_duration);
            menu.findItem(R.id.action_sort_by_date).setTitle(R.string.action_sort_by_date);
        } else if (sortOrder.contains("video_size"))
        {
            if (sortOrder.contains("desc"))
            {
                menu.findItem(R.id.action_sort_by_size).setTitle(R.string.action_sort_by_size_desc);
            } else
            {
                menu.findItem(R.id.action_sort_by_size).setTitle(R.string.action_sort_by_size_asc);
            }
            menu.findItem(R.id.action_sort_by_title).setTitle(R.string.action_sort_by_title);
            menu.findItem(R.id.action_sort_by_duration).setTitle(R.string.action_sort_by_duration);
            menu.findItem(R.id.action_sort_by_date).setTitle(R.string.action_sort_by_date);
        } else if (sortOrder.contains("video_duration"))
        {
            if (sortOrder.contains("desc"))
            {
                menu.findItem(R.id.action_sort_by_duration).setTitle(R.string.action_sort_by_duration_desc);
            } else
            {
                menu.findItem(R.id.action_sort_by_duration).setTitle(R.string.action_sort_by_duration_asc);
            }
            menu.findItem(R.id.action_sort_by_title).setTitle(R.string.action_sort_by_title);
            menu.findItem(R.id.action_sort_by_size).setTitle(R.string.action_sort_by_size);
            menu.findItem(R.id.action_sort_by_date).setTitle(R.string.action_sort_by_date);
        } else if (sortOrder.contains("date_modified"))
        {
            if (sortOrder.contains("desc"))
            {
                menu.findItem(R.id.action_sort_by_date).setTitle(R.string.action_sort_by_date_desc);
            } else
            {
                menu.findItem(R.id.action_sort_by_date).setTitle(R.string.action_sort_by_date_asc);
            }
            menu.findItem(R.id.action_sort_by_title).setTitle(R.string.action_sort_by_title);
            menu.findItem(R.id.action_sort_by_duration).setTitle(R.string.action_sort_by_duration);
            menu.findItem(R.id.action_sort_by_size).setTitle(R.string.action_sort_by_size);
        }
    }

    // Observe video data source
    private void observeVideos()
    {
        // A detached fragment has no application to build the factory from, so nothing is
        // observed.
        if (getActivity() == null)
        {
            return;
        }

        SettingsStore sp = SettingsStore.getInstance(getActivity().getApplicationContext());
        // Only the folder and search branches pass this order to their view model; the all-videos
        // branch observes getSortedVideos without it.
        sortOrder = sp.getString("video_sort", "date_modified desc");

        VideoViewModel.Factory factory = new VideoViewModel.Factory(getActivity().getApplication());
        if (folderId > 0L)
        {
            // The view model is scoped to the activity and keyed by the folder id string, so
            // fragments for different folders in one activity get separate instances that survive
            // recreation. setVideoKey supplies folder and order before getVideosByKey is observed.
            viewModel = ViewModelProviders.of(getActivity(), factory).get(String.valueOf(folderId), VideoViewModel.class);
            viewModel.setVideoKey(folderId, sortOrder);
            viewModel.getVideosByKey().observe(getViewLifecycleOwner(), videoEntities -> {
                // Empty or null data shows the empty layout. Null also skips submitList, so the
                // previous list stays on screen.
                emptyLayout.setVisibility(videoEntities == null || videoEntities.isEmpty() ? View.VISIBLE : View.GONE);
                if (videoEntities != null)
                {
                    adapter.submitList(videoEntities);
                }
            });
        } else if (folderId < 0 && !TextUtils.isEmpty(query))
        {
            // Query
            viewModel = ViewModelProviders.of(getActivity(), factory).get(query, VideoViewModel.class);
            // This instance is keyed by the query text. setSortPair feeds the query and order
            // before getOrderedVideos is observed.
            viewModel.setSortPair(query, sortOrder);
            viewModel.getOrderedVideos().observe(getViewLifecycleOwner(), videoEntities -> {
                emptyLayout.setVisibility(videoEntities == null || videoEntities.isEmpty() ? View.VISIBLE : View.GONE);
                if (videoEntities != null)
                {
                    adapter.submitList(videoEntities);
                }
            });
        } else
        {
            // The unkeyed instance is shared with any other user of the default key in the same
            // activity.
            viewModel = ViewModelProviders.of(getActivity(), factory).get(VideoViewModel.class);
            viewModel.getSortedVideos().observe(getViewLifecycleOwner(), videoEntities -> {
                emptyLayout.setVisibility(videoEntities == null || videoEntities.isEmpty() ? View.VISIBLE : View.GONE);
                if (videoEntities != null)
                {
                    adapter.submitList(videoEntities);
                }
            });
        }

        // switch layout
        LiveDataBus.get().with("video_is_list", Boolean.class).observe(getViewLifecycleOwner(), aBoolean -> {
            // Receives layout changes posted by switchLayout from this or any other fragment on
            // the bus. Only the span and the adapter mode change here; switchLayout writes the
            // stored setting.
            if (aBoolean != null)
            {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null)
                {
                    layoutManager.setSpanCount(aBoolean ? 1 : 2);
                    adapter.setListMode(aBoolean);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search)
        {
            SearchDialogFragment searchDialogFragment = SearchDialogFragment.newInstance();
            // The chosen query opens FolderDetailsActivity with a query extra rather than
            // filtering this list in place.
            searchDialogFragment.setOnSearchListener(query -> {
                Intent intent = new Intent(requireActivity(), FolderDetailsActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
            });

            // The dialog is shown only while attached, since showing it needs the activity's
            // fragment manager.
            if (getActivity() != null)
            {
                searchDialogFragment.show(requireActivity().getSupportFragmentManager(), SearchDialogFragment.TAG);
            }
        } else if (item.getItemId() == R.id.action_folder)
        {
            showFolders();
        } else if (item.getItemId() == R.id.action_encrypt_video)
        {
            startActivity(new Intent(requireActivity(), PrivateVideosActivity.class));
        } else if (item.getItemId() == R.id.action_select)
        {
            // An empty list consumes the select item without entering selection mode.
            if (adapter.getCount() <= 0)
            {
                return true;
            }

            // Enters selection the same way the long press does, but without vibration. If
            // selection is already active, nothing happens.
            if (!selectionMode)
            {
                selectionMode = true;
                SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                if (animator != null)
                {
                    animator.setSupportsChangeAnimations(false);
                }

                adapter.setSelectionMode(selectionMode);
                // Set ActionMode
                ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
            }
        } else if (item.getItemId() == R.id.action_sort_by_title)
        {
            // Each key is the column name that sortBy stores in sortOrder and in the video_sort
            // setting.
            sortBy("video_title");
        } else if (item.getItemId() == R.id.action_sort_by_size)
        {
            sortBy("video_size");
        } else if (item.getItemId() == R.id.action_sort_by_duration)
        {
            sortBy("video_duration");
        } else if (item.getItemId() == R.id.action_sort_by_date)
        {
            sortBy("date_modified");
        } else if (item.getItemId() == R.id.action_view_list)
        {
            // Change view list
            if (SettingsStore.getInstance(requireActivity()).getBoolean("video_is_list", !DeviceUtils.isPhone()))
            {
                return true;
            }
            switchLayout(true);
        } else if (item.getItemId() == R.id.action_view_grid)
        {
            // Change view grid
            if (!SettingsStore.getInstance(requireActivity()).getBoolean("video_is_list", !DeviceUtils.isPhone()))
            {
                return true;
            }
            switchLayout(false);
        }

        return super.onOptionsItemSelected(item);
    }

    // Sort video list
    private void sortBy(String key)
    {
        // Picking the active key flips its direction, and any other key starts descending. For
        // example, with video_title asc, picking title gives video_title desc, picking it again
        // gives video_title asc, and picking size then gives video_size desc. The contains tests
        // work because none of the keys or desc contains the text asc.
        if (sortOrder.contains(key))
        {
            if (sortOrder.contains("asc"))
            {
                // Desc
                sortOrder = key + " desc";
                // Folder and search views push the new order to their keyed view model and post it
                // on video_sort_changed. The all-videos view only passes it to setVideoSortOrder.
                if (folderId != 0L)
                {
                    if (folderId > 0)
                    {
                        viewModel.setVideoKey(folderId, sortOrder);
                    } else
                    {
                        viewModel.setSortPair(query, sortOrder);
                    }
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else
                {
                    viewModel.setVideoSortOrder(sortOrder);
                }
            } else
            {
                // Asc
                sortOrder = key + " asc";
                if (folderId != 0L)
                {
                    if (folderId > 0)
                    {
                        viewModel.setVideoKey(folderId, sortOrder);
                    } else
                    {
                        viewModel.setSortPair(query, sortOrder);
                    }
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
                } else
                {
                    viewModel.setVideoSortOrder(sortOrder);
                }
            }
        } else
        {
            // Desc
            sortOrder = key + " desc";

            if (folderId != 0L)
            {
                if (folderId > 0)
                {
                    viewModel.setVideoKey(folderId, sortOrder);
                } else
                {
                    viewModel.setSortPair(query, sortOrder);
                }
                LiveDataBus.get().with("video_sort_changed", String.class).setValue(sortOrder);
            } else
            {
                viewModel.setVideoSortOrder(sortOrder);
            }
        }
        // The order is saved so observeVideos and updateSortMenu read it back. Invalidating the
        // options menu makes updateSortMenu retitle the items.
        SettingsStore sp = SettingsStore.getInstance(requireActivity().getApplicationContext());
        sp.put("video_sort", sortOrder);

        ((AppCompatActivity)requireActivity()).supportInvalidateOptionsMenu();
    }

    public void switchLayout(boolean isList)
    {
        // Nothing happens until a layout manager exists. Posting on video_is_list also reaches the
        // observer set up in observeVideos, which repeats the span change for every subscribed
        // fragment. The value is then stored as the next default for onViewCreated.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null)
        {
            layoutManager.setSpanCount(isList ? 1 : 2);
            adapter.setListMode(isList);
            LiveDataBus.get().with("video_is_list", Boolean.class).setValue(isList);
            SettingsStore.getInstance(requireActivity()).put("video_is_list", isList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so the fields are set by the time observeVideos picks a
        // source. With no arguments they keep 0, null and false.
        if (getArguments() != null)
        {
            query = getArguments().getString("query","");
            folderId = getArguments().getLong("folder_id", 0);
            changeMenuTitle = getArguments().getBoolean("change_menu_title", true);
        }
    }

    // Show video details
    @SuppressLint("SetTextI18n")
    private void showDetails(VideoEntity videoEntity) {
        // The modification date uses a fixed US-locale pattern; the size and duration use the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_dialog_details, null, false);
        TextView videoName = view.findViewById(R.id.tv_details_name);
        TextView videoLocation = view.findViewById(R.id.tv_details_location);
        TextView videoFileSize = view.findViewById(R.id.tv_details_size);
        TextView videoFileFormat = view.findViewById(R.id.tv_details_format);
        TextView videoDuration = view.findViewById(R.id.tv_details_duration);
        TextView videoResolution = view.findViewById(R.id.tv_details_resolution);
        TextView videoDateModified = view.findViewById(R.id.tv_details_date_modified);

        videoName.setText(videoEntity.getTitle());
        videoLocation.setText(new File(videoEntity.getPath()).getParent());
        // Bytes are converted to MB with one decimal, for example 157286400 bytes / 1024 / 1024
        // gives 150.0 MB.
        videoFileSize.setText(String.format(Locale.getDefault(), "%.1f MB", videoEntity.getSize() / 1024f / 1024f));
        // The format is the text after the last dot, so movie.mkv gives mkv. With no dot,
        // lastIndexOf returns -1 and the whole path is shown.
        videoFileFormat.setText(videoEntity.getPath().substring(videoEntity.getPath().lastIndexOf(".") + 1));
        // Durations over 3600000 ms (one hour) use HH:mm:ss and others use mm:ss, so 754000 ms
        // shows 12:34. Formatting in GMT makes the epoch-based Date read as elapsed time, not
        // shifted by the local offset.
        SimpleDateFormat durationFormat = new SimpleDateFormat(videoEntity.getDuration() > 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss", Locale.getDefault());
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        videoDuration.setText(durationFormat.format(new Date(videoEntity.getDuration())));
        videoResolution.setText(videoEntity.getWidth() + "\u00d7" + videoEntity.getHeight());
        // getDateModified is treated as seconds, hence the multiplication by 1000 for Date.
        videoDateModified.setText(sdf.format(new Date(videoEntity.getDateModified() * 1000L)));

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.action_details)
                .setView(view)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Delete videos
    private void deleteVideos(final List<VideoEntity> videoEntityList)
    {
        // checkVideoSet's result chooses the toast. Only on success are the entities taken out of
        // a running player's queue.
        viewModel.checkVideoSet(videoEntityList).observe(getViewLifecycleOwner(), result -> {
            if (result != null && result)
            {
                Toast.makeText(requireActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                removeFromPlayQueue(videoEntityList);
            } else
            {
                Toast.makeText(requireActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Play video
    private void playVideo(int position) {
        // A negative position, such as RecyclerView's NO_POSITION of -1, is ignored.
        if (position < 0)
        {
            return;
        }
        // A file missing from disk stops playback with a toast.
        if (!new File(adapter.getItem(position).getPath()).exists())
        {
            Toast.makeText(requireActivity(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no auto-play or locked session, the controller receives the whole current list and
        // the tapped index, and VideoPlayActivity is opened.
        if (!PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay() && !PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked())
        {
            PlayerController.getInstance(requireActivity().getApplicationContext()).setVideoList(adapter.getItems());
            PlayerController.getInstance(requireActivity().getApplicationContext()).setShowing(false);
            PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(position);
            Intent intent = new Intent(requireActivity(), VideoPlayActivity.class);
            startActivity(intent);
        } else
        {
            // A session is already running. Its position is saved before setVideoList replaces the
            // list, because saveLastPlayed finds the current entity through the controller's own
            // list and index.
            DataSource dataSource = PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentDataSource();

            // Save last video position
            saveLastPlayed(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentPosition());

            PlayerController.getInstance(requireActivity().getApplicationContext()).setVideoList(adapter.getItems());
            PlayerController.getInstance(requireActivity().getApplicationContext()).setShowing(false);

            // If the tapped item is the one already loaded, only the index is updated and playback
            // goes on. Otherwise playAt switches videos, and in a locked session the background
            // service is told with ACTION_UPDATE_VIDEO.
            if (dataSource != null && TextUtils.equals(dataSource.getData(), adapter.getItem(position).getPath()))
            {
                PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(position);
            } else
            {
                PlayerController.getInstance(requireActivity().getApplicationContext()).playAt(position);
                if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked())
                {
                    requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_UPDATE_VIDEO));
                }
            }
        }
    }

    // Save last played video
    private void saveLastPlayed(int currentTime)
    {
        // Reads the controller's list and current index, so callers must run it before replacing
        // that list.
        List<VideoEntity> list = PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList();
        if (list != null && !list.isEmpty())
        {
            // Update video absolute play position
            VideoEntity videoEntity = PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList()
                    .get(PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex());
            // Paths containing http are treated as streams and no progress is saved for them.
            if (videoEntity.getPath().toLowerCase().contains("http")
                    || videoEntity.getPath().toLowerCase().contains("https"))
            {
                return;
            }
            // If the entity reports a duration of 0, the player's duration is used instead.
            int totalDuration = videoEntity.getDuration() != 0 ? (int) videoEntity.getDuration() : PlayerController.getInstance(requireActivity().getApplicationContext()).getDuration();
            // The update goes into a copy that carries one more play, the position and a
            // percentage, for example 30000 of 120000 ms gives 25.
            VideoEntity _videoEntity = new VideoEntity(videoEntity);
            _videoEntity.setPlayCount(videoEntity.getPlayCount() + 1);
            _videoEntity.setLastPosition(currentTime);
            int percent = (int) (((float)currentTime / (float) totalDuration) * 100);
            _videoEntity.setProgress(percent);
            if (viewModel != null)
            {
                // Private entries are rebuilt as PrivateVideoEntity carrying the id, the private
                // path and the private flag, and each kind goes to its own view-model method.
                if (videoEntity.isPrivate())
                {
                    PrivateVideoEntity currentEntity = new PrivateVideoEntity(_videoEntity);
                    currentEntity.setId(_videoEntity.getId());
                    currentEntity.setPrivatePath(_videoEntity.getPrivatePath());
                    currentEntity.setPrivate(_videoEntity.isPrivate());
                    viewModel.removePrivateVideos(currentEntity);
                } else
                {
                    viewModel.removeVideos(_videoEntity);
                }
            } else
            {
                // With no view model, the same copy is written through the DAO update on the
                // DatabaseExecutor's executor instead of the calling thread.
                new DatabaseExecutor().getExecutor().execute(() -> {
                    MediaDatabase db = MediaDatabase.getInstance(requireActivity().getApplicationContext());

                    if (videoEntity.isPrivate())
                    {
                        PrivateVideoEntity currentEntity = new PrivateVideoEntity(_videoEntity);
                        currentEntity.setId(_videoEntity.getId());
                        currentEntity.setPrivatePath(_videoEntity.getPrivatePath());
                        currentEntity.setPrivate(_videoEntity.isPrivate());
                        db.privateVideoDao().update(currentEntity);
                    } else
                    {
                        db.videoDao().update(_videoEntity);
                    }

                });
            }

            // Save last view video
            if (!videoEntity.isPrivate())
            {
                // Private videos are kept out of last_play and last_play_folder; only public ones
                // are recorded there.
                SettingsStore.getInstance(requireActivity().getApplicationContext()).put("last_play", videoEntity.getId());
                SettingsStore.getInstance(requireActivity().getApplicationContext()).put("last_play_folder", PlayerController.getInstance(requireActivity().getApplicationContext()).getFolder());
            }
        }
    }

    // Remove a specified element from the playlist
    private void removeFromPlayQueue(List<VideoEntity> videoEntityList)
    {
        // Does nothing unless a locked or auto-play session is running, since only then does the
        // controller hold a live queue.
        if (!PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked() && !PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay())
        {
            return;
        }

        boolean needPlayNext = false;

        for (VideoEntity videoEntity : videoEntityList)
        {
            if (PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().contains(videoEntity))
            {
                // Removing the only queued item closes the player instead. A locked session sends
                // ACTION_CLOSE to the background service, and auto-play sends it to
                // VideoPlayActivity.
                if (PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().size() == 1)
                {
                    // stop play and close
                    if (PlayerController.getInstance(requireActivity().getApplicationContext()).isLocked())
                    {
                        requireActivity().sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_CLOSE));
                        needPlayNext = false;
                    } else if (PlayerController.getInstance(requireActivity().getApplicationContext()).isAutoPlay())
                    {
                        requireActivity().sendBroadcast(new Intent(VideoPlayActivity.ACTION_CLOSE));
                        needPlayNext = false;
                    }
                } else
                {
                    // The video list and the data-source list are removed at the same index, so
                    // the two must stay parallel.
                    int index = PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().indexOf(videoEntity);
                    int currentIndex = PlayerController.getInstance(requireActivity().getApplicationContext()).getCurrentIndex();
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getVideoList().remove(index);
                    PlayerController.getInstance(requireActivity().getApplicationContext()).getDataSourceList().remove(index);

                    // next play
                    if (index == currentIndex)
                    {
                        if (currentIndex == PlayerController.getInstance(requireActivity().getApplicationContext()).getDataSourceList().size())
                        {
                            currentIndex--;
                        }
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(currentIndex);
                        needPlayNext = true;
                    } else if (index < currentIndex)
                    {
                        currentIndex--;
                        PlayerController.getInstance(requireActivity().getApplicationContext()).setCurrentIndex(currentIndex);
                    }
                }
            }
        }

        // playCurrent runs once after the loop, so deleting several queued items restarts playback
        // at most once.
        if (needPlayNext)
        {
            PlayerController.getInstance(requireActivity().getApplicationContext()).playCurrent();
        }
    }

    // Delete video dialog
    private void showDeleteDialog(List<VideoEntity> videoEntityList)
    {
        View deleteViews = LayoutInflater.from(requireContext()).inflate(R.layout.layout_delete_dialog, null, false);
        // The recycle-bin toggle flips its own checked state on each click.
        final AppCompatCheckedTextView recycle_bin = deleteViews.findViewById(R.id.ctv_recycle_bin);
        // Enable recycle bin
        recycle_bin.setOnClickListener(v -> recycle_bin.toggle());

        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppTheme_VideoAlertDialog)
                .setTitle(R.string.delete_warning)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    // The recycle bin is used only on tablets, where its toggle is shown; phones
                    // always take the delete path.
                    if (recycle_bin.isChecked() && DeviceUtils.isTablet())
                    {
                        moveToRecycleBin(videoEntityList);
                    } else
                    {
                        deleteVideos(videoEntityList);
                    }

                    dialogInterface.dismiss();
                    // After a confirmed delete, an open selection bar is finished, and
                    // onDestroyActionMode then clears the selection.
                    if (actionMode != null)
                    {
                        // Finish action mode
                        actionMode.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        // The view holding the recycle-bin toggle is attached only on tablets. On phones the
        // dialog has just the title and buttons.
        if(DeviceUtils.isTablet()){
            dialog.setView(deleteViews);
        }
        dialog.show();
    }

    // Move to recycle bin
    private void moveToRecycleBin(List<VideoEntity> videoEntityList)
    {
        // Observed with the fragment as owner. A false or null result shows no toast and leaves
        // the play queue untouched.
        viewModel.checkVideoSelection(videoEntityList).observe(this, result -> {
            if (result != null && result)
            {
                Toast.makeText(requireContext(), R.string.moved_to_recycle_bin, Toast.LENGTH_SHORT).show();
                removeFromPlayQueue(videoEntityList);
            }
        });
    }
}
