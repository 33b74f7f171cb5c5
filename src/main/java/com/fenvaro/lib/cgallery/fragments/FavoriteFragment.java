/*
 * Shows the media list from MediaListViewModel as a grid with multi-select, toolbar actions and a
 * bottom action bar. onAttach builds the MediaGridAdapter and a SelectionManager bound to it.
 * onCreate loads preferences and an optional package intent from the arguments. onViewCreated
 * wires the toolbar, grid, list observer, touch listener and bottom bar. toggleSelectionMode is
 * the one switch between browsing and selecting, and the delete, unfavourite, copy and move
 * actions all end by calling it. Scroll position survives recreation through onSaveInstanceState
 * and two restore fields, and the private-password preference ties the move-to-private dialog to
 * onSharedPreferenceChanged.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.activitys.CGalleryDetailActivity;
import com.fenvaro.lib.cgallery.activitys.CGalleryPickerActivity;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.SelectedControllerBottomView;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;
import com.fenvaro.lib.grid.simple.SimpleGridEditActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.gallery.DrawableRes;
import app.gallery.IdRes;
import app.gallery.LayoutRes;
import app.gallery.MenuRes;
import app.gallery.PendingAction;
import app.gallery.SelectionManager;
import app.gallery.StringRes;
import app.gallery.StyleRes;
import app.gallery.grid.MediaGridAdapter;
import app.gallery.grid.OnMediaActionListener;
import media.sync.DataRepository;
import app.gallery.viewmodel.MediaListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media items from MediaListViewModel with a selection mode. Entering selection mode swaps
 * the toolbar menu and shows the bottom bar. Leaving it reverses both. Actions that change storage
 * run at once when releaseStoredRoot() is true. Otherwise they are wrapped in a PendingAction and
 * handed to requestRootAccess, so they may run later or not at all.
 */
