/*
 * Shows the media of one album as a selectable grid and drives the actions that work on a
 * selection: edit, share, delete, and copy or move to another album. onCreate() reads the
 * arguments and builds the adapter and selection manager, onViewCreated() wires the toolbars and
 * the two selection bars, and onStart() subscribes to the album's paged media and feeds it to the
 * adapter. Long-pressing a cell turns on selection mode, and the selection manager then calls back
 * through onCountChanged() and onDataChanged() to refresh the bars. Copy and move go through an
 * album picker started for a result, and onActivityResult() applies them. Delete, copy and move
 * run at once if releaseStoredRoot() returns true, otherwise inside a RootAccessAction passed to
 * requestRootAccess().
 */
package com.fenvaro.lib.cgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import app.gallery.RootAccessAction;
import app.gallery.SelectionManager;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.grid.SelectableMediaAdapter;
import media.sync.DataRepository;
import app.gallery.viewmodel.AlbumViewModel;

import com.fenvaro.lib.cgallery.activitys.CGalleryDetailActivity;
import com.fenvaro.lib.cgallery.activitys.CGalleryPickerActivity;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.SelectedControllerBottomView;
import com.fenvaro.lib.cgallery.widget.SelectedControllerTopView;
import com.fenvaro.lib.grid.simple.SimpleGridEditActivity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own selection listener and media action listener, and as a back-press handler that
 * the hosting activity calls while the fragment is attached.
 */
