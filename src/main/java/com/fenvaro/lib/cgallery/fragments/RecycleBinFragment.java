/*
 * Shows the recycle bin as a grid of media items. The items come from MediaListViewModel LiveData,
 * and a SelectionManager holds the selection and performs recover and delete. One toggle,
 * runPendingAction, switches selection mode and the selection bars together; the toolbar, back
 * handling, long clicks, empty-bin updates and finished actions all go through it. Recover,
 * delete-selected and clear-all each ask for confirmation first. Each then runs at once when
 * releaseStoredRoot() returns true, or else runs inside a RootAccessCallback given to
 * requestRootAccess. Item clicks open CGalleryDetailActivity and forward options from an optional
 * package intent.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.activitys.CGalleryDetailActivity;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.SelectedControllerTopView;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import gallery.core.R;
import gallery.core.RootAccessCallback;
import app.gallery.SelectionManager;
import app.gallery.grid.MediaGridAdapter;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.viewmodel.MediaListViewModel;

public class RecycleBinFragment extends StorageAccessFragment implements SelectionManager.CountListener, SelectionManager.DataChangeListener, BackPressHandler, OnMediaActionListener, View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView hintView;
    private TextView noPhotosView;
    private MediaGridAdapter adapter;
    private SelectionManager selectionManager;
    private LinearLayout bottomBar;
    private TextView recoverButton;
    private TextView deleteButton;
    private Toolbar selectBar;
    private SelectionTouchListener touchListener;
    private SelectedControllerTopView selectedTopView;
    private GridLayoutManager layoutManager;
    /**
     * Optional intent read from the arguments in onCreate; when present, onViewClick overwrites
     * its action and forwards it and some of its extras to the detail activity.
     */
    private Intent packageIntent;

    /**
     * Time in milliseconds of the last accepted item click; it starts at 0, so the first click
     * always passes the one-second guard in onViewClick.
     */
    private long lastClickTime;
    /**
     * First visible grid position read back from saved state, where -1 means nothing to restore;
     * together with restoreScroll it makes the scroll apply once, on the first list delivered
     * after recreation.
     */
    private int savedPosition = -1;
    private boolean restoreScroll = false;

    // Toggles selection mode and shows or hides the selection bars with it.
    private void runPendingAction() {
        if (!selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(true);
            bottomBar.setVisibility(View.VISIBLE);
            selectBar.setVisibility(View.VISIBLE);
        } else {
            selectionManager.setSelectionMode(false);
            bottomBar.setVisibility(View.GONE);
            selectBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cgallery_fragment_recycle_bin, container, false);
    }

    /**
     * Registers for back presses only when the activity implements FragmentCallbacks; onDetach
     * removes the same registration, so handleBackPress is offered only while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.cgallery_recycleBin_toolbar);
        toolbar.setTitle(R.string.cgallery_title_recycleBin);
        toolbar.setNavigationIcon(R.drawable.common_btn_back);
        // The navigation icon behaves like handleBackPress: a first press leaves selection mode,
        // and a press outside selection mode leaves the fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionManager.isSelectionMode()) {
                    runPendingAction();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // These actions exist only while the bin is non-empty, because the observer below clears
        // the menu on every update and reinflates it only for a non-empty list.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int id = menuItem.getItemId();
                if (id == R.id.cgallery_recycleBin_action_select) {
                    runPendingAction();
                } else if (id == R.id.cgallery_recycleBin_action_delete) {
                    new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                            .setTitle(R.string.cgallery_if_clearRecycleBin)
                            .setNegativeButton(R.string.cgallery_cancel, null)
                            .setPositiveButton(R.string.cgallery_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The list is read when the user confirms, not when the dialog
                                    // opens, and is held in a final local so the deferred
                                    // RootAccessCallback deletes the list taken at that moment.
                                    final List items = adapter.getItems();
                                    // With root already available the whole bin is deleted now;
                                    // otherwise the same deletion waits in the callback and runs
                                    // only if requestRootAccess invokes it.
                                    if (releaseStoredRoot()) {
                                        selectionManager.delete(items);
                                    } else {
                                        requestRootAccess(new RootAccessCallback() {
                                            @Override
                                            public void run() {
                                                selectionManager.delete(items);
                                            }
                                        });
                                    }
                                }
                            }).create().show();
                }
                // Every menu item is reported as handled, including ids that match neither branch.
                return true;
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.cgallery_recycleBin_recyclerView);
        adapter = new MediaGridAdapter<MediaItem>(getContext(), diffCallback);
        adapter.setActionListener((OnMediaActionListener) this);
        // The span count of 4 is replaced right away by the adapter's column count.
        layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanCount(adapter.getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The touch listener is built around the same adapter, so onItemLongClick can start drag
        // selection through startSelection.
        SelectionTouchListener.Builder builder = new SelectionTouchListener.Builder(getContext());
        builder.setAdapter(adapter);
        touchListener = builder.build();
        recyclerView.addOnItemTouchListener(touchListener);

        // LiveData delivers only once the view lifecycle is started, which is after onViewCreated
        // returns, so hintView, noPhotosView and the SelectionManager's adapter set further down
        // exist before the first onChanged.
        ViewModelProviders.of(this).get(MediaListViewModel.class)
                .getRecycleBinItems(null).observe(getViewLifecycleOwner(), new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(List<MediaItem> mediaItems) {
                // The menu is rebuilt on each delivery, so the select and clear actions vanish
                // when the bin empties. An empty bin also forces selection mode off, which hides
                // both bars.
                toolbar.getMenu().clear();
                if (mediaItems.size() > 0) {
                    noPhotosView.setVisibility(View.INVISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    toolbar.inflateMenu(R.menu.cgallery_menu_recycle_bin_toolbar);
                } else {
                    hintView.setVisibility(View.GONE);
                    noPhotosView.setVisibility(View.VISIBLE);
                    if (selectionManager.isSelectionMode()) {
                        runPendingAction();
                    }
                }
                adapter.submitList(mediaItems);

                // The scroll is restored once: restoreScroll is cleared before scrolling, so later
                // updates keep the user's position. Example: after recreation with
                // firstVisibleItem 12, the first delivery puts item 12 at the top with offset 0; a
                // saved -1 scrolls nothing.
                if (restoreScroll && savedPosition != -1) {
                    restoreScroll = false;
                    layoutManager.scrollToPositionWithOffset(savedPosition, 0);
                }
            }
        });

        // selectionManager is created in onCreate(Bundle). It must exist before this line and before any
        // listener set here fires.
        selectionManager.setAdapter(adapter);
        selectBar = (Toolbar) view.findViewById(R.id.cgallery_recycleBin_select_bar);
        selectedTopView = (SelectedControllerTopView) view.findViewById(R.id.cgallery_recycleBin_top_selected);
        hintView = (TextView) view.findViewById(R.id.cgallery_recycleBin_hint);
        noPhotosView = (TextView) view.findViewById(R.id.cgallery_recycleBin_no_photos);
        bottomBar = (LinearLayout) view.findViewById(R.id.cgallery_recycleBin_bottomBar);
        recoverButton = (TextView) view.findViewById(R.id.cgallery_recycleBin_recover);
        deleteButton = (TextView) view.findViewById(R.id.cgallery_recycleBin_delete);
        recoverButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Select-all asks for confirmation first; cancel calls runPendingAction, which flips
        // selection mode rather than forcing it off.
        selectedTopView.setCallback(new SelectedControllerTopView.Callback() {
            @Override
            public void onSelectAll() {
                new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                        .setMessage(R.string.cgallery_if_selectAll)
                        .setNegativeButton(R.string.cgallery_cancel, null)
                        .setPositiveButton(R.string.cgallery_selectAll, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                selectionManager.selectAll(RecycleBinFragment.this);
                            }
                        }).create().show();
            }

            @Override
            public void cancel() {
                runPendingAction();
            }
        });

        // Only a recreated fragment restores its scroll; the flag and position are used up by the
        // first list delivered to the observer above.
        if (savedInstanceState != null) {
            restoreScroll = true;
            savedPosition = savedInstanceState.getInt("firstVisibleItem");
        }
    }

    @Override
    public void onViewClick(View view, BaseItem... item) {
        // Ignore clicks that follow the previous one within a second.
        final long now = System.currentTimeMillis();
        // Example: with a click accepted at 5000 ms, a click at 5600 is dropped (600 < 1000) and
        // lastClickTime stays 5000, so a click at 6100 passes.
        if ((now - lastClickTime) < 1_000L) {
            return;
        }
        lastClickTime = now;

        Intent intent = new Intent(getContext(), CGalleryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("args-detail-action", 6);
        // Forwarding happens only when the fragment was started with a package intent; its action
        // is overwritten on the stored instance itself, so later clicks forward the already
        // changed intent.
        if (packageIntent != null) {
            packageIntent.setAction("cgallery.intent.action.Default");
            bundle.putParcelable("intent-package-action", packageIntent);
            Bundle extras = packageIntent.getExtras();
            if (extras != null) {
                if (extras.getParcelable("intent-image-editor") != null) {
                    bundle.putParcelable("intent-image-editor", extras.getParcelable("intent-image-editor"));
                }
                if (extras.getParcelable("intent-video-editor") != null) {
                    bundle.putParcelable("intent-video-editor", extras.getParcelable("intent-video-editor"));
                }
                // Testing get() for null tells a missing media type apart from a stored 0, so the
                // key is forwarded only when present; the two light flags are always forwarded and
                // become false when absent.
                if (extras.get("key-media-type") != null) {
                    bundle.putInt("key-media-type", extras.getInt("key-media-type"));
                }
                bundle.putBoolean("key-status-light", extras.getBoolean("key-status-light"));
                bundle.putBoolean("key-navigation-light", extras.getBoolean("key-navigation-light"));
            }
        }
        // Only the first item is used. A MediaItem gets a shared-element transition named by its
        // id as text and is started for a result with request code 1; any other item starts the
        // activity plainly, with no transition and no result.
        if (item[0] instanceof MediaItem) {
            bundle.putParcelable("args-item", (MediaItem) item[0]);
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), Pair.create(view, String.valueOf(((MediaItem) item[0]).getId())));
            intent.putExtra("args", bundle);
            startActivityForResult(intent, 1, options.toBundle());
        } else {
            intent.putExtra("args", bundle);
            startActivity(intent);
        }
    }

    /**
     * The first long click enters selection mode; once in it, a long click starts drag selection
     * from the pressed position through the touch listener.
     */
    @Override
    public void onItemLongClick(MediaItem item, int position) {
        if (selectionManager.isSelectionMode()) {
            touchListener.startSelection(position);
        } else {
            runPendingAction();
        }
    }

    /**
     * Both checks use MediaItem.equals, so item identity and content equality follow the same
     * rule.
     */
    private DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areContentsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Runs before onViewCreated, which is why selectionManager already exists there; the
     * SelectionManager receives this fragment in its constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionManager = new SelectionManager(this);
        if (getArguments() != null) {
            packageIntent = getArguments().getParcelable("intent-package-action");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onViewCreated; findFirstVisibleItemPosition yields -1 when
        // nothing is visible, and the restore check then skips scrolling.
        outState.putInt("firstVisibleItem", layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public boolean handleBackPress() {
        // Back is always consumed: it leaves selection mode if active, otherwise it calls getFragmentManager().popBackStack().
        if (selectionManager.isSelectionMode()) {
            runPendingAction();
        } else {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onCountChanged(int selected, int total) {
        selectedTopView.updateCount(selected, total);
    }

    /**
     * Reports the selected count as both numbers, so 3 selected items give updateCount(3, 3).
     */
    @Override
    public void onDataChanged() {
        final int count = selectionManager.getSelectedItems().size();
        selectedTopView.updateCount(count, count);
    }

    /**
     * Only delegates to super, as do onPause, onResume, onStart and onStop further down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the two bottom-bar buttons registered in onViewCreated.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Recover asks for confirmation, then recovers the selection and leaves selection mode,
        // either at once or inside the root-access callback, in the same way as the clear-all path
        // in the toolbar menu.
        if (id == R.id.cgallery_recycleBin_recover) {
            new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                    .setMessage(R.string.cgallery_if_recover)
                    .setNegativeButton(R.string.cgallery_cancel, null)
                    .setPositiveButton(R.string.cgallery_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (releaseStoredRoot()) {
                                selectionManager.recoverSelected();
                                runPendingAction();
                            } else {
                                requestRootAccess(new RootAccessCallback() {
                                    @Override
                                    public void run() {
                                        selectionManager.recoverSelected();
                                        runPendingAction();
                                    }
                                });
                            }
                        }
                    }).create().show();
        } else if (id == R.id.cgallery_recycleBin_delete) {
            // The message is formatted with the selection size when the dialog is built; for
            // example, 5 selected items give a message built with 5.
            new MaterialAlertDialogBuilder(getContext(), R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                    .setMessage(getContext().getString(R.string.cgallery_if_deleteSelectedPermanently, selectionManager.getSelectedItems().size()))
                    .setNegativeButton(R.string.cgallery_cancel, null)
                    .setPositiveButton(R.string.cgallery_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (releaseStoredRoot()) {
                                selectionManager.deleteSelected();
                                runPendingAction();
                            } else {
                                requestRootAccess(new RootAccessCallback() {
                                    @Override
                                    public void run() {
                                        selectionManager.deleteSelected();
                                        runPendingAction();
                                    }
                                });
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Undoes the registration made in onAttach, so the activity stops offering back presses to
     * this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).removeBackPressHandler(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