@SuppressWarnings({"keyValueCanBeUsed","unused"})
public class FavoriteFragment extends StorageAccessFragment
        implements SelectionManager.CountListener,
        FragmentHost, OnMediaActionListener,
        BackPressHandler, SharedPreferences.OnSharedPreferenceChangeListener {
    // Time of the last accepted item click, in milliseconds. onViewClick uses it to drop repeated
    // clicks.
    private long lastClickTime;
    private MediaGridAdapter adapter;
    // A value of -1 means there is no position to restore.
    private int restoredPosition = -1;
    // Set only after recreation and reset on the first list delivery, so the saved position is
    // applied once.
    private boolean restorePending = false;
    
    // Owns selection mode and the selected items. It is created in onAttach, and every later use
    // assumes it is non-null.
    private SelectionManager selector;
    private SelectedControllerBottomView bottomView;
    private TextView emptyView;
    
    private SelectionTouchListener itemTouchListener;
    private GridLayoutManager layoutManager;
    private Toolbar toolbar;
    
    // Once a non-null value is read it is cached, and later dialog confirmations do not read prefs
    // again.
    private String privatePassword;
    private SharedPreferences prefs;
    
    // Optional intent from the arguments. onViewClick forwards it, with some of its extras, to the
    // detail screen.
    private Intent packageIntent;
    
    // Identity and contents both rest on MediaItem.equals, as in the picker grid.
    private androidx.recyclerview.widget.DiffUtil.ItemCallback<MediaItem> diffCallback = new androidx.recyclerview.widget.DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areContentsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }
        
        @Override
        public boolean areItemsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };
    
    public FavoriteFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.cgallery_fragment_favorite, container, false);
    }
    
    // Ignores the counts it is given and pushes the selector's full selected list to the bottom
    // bar on every change.
    @Override
    public void onCountChanged(int selectedCount, int totalCount) {
        bottomView.setSelectedItems(selector.getSelectedItems());
    }
    
    @Override
    public void onFragmentResult(int resultCode, Intent data) {
    }
    
    @Override
    public void requestRootAccess(androidx.fragment.app.FragmentActivity activity) {
    }
    
    @Override
    public void onViewClick(View view, BaseItem... items) {
        long now = System.currentTimeMillis();
        // For example, clicks at 5000 ms and 5600 ms are 600 apart, so the second is dropped. A
        // third at 6100 ms is 1100 after the last accepted click and opens the detail screen.
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        
        Intent intent = new Intent(getContext(), CGalleryDetailActivity.class);
        Bundle args = new Bundle();
        args.putInt("args-detail-action", 4);
        if (items[0] instanceof MediaItem) {
            args.putParcelable("args-item", (MediaItem) items[0]);
        }
        
        // Runs only when a package intent was supplied. Its action is overwritten on every click
        // before it is forwarded. Each editor intent is copied only when present, but both light
        // flags are always copied and default to false when absent.
        if (packageIntent != null) {
            packageIntent.setAction("cgallery.intent.action.Default");
            args.putParcelable("intent-package-action", packageIntent);
            Bundle extras = packageIntent.getExtras();
            if (extras != null) {
                if (extras.getParcelable("intent-image-editor") != null)
                    args.putParcelable("intent-image-editor", extras.getParcelable("intent-image-editor"));
                if (extras.getParcelable("intent-video-editor") != null)
                    args.putParcelable("intent-video-editor", extras.getParcelable("intent-video-editor"));
                // get() is checked so that a missing media type is left out instead of being
                // forwarded as 0.
                if (extras.get("key-media-type") != null)
                    args.putInt("key-media-type", extras.getInt("key-media-type"));
                args.putBoolean("key-status-light", extras.getBoolean("key-status-light"));
                args.putBoolean("key-navigation-light", extras.getBoolean("key-navigation-light"));
            }
        }
        
        intent.putExtra("args", args);
        // The shared-element name is the item id as a string, so the detail screen has to use the
        // same name for the transition to match. Request code 1 has no branch in onActivityResult.
        startActivityForResult(intent, 1, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), androidx.core.util.Pair.create(view, String.valueOf(((MediaItem) items[0]).getId()))).toBundle());
    }
    
    @Override
    public void onItemLongClick(MediaItem item, int position) {
        // In selection mode a long press starts a drag selection from that position. Outside it,
        // the press only turns selection mode on.
        if (selector.isSelectionMode()) {
            itemTouchListener.startSelection(position);
        } else {
            toggleSelectionMode();
        }
    }
    
    private void toggleSelectionMode() {
        // Clearing first makes the new menu replace the old one rather than add to it.
        toolbar.getMenu().clear();
        if (!selector.isSelectionMode()) {
            selector.setSelectionMode(true);
            bottomView.setVisibility(View.VISIBLE);
            toolbar.inflateMenu(MenuRes.cgallery_menu_favorites_toolbar_select);
        } else {
            selector.setSelectionMode(false);
            bottomView.setVisibility(View.GONE);
            toolbar.inflateMenu(MenuRes.cgallery_menu_favorites_toolbar);
        }
        
    }
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Only request code 3, started by the add-to-album menu item, is handled.
                switch (requestCode) {
                    case 3:
                        final AlbumItem album = data.getParcelableExtra("key-result-pick-album");
                        if (album != null) {
                            // Taken now in a final local, so a deferred copy uses this list even
                            // after selection mode has been left below.
                            final List<MediaItem> selected = selector.getSelectedItems();
                            if (releaseStoredRoot()) {
                                DataRepository.getInstance().copyToAlbum(album, selected);
                            } else {
                                requestRootAccess(new PendingAction() {
                                    @Override
                                    public void run() {
                                        DataRepository.getInstance().copyToAlbum(album, selected);
                                    }
                                });
                            }
                        }
                        // Leaves selection mode for any OK result that has data, even when no
                        // album came back.
                        toggleSelectionMode();
                        break;
                }
            }
        }
    }
    
    // The adapter and selector are built here because view setup and every callback use them. The
    // back-press registration made here is removed in onDetach.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter = new MediaGridAdapter(getContext(), diffCallback);
        adapter.setActionListener(this);
        selector = new SelectionManager(this);
        selector.setAdapter(adapter);
        
        androidx.fragment.app.FragmentActivity attachActivity = getActivity();
        if (attachActivity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) attachActivity).addBackPressHandler(this);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(IdRes.cgallery_favorites_toolbar);
        toolbar.setTitle(StringRes.cgallery_action_favorites);
        toolbar.setNavigationIcon(DrawableRes.common_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation leaves selection mode first and only otherwise calls getFragmentManager().popBackStack().
                if (selector.isSelectionMode()) {
                    toggleSelectionMode();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every click returns true, including ids that match no branch.
                final int id = menuItem.getItemId();
                if (id == IdRes.cgallery_favorites_action_select) {
                    toggleSelectionMode();
                } else if (id == IdRes.cgallery_favorites_action_cancelFavorites) {
                    // Confirming clears the favourite flag on each selected item and pushes the
                    // whole list in one refreshItems call.
                    MaterialAlertDialogBuilder mDialog = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
                    mDialog.setTitle(StringRes.cgallery_if_cancel_favorites);
                    mDialog.setNegativeButton(StringRes.cgallery_cancel, null);
                    mDialog.setPositiveButton(StringRes.cgallery_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read when the dialog is confirmed, not when it is
                            // opened. The changed items go to the repository together in one
                            // refreshItems call.
                            List<MediaItem> selected = selector.getSelectedItems();
                            for (MediaItem item : selected) {
                                item.setFavorite(false);
                            }
                            DataRepository.getInstance().refreshItems(selected);
                            toggleSelectionMode();
                        }
                    });
                    mDialog.create().show();
                } else if (id == IdRes.cgallery_favorites_action_add2album) {
                    Intent intent = new Intent(getContext(), CGalleryPickerActivity.class);
                    intent.setAction("cgallery.intent.action.ALBUM-PICK");
                    // Request code 3 routes the picked album to the copy branch in
                    // onActivityResult.
                    FavoriteFragment.this.startActivityForResult(intent, 3);
                } else if (id == IdRes.cgallery_favorites_action_move2Private) {
                    MaterialAlertDialogBuilder mDialog = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
                    mDialog.setNegativeButton(StringRes.cgallery_cancel, null);
                    mDialog.setMessage(StringRes.cgallery_if_moveSelected2Private);
                    mDialog.setPositiveButton(StringRes.cgallery_move, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (privatePassword == null) {
                                privatePassword = prefs.getString("key_prefs_private_password", null);
                            }
                            if (privatePassword != null) {
                                if (releaseStoredRoot()) {
                                    selector.moveSelectedToPrivate();
                                    toggleSelectionMode();
                                } else {
                                    requestRootAccess(new PendingAction() {
                                        @Override
                                        public void run() {
                                            selector.moveSelectedToPrivate();
                                            toggleSelectionMode();
                                        }
                                    });
                                }
                            } else {
                                // With no password stored, nothing is moved now. PrivateFragment
                                // is opened on the back stack instead. If the password key then
                                // changes while selection mode is still on,
                                // onSharedPreferenceChanged performs the move.
                                // commitAllowingStateLoss lets the commit go through even after
                                // state was saved.
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                PrivateFragment privateFragment = PrivateFragment.newInstance();
                                transaction.add(IdRes.cgallery_main_fragment_container, privateFragment);
                                transaction.addToBackStack("favorite2Private");
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    });
                    mDialog.create().show();
                }
                return true;
            }
        });
        
        emptyView = view.findViewById(IdRes.cgallery_favorites_no_favorites);
        RecyclerView recyclerView = view.findViewById(IdRes.cgallery_favorite_recyclerView);
        layoutManager = new GridLayoutManager(getContext(), 4);
        // The span of 4 is replaced at once by the adapter's column count.
        layoutManager.setSpanCount(adapter.getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The observer is tied to the view's lifecycle, so it is removed with the view and a new
        // onViewCreated adds a fresh one instead of a second one.
        ViewModelProviders.of(this)
                .get(MediaListViewModel.class)
                .getMediaList(null)
                .observe(getViewLifecycleOwner(), new Observer<List<MediaItem>>() {
                    @Override
                    public void onChanged(List<MediaItem> mediaItems) {
                        // Each delivery resets the toolbar. The browse menu is inflated only for a
                        // non-empty list. A null list goes to the else branch, which hides the
                        // empty view and shows the menu.
                        toolbar.getMenu().clear();
                        if (mediaItems != null && mediaItems.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            toolbar.inflateMenu(MenuRes.cgallery_menu_favorites_toolbar);
                        }
                        adapter.submitList(mediaItems);
                        
                        // Runs after submitList so the target position exists in the adapter. For
                        // example, a saved position of 40 scrolls item 40 to the top on the first
                        // delivery after recreation, and later deliveries leave the scroll alone.
                        if (restorePending && restoredPosition != -1) {
                            restorePending = false;
                            layoutManager.scrollToPositionWithOffset(restoredPosition, 0);
                        }
                    }
                });
        
        SelectionTouchListener.Builder itemTouchBuilder = new SelectionTouchListener.Builder(getContext());
        itemTouchBuilder.setAdapter(adapter);
        // The drag-select listener that onItemLongClick starts while selection mode is on.
        itemTouchListener = itemTouchBuilder.build();
        recyclerView.addOnItemTouchListener(itemTouchListener);
        
        bottomView = view.findViewById(IdRes.cgallery_favorite_bottom_selected);
        bottomView.setCallback(new SelectedControllerBottomView.Callback() {
            @Override
            public void edit() {
                List<MediaItem> list = selector.getSelectedItems();
                ArrayList<Uri> uris = new ArrayList<>();
                // Every selected item's uri is added without a null check, unlike share. Starting
                // the editor does not leave selection mode.
                for (MediaItem item : list) {
                    uris.add(item.getUri());
                }
                
                Intent intent = new Intent(getContext(), SimpleGridEditActivity.class);
                intent.putParcelableArrayListExtra("result_multi_pick", uris);
                intent.putExtra("intent-picker", new Intent(getContext(), CGalleryPickerActivity.class));
                startActivity(intent);
            }
            
            @Override
            public void share() {
                List<MediaItem> list = selector.getSelectedItems();
                ArrayList<Uri> uris = new ArrayList<>();
                for (MediaItem item : list) {
                    if (item.getUri() != null) uris.add(item.getUri());
                }
                
                // With no usable uri nothing is launched. One uri uses ACTION_SEND with a single
                // stream, and two or more use ACTION_SEND_MULTIPLE with the list. The MIME type
                // always comes from the first selected item, even if the others differ.
                if (uris.size() > 0) {
                    Intent intent;
                    if (uris.size() > 1) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }
                    intent.setType(list.get(0).getMimeType());
                    startActivity(Intent.createChooser(intent, getContext().getString(StringRes.cgallery_share)));
                }
            }
            
            @Override
            public void delete() {
                MaterialAlertDialogBuilder mDialog = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
                mDialog.setMessage(StringRes.cgallery_if_deleteSelected);
                mDialog.setNegativeButton(StringRes.cgallery_cancel, null);
                mDialog.setPositiveButton(StringRes.cgallery_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storage access is checked at confirmation time. The deferred branch
                        // deletes whatever is selected when the pending action runs.
                        if (releaseStoredRoot()) {
                            selector.deleteSelected();
                            toggleSelectionMode();
                        } else {
                            requestRootAccess(new PendingAction() {
                                @Override
                                public void run() {
                                    selector.deleteSelected();
                                    toggleSelectionMode();
                                }
                            });
                        }
                    }
                });
                mDialog.create().show();
            }
        });
        
        // The position saved in onSaveInstanceState(Bundle) is applied on the next list delivery, not here.
        if (savedInstanceState != null) {
            restorePending = true;
            restoredPosition = savedInstanceState.getInt("firstVisibleItem");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
        if (getArguments() != null) {
            // Read here so it is in place before any click reaches onViewClick.
            packageIntent = getArguments().getParcelable("intent-package-action");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // findFirstVisibleItemPosition returns -1 when nothing is visible, and the restore check
        // treats -1 as nothing to restore.
        outState.putInt("firstVisibleItem", layoutManager.findFirstVisibleItemPosition());
    }
    
    // Back is always consumed. It either leaves selection mode or calls getFragmentManager().popBackStack().
    @Override
    public boolean handleBackPress() {
        if (selector.isSelectionMode()) {
            toggleSelectionMode();
            return true;
        } else {
            getFragmentManager().popBackStack();
            return true;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // prefs is set in onCreate, so the check covers a fragment destroyed before that point.
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only in selection mode and only for the password key. Any change to that key moves
        // the current selection to private. Other keys, and changes made outside selection mode,
        // are ignored.
        if (selector.isSelectionMode()) {
            if ("key_prefs_private_password".equals(key)) {
                if (releaseStoredRoot()) {
                    selector.moveSelectedToPrivate();
                    toggleSelectionMode();
                } else {
                    requestRootAccess(new PendingAction() {
                        @Override
                        public void run() {
                            selector.moveSelectedToPrivate();
                            toggleSelectionMode();
                        }
                    });
                }
            }
        }
    }
    
    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, matching the registration in onAttach(Context).
        androidx.fragment.app.FragmentActivity attachActivity = getActivity();
        if (attachActivity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) attachActivity).removeBackPressHandler(this);
        }
        super.onDetach();
    }
    
    @Override
    public androidx.core.app.SharedElementCallback getTransitionOptions() {
        return null;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