public class AlbumChildrenFragment extends StorageAccessFragment implements SelectionManager.CountListener, SelectionManager.DataChangeListener, OnMediaActionListener, BackPressHandler, FragmentHost {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private Toolbar selectToolbar;
    private AlbumItem album;
    /**
     * Mode from the arguments: 0 and 1 show the titled toolbar with the copy/move menu, 1 and 2
     * send item actions to the activity, and only 0 lets this fragment handle clicks and selection
     * itself.
     */
    private int childrenAction = 0;
    private View rootView;
    /**
     * Set once setup has run; because rootView is kept, a view re-created from the back stack
     * reuses the wired widgets instead of wiring them again.
     */
    private boolean initialized = false;
    private SelectableMediaAdapter mediaAdapter;
    private SelectionManager selectionManager;
    /**
     * Holds the media subscription from onStart(); onStop() clears it, so a start after a stop
     * subscribes afresh.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set from saved state and applied once, after the first non-empty load in onStart().
     */
    private int savedFirstVisibleItem = RecyclerView.NO_POSITION;
    /**
     * Raised only when there is saved state, and lowered as soon as the saved position has been
     * applied.
     */
    private Boolean pendingScrollRestore = false;
    /**
     * Wall-clock time of the last accepted grid click, used to drop repeat clicks.
     */
    private long lastClickTime;
    private SelectedControllerBottomView bottomView;
    private SelectedControllerTopView topSelectedView;
    private Intent packageIntent;
    private boolean simpleMode = false;
    /**
     * Passed to deleteSelected(); starts true and changes only through the simple-mode checkbox,
     * so it keeps its last value for later deletes.
     */
    private boolean deleteToRecycleBin = true;
    /**
     * Media type filter passed to loadAlbumMedia(); read from the arguments with 0 as default.
     */
    private int mediaType;
    /**
     * Both checks use equals(), so an item that changes in any way that equals() sees counts as a
     * different item and is replaced rather than rebound.
     */
    private DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Both entries open the album picker with the same action; request code 3 means copy and 4
     * means move, and onActivityResult() uses that code to choose. Any other item is also reported
     * as handled.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            Intent intent;
            if (id == R.id.cgallery_album_children_action_copy2Album){
                intent = new Intent(getContext(), CGalleryPickerActivity.class);
                intent.setAction("cgallery.intent.action.ALBUM-PICK");
                startActivityForResult(intent, 3);
            }else if (id == R.id.cgallery_album_children_action_move2Album) {
                intent = new Intent(getContext(), CGalleryPickerActivity.class);
                intent.setAction("cgallery.intent.action.ALBUM-PICK");
                startActivityForResult(intent, 4);
            }
            return true;
        }
    };



    /**
     * The bundle keys written here are the ones onCreate() reads back. The media type defaults to 0 there
     * when absent.
     */
    public static AlbumChildrenFragment newInstance(int action, AlbumItem albumItem, Intent packageIntent, int mediaType) {
        AlbumChildrenFragment fragment = new AlbumChildrenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("args-album-children-action", action);
        bundle.putParcelable("args-album", albumItem);
        bundle.putParcelable("intent-package-action", packageIntent);
        bundle.putInt("key-media-type",mediaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Carries the editor intents and display flags into the detail arguments. The media type is
     * copied only when the key exists, while both light flags are always written, as false when
     * the source lacks them.
     */
    private void copyDetailExtras(Bundle newBundle, Bundle oldBundle) {
        if (oldBundle.getParcelable("intent-image-editor") != null) {
            newBundle.putParcelable("intent-image-editor", oldBundle.getParcelable("intent-image-editor"));
        }
        if (oldBundle.getParcelable("intent-video-editor") != null) {
            newBundle.putParcelable("intent-video-editor", oldBundle.getParcelable("intent-video-editor"));
        }
        if (oldBundle.get("key-media-type") != null) {
            newBundle.putInt("key-media-type",oldBundle.getInt("key-media-type"));
        }
        newBundle.putBoolean("key-status-light", oldBundle.getBoolean("key-status-light"));
        newBundle.putBoolean("key-navigation-light", oldBundle.getBoolean("key-navigation-light"));
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, which is what the
        // initialized guard in onViewCreated() relies on.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cgallery_fragment_album_children, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the wiring below at most once per fragment instance.
        if (initialized) return;
        initialized = true;
        com.google.android.material.appbar.MaterialToolbar toolbar = view.findViewById(R.id.cgallery_album_children_toolbar);
        toolbar.setNavigationIcon(R.drawable.common_btn_back);
        selectToolbar = view.findViewById(R.id.cgallery_album_children_select_bar);
        // Only modes 0 and 1 show a titled toolbar with a back arrow and the copy/move menu; other
        // modes hide the toolbar entirely.
        if (childrenAction == 0 || childrenAction == 1) {
            toolbar.setTitle(album.getBucketName());
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            selectToolbar.setOnMenuItemClickListener(menuItemClickListener);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(R.id.cgallery_album_children_recyclerView);
        layoutManager = new GridLayoutManager(getContext(), 4);
        // The span of 4 given to the constructor is replaced at once by the adapter's span count.
        layoutManager.setSpanCount(mediaAdapter.getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        ((androidx.recyclerview.widget.DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        bottomView = view.findViewById(R.id.cgallery_album_children_bottom);
        bottomView.setCallback(new SelectedControllerBottomView.Callback() {
            @Override
            public void edit() {
                // Hands the URIs of all selected items to the grid editor, along with a picker
                // intent, and then leaves selection mode.
                List<MediaItem> selectedItems = selectionManager.getSelectedItems();
                ArrayList<Uri> imageUris = new ArrayList<>();
                for(MediaItem item : selectedItems){
                    imageUris.add(item.getUri());
                }
                Intent intent = new Intent(getContext(), SimpleGridEditActivity.class);
                intent.putParcelableArrayListExtra("result_multi_pick", imageUris);
                intent.putExtra("intent-picker",new Intent(getContext(), CGalleryPickerActivity.class));
                startActivity(intent);
                setSelectionVisible(false);
            }

            @Override
            public void delete() {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog);
                builder.setMessage(R.string.cgallery_if_deleteSelected);
                builder.setNegativeButton(R.string.cgallery_cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(R.string.cgallery_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If releaseStoredRoot() returns true the delete runs at once; otherwise
                        // the same three steps wait in a RootAccessAction until
                        // requestRootAccess() runs it.
                        if (releaseStoredRoot()) {
                            // Deletion runs before the selection is cleared, so deleteSelected()
                            // still sees the chosen items.
                            selectionManager.deleteSelected(deleteToRecycleBin);
                            selectionManager.clearSelection();
                            setSelectionVisible(false);
                        } else {
                            requestRootAccess(new RootAccessAction() {
                                @Override
                                public void run() {
                                    selectionManager.deleteSelected(deleteToRecycleBin);
                                    selectionManager.clearSelection();
                                    setSelectionVisible(false);
                                }
                            });
                        }
                    }
                });
                View deleteView = null;
                // In simple mode the plain message is replaced by a layout whose checkbox sets
                // deleteToRecycleBin before the positive button is pressed.
                if(simpleMode){
                    builder.setMessage((CharSequence) null);
                    deleteView = LayoutInflater.from(getContext()).inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null);
                    CheckBox checkBox = deleteView.findViewById(R.id.delete_check);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            deleteToRecycleBin = isChecked;
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                if(deleteView != null){
                    dialog.setView(deleteView);
                }
                dialog.show();
            }

            @Override
            public void share() {
                List<MediaItem> selectedItems = selectionManager.getSelectedItems();
                ArrayList<Uri> mediaUris = new ArrayList<>();
                // Items without a URI are skipped; if none are left, no share intent is started.
                for (MediaItem item : selectedItems) {
                    if (item.getUri() != null) {
                        mediaUris.add(item.getUri());
                    }
                }

                if (mediaUris.size() > 0) {
                    Intent intent;
                    // Two or more URIs go out as a list with ACTION_SEND_MULTIPLE and one goes as
                    // a single stream; for example three selected photos give one SEND_MULTIPLE
                    // intent.
                    if (mediaUris.size() > 1) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUris);
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, mediaUris.get(0));
                    }
                    // The MIME type of the whole share comes from the first selected item.
                    String mimeType = selectedItems.get(0).getMimeType();
                    intent.setType(mimeType);
                    AlbumChildrenFragment.this.startActivity(Intent.createChooser(intent, getContext().getString(R.string.cgallery_share)));
                }
            }
        });

        topSelectedView = view.findViewById(R.id.cgallery_album_children_top_selected);
        topSelectedView.setCallback(new SelectedControllerTopView.Callback() {
            @Override
            public void onSelectAll() {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog);
                builder.setMessage(R.string.cgallery_if_selectAll);
                builder.setNegativeButton(R.string.cgallery_cancel, null);

                builder.setPositiveButton(R.string.cgallery_selectAll, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selection of every item happens only after the user confirms; cancel
                        // passes a null listener and just dismisses.
                        selectionManager.selectAll(AlbumChildrenFragment.this);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void cancel() {
                setSelectionVisible(false);
            }
        });

        // The scroll position is only remembered here; it is applied once data arrives in onStart().
        if (savedInstanceState != null) {
            pendingScrollRestore = true;
            savedFirstVisibleItem = savedInstanceState.getInt("firstVisibleItem");
        }
    }

    /**
     * Selection mode, the bottom bar and the select toolbar are switched together, so the three
     * always agree.
     */
    private void setSelectionVisible(boolean visible){
        selectionManager.setSelectionMode(visible);
        bottomView.setVisibility(visible?View.VISIBLE: View.GONE);
        selectToolbar.setVisibility(visible?View.VISIBLE: View.GONE);
    }

    @Override
    public void onCountChanged(int selectedCount, int totalCount) {
        topSelectedView.updateCount(selectedCount,totalCount);
        bottomView.setSelectedItems(selectionManager.getSelectedItems());
        if(selectedCount > 0){
            selectToolbar.getMenu().clear();
            selectToolbar.inflateMenu(R.menu.cgallery_menu_album_children_selected);
        }else{
            selectToolbar.getMenu().clear();
        }
    }

    @Override
    public void onDataChanged() {
        // After a data change both counts show the number still selected, for example 5 selected
        // gives 5/5.
        int totalCount =  selectionManager.getSelectedItems().size();
        topSelectedView.updateCount(totalCount,totalCount);
        bottomView.setSelectedItems(selectionManager.getSelectedItems());
    }

    @Override
    public void onViewClick(View v, BaseItem... items) {
        // Ignore clicks that follow the previous one within a second
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;

        // Opens the detail screen with action 3, the album and the clicked item, plus editor and
        // display extras taken from the package intent, or from this fragment's own arguments when
        // there is none.
        Intent intent = new Intent(getContext(), CGalleryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("args-detail-action", 3);
        if (album != null) {
            bundle.putParcelable("args-album", album);
        }
        if(items[0] instanceof MediaItem){
            bundle.putParcelable("args-item", (MediaItem) items[0]);
        }
        if (packageIntent != null) {
            Bundle args = packageIntent.getExtras();
            // Any action other than Simple is overwritten with Default on the stored package
            // intent itself, so later clicks and code that holds that intent see Default.
            if(!"cgallery.intent.action.Simple".equals(packageIntent.getAction())){
                packageIntent.setAction("cgallery.intent.action.Default");
            }
            if (args != null) {
                copyDetailExtras(bundle, args);
            }
            bundle.putParcelable("intent-package-action", packageIntent);
        } else {
            Bundle oldArgs = getArguments();
            if (oldArgs != null) {
                copyDetailExtras(bundle, oldArgs);
            }
        }

        intent.putExtra("args", bundle);
        // The clicked view is shared with the detail screen under the item id as its transition
        // name; onActivityResult() handles only codes 3 and 4, so a result for code 1 changes
        // nothing here.
        Pair pair = Pair.create(v, String.valueOf(((MediaItem) items[0]).getId()));
        startActivityForResult(intent, 1,
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair).toBundle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for back presses; onDetach() removes the registration.
        FragmentActivity activity = getActivity();
        // Only a FragmentCallbacks host is registered.
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }
    }

    @Override
    public void requestRootAccess(FragmentActivity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored, leaving selection mode as it
        // was.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {

            case 3:
            case 4: {
                AlbumItem targetAlbum = data.getParcelableExtra("key-result-pick-album");
                if (targetAlbum != null) {
                    List<MediaItem> selectedItems = selectionManager.getSelectedItems();
                    ArrayList<MediaItem> copySelectItems = new ArrayList<>();
                    for (MediaItem item : selectedItems) {
                        // Work is done on clones while the originals are unselected, so the
                        // repository gets a fixed list that later selection changes do not touch.
                        MediaItem copy = item.clone();
                        item.setSelected(false);
                        copySelectItems.add(copy);
                    }
                    // Code 3 copies the clones to the picked album and code 4 moves them, each at
                    // once or after root access as in delete.
                    if (requestCode == 3) {
                        if (releaseStoredRoot()) {
                            DataRepository.getInstance().copyToAlbum(targetAlbum, copySelectItems);
                        } else {
                            requestRootAccess(new RootAccessAction() {
                                @Override
                                public void run() {
                                    DataRepository.getInstance().copyToAlbum(targetAlbum, copySelectItems);
                                }
                            });
                        }

                    } else if (requestCode == 4) {
                        if (releaseStoredRoot()) {
                            DataRepository.getInstance().moveToAlbum(targetAlbum, copySelectItems);
                        } else {
                            requestRootAccess(new RootAccessAction() {
                                @Override
                                public void run() {
                                    DataRepository.getInstance().moveToAlbum(targetAlbum, copySelectItems);
                                }
                            });
                        }
                    }
                }
                // Selection mode ends once the picker returns OK with data, even if no album came
                // back.
                setSelectionVisible(false);
                break;
            }
        }
    }

    @Override
    public void onFragmentResult(int result, Intent intent) {

    }

    @Override
    public void onItemLongClick(MediaItem item, int position) {
        // A long press only turns selection mode on; choosing the pressed item is left to the
        // adapter and selection manager.
        if (!selectionManager.isSelectionMode()) {
            setSelectionVisible(true);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            album = bundle.getParcelable("args-album");
            childrenAction = bundle.getInt("args-album-children-action");
            packageIntent = bundle.getParcelable("intent-package-action");
            // Simple mode is set only by the Simple action on the package intent and only changes
            // the delete dialog.
            if(packageIntent != null && "cgallery.intent.action.Simple".equals(packageIntent.getAction())){
                simpleMode = true;
            }
            mediaType = bundle.getInt("key-media-type",0);
        }
        FragmentActivity activity = getActivity();
        selectionManager = new SelectionManager(this);
        mediaAdapter = new SelectableMediaAdapter(getContext(), diffCallback);

        // In modes 1 and 2 item actions go to the activity, and only if it implements the
        // listener; the selection manager gets the adapter only in other modes, so selection mode
        // is wired only there.
        if (childrenAction == 1 || childrenAction == 2) {
            if (activity instanceof OnMediaActionListener) {
                mediaAdapter.setActionListener((OnMediaActionListener) activity);
            }
        } else {
            mediaAdapter.setActionListener(this);
            selectionManager.setAdapter(mediaAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first visible position is saved for onViewCreated() to read back and onStart() to
        // apply.
        outState.putInt("firstVisibleItem", layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public boolean handleBackPress() {
        // Back first leaves selection mode and only a second press pops the fragment; returning
        // true marks the press as handled either way.
        if (selectionManager.isSelectionMode()) {
            setSelectionVisible(false);
        } else {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        // Undoes the registration made in onAttach(), before the activity reference is lost.
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).removeBackPressHandler(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 500 ms later. The count is last minus first visible position plus one, e.g. positions
        // 8 and 19 give 12.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Measured at run time, when the grid has been laid out again after resuming.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
                mediaAdapter.notifyItemRangeChanged(firstVisibleItem, visibleItemCount);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (album != null) {
            // The view model is scoped to this fragment, so it is kept across a stop and start.
            AlbumViewModel viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
            // The subscription is added to disposables and cleared in onStop().
            disposables.add(viewModel
                    .loadAlbumMedia(mediaType,album)
                    .subscribe(new Consumer<PagedList<MediaItem>>() {
                        @Override
                        public void accept(PagedList<MediaItem> mediaItems) {
                            // An empty album, for example after its last item has been moved or
                            // deleted, pops this fragment off the back stack.
                            if (mediaItems.size() <= 0) {
                                getFragmentManager().popBackStack();
                            } else {
                                mediaAdapter.setItems(mediaItems);
                                // Runs only for the first non-empty list after restore; later
                                // updates keep the user's own scroll position.
                                if (pendingScrollRestore && savedFirstVisibleItem != RecyclerView.NO_POSITION) {
                                    pendingScrollRestore = false;
                                    layoutManager.scrollToPositionWithOffset(savedFirstVisibleItem,0);
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.clear();
    }

    @Nullable
    @Override
    public androidx.core.app.SharedElementCallback getTransitionOptions() {
        // Returns no shared-element callback to the host.
        return null;
    }

}
