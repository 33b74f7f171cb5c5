/*
 * Shows the private media grid behind a four-digit PIN lock layer, and lets the user decrypt or
 * permanently delete selected items. onAttach builds the grid adapter and SelectionManager and
 * reads the stored PIN from the default SharedPreferences, so it must run before onViewCreated,
 * which binds views to them. onViewCreated wires the toolbar, the selection bars, a grid fed by
 * MediaListViewModel and the PIN keyboard. A finished PIN either opens RetrievePasswordFragment in
 * the child container, when no PIN is stored, or is compared with the stored PIN to hide the lock
 * layer. handleBackPress and toggleSelectionMode share the selection-mode state held by
 * SelectionManager.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.gallery.viewmodel.MediaListViewModel;

import com.fenvaro.lib.cgallery.activitys.CGalleryDetailActivity;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.NumberKeyBoard;
import com.fenvaro.lib.cgallery.widget.SelectedControllerTopView;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockListener;

import java.util.List;

public class PrivateFragment extends StorageAccessFragment implements SelectionManager.CountListener, SelectionManager.DataChangeListener, FragmentHost, OnMediaActionListener,
        View.OnClickListener, BackPressHandler, RetrievePasswordFragment.PasswordResetListener {
    private MediaGridAdapter adapter;
    private SelectionManager selectionManager;
    private ConstraintLayout hideLayer;
    private LinearLayout bottomBar;

    private TextView noPhotosText;
    private TextView retrievePasswordText;
    private Toolbar selectBar;
    private Toolbar toolbar;

    private SelectedControllerTopView selectedController;
    private TextView decryptionButton;
    private TextView deleteButton;
    private SelectionTouchListener itemTouchListener;
    private GridLayoutManager layoutManager;
    private FrameLayout emailContainer;
    private TextView setPinCodeText;
    private SharedPreferences prefs;
    private String password;
    private long lastClickTime;
    private Intent packageIntent;
    private boolean justSign;

    /**
     * Marks the instance as just-sign, so onPasswordSet removes this fragment instead of unlocking
     * it; no package intent is put, so packageIntent stays null for instances built here.
     */
    public static PrivateFragment newInstance(){
        PrivateFragment privateFragment = new PrivateFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("args-just-sign", true);
        privateFragment.setArguments(bundle);
        return privateFragment;
    }


    /**
     * A grid position restored from saved state, applied once when the first media list arrives
     * after recreation; -1 means nothing to restore.
     */
    private int pendingScrollPosition = -1;
    private boolean scrollPending = false;

    /**
     * Both checks use equals, so DiffUtil only compares contents for items that are already equal;
     * it never reports an in-place change, only removals and insertions.
     */
    private DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent view; the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutRes.cgallery_fragment_private, null);
    }

    // Switches selection mode on or off and shows the selection bars accordingly
    private void toggleSelectionMode() {
        // The new mode is the negation of the current one, so every caller flips it; the bottom
        // action bar and the top select bar always follow it together.
        boolean selectValue = !selectionManager.isSelectionMode();
        if (selectValue) {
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
    public void onCountChanged(int count, int max) {
        // Forwards the selected count and its limit from SelectionManager to the top counter view.
        selectedController.updateCount(count, max);
    }

    @Override
    public void onFragmentResult(int requestCode, Intent result) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created at attach time, before any view exists, so the same adapter and selection state
        // serve the grid across view recreation while the fragment stays attached.
        adapter = new MediaGridAdapter<>(getContext(), diffCallback);
        adapter.setActionListener(this);

        // Takes this fragment as its listener, which is why the class implements CountListener and
        // DataChangeListener.
        selectionManager = new SelectionManager(this);
        selectionManager.setAdapter(adapter);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A null value means no PIN has been set yet, which decides whether a completed PIN
        // creates a new PIN or is checked against this one.
        password = prefs.getString("key_prefs_private_password", null);

        FragmentActivity activity = getActivity();
        // Registered here and removed in onDetach, so back presses reach handleBackPress only
        // while the fragment is attached.
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }

        Bundle bundle = getArguments();
        if (bundle != null){
            // Defaults to false when the flag is absent; packageIntent may stay null and every
            // later use checks for that.
            justSign = bundle.getBoolean("args-just-sign", false);
            packageIntent = getArguments().getParcelable("intent-package-action");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        toolbar = (Toolbar) view.findViewById(IdRes.cgallery_private_toolbar);
        toolbar.setTitle(StringRes.cgallery_action_private);
        toolbar.setNavigationIcon(DrawableRes.common_btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the back arrow only leaves that mode; otherwise it pops the
                // parent back stack and hides any open soft keyboard using the toolbar's window
                // token.
                if (selectionManager.isSelectionMode()) {
                    toggleSelectionMode();
                }else{
                    getFragmentManager().popBackStack();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(toolbar.getWindowToken(),0);  //强制关闭键盘
                    }
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the select action toggles selection mode, but every item click is reported
                // as handled.
                if (item.getItemId() == IdRes.cgallery_private_action_select) {
                    toggleSelectionMode();
                }
                return true;
            }
        });

        noPhotosText = (TextView) view.findViewById(IdRes.cgallery_private_no_photos);
        bottomBar = (LinearLayout) view.findViewById(IdRes.cgallery_private_bottomBar);
        decryptionButton = view.findViewById(IdRes.cgallery_private_decryption);
        deleteButton = view.findViewById(IdRes.cgallery_private_delete);
        decryptionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectBar = view.findViewById(IdRes.cgallery_private_select_bar);
        selectedController = view.findViewById(IdRes.cgallery_private_top_selected);
        emailContainer = (FrameLayout) view.findViewById(IdRes.cgallery_private_emailFragment);

        selectedController.setCallback(new SelectedControllerTopView.Callback() {
            @Override
            public void onSelectAll() {
                // Asks for confirmation before selecting every item; cancelling does nothing.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
                builder.setMessage(StringRes.cgallery_if_selectAll);
                builder.setNegativeButton(StringRes.cgallery_cancel, null);

                builder.setPositiveButton(StringRes.cgallery_selectAll, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectionManager.selectAll(PrivateFragment.this);
                        }
                    });
                builder.create().show();
            }

            @Override
            public void cancel() {
                toggleSelectionMode();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(IdRes.cgallery_private_recyclerView);
        // Created with four spans, then immediately set to the adapter's column count, which is
        // the value that takes effect.
        layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanCount(adapter.getColumnCount());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Built with the same adapter as the grid so drag selection acts on the same items;
        // onItemLongClick starts it.
        SelectionTouchListener.Builder builder = new SelectionTouchListener.Builder(getContext());
        builder.setAdapter(adapter);
        itemTouchListener = builder.build();
        recyclerView.addOnItemTouchListener(itemTouchListener);

        // Observed with the view's lifecycle owner, so the observer is dropped when the view is
        // destroyed and added again on the next onViewCreated.
        ViewModelProviders.of(this)
                .get(MediaListViewModel.class)
                .getMediaItems(null)
                .observe(getViewLifecycleOwner(), new Observer<List<MediaItem>>() {
                    @Override
                    public void onChanged(List<MediaItem> mediaItems) {
                        // The menu is cleared on every update and inflated again only when the
                        // list is non-empty and the lock layer is hidden, so the select action
                        // never shows while the grid is locked. hideLayer is assigned further
                        // down; that is fine because LiveData delivers only once the view
                        // lifecycle has started, after this method returns.
                        toolbar.getMenu().clear();
                        if (mediaItems.size() > 0) {
                            noPhotosText.setVisibility(View.INVISIBLE);
                            if (hideLayer.getVisibility() != View.VISIBLE){
                                toolbar.inflateMenu(MenuRes.cgallery_menu_private_toolbar);
                            }

                        } else {
                            noPhotosText.setVisibility(View.VISIBLE);
                        }
                        adapter.submitList(mediaItems);
                        // Scrolls only once, after the first list following a restore, because
                        // scrollPending is cleared before scrolling.
                        if (scrollPending && pendingScrollPosition != -1) {
                            scrollPending = false;
                            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0);
                        }
                    }
                });


        hideLayer = (ConstraintLayout) view.findViewById(IdRes.cgallery_private_hide_layer);
        hideLayer.setOnClickListener(this);
        setPinCodeText = (TextView)view.findViewById(IdRes.cgallery_private_setPinCode);
        retrievePasswordText = (TextView)view.findViewById(IdRes.cgallery_retrievePassword);
        // With a stored PIN the prompt changes to the input text and the retrieve-password link is
        // made visible; without one, the layout's own text and visibility remain.
        if (password != null){
            setPinCodeText.setText(StringRes.cgallery_private_inputPinCode);
            retrievePasswordText.setVisibility(View.VISIBLE);
        }
        retrievePasswordText.setOnClickListener(this);

        IndicatorDots indicatorDots = view.findViewById(IdRes.cgallery_private_pin_dot);
        // The dots and the keyboard must both use length 4, so onComplete receives a four-digit
        // PIN.
        indicatorDots.setPinLength(4);
        indicatorDots.setIndicatorType(0);
        NumberKeyBoard keyBoard = view.findViewById(IdRes.cgallery_private_pinLockView);
        keyBoard.setPinLength(4);
        keyBoard.attachIndicatorDots(indicatorDots);
        keyBoard.setPinLockListener(new PinLockListener() {
            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }

            @Override
            public void onComplete(String pin) {
                // First-time setup: the entered PIN is handed to RetrievePasswordFragment in the
                // child container without a back stack entry, so handleBackPress removes it
                // directly through findFragmentById.
                if (password == null){
                    emailContainer.setVisibility(View.VISIBLE);
                    FragmentTransaction supportFragmentManager = getChildFragmentManager().beginTransaction();
                    RetrievePasswordFragment retrievePasswordFragment = RetrievePasswordFragment.newInstance(pin);
                    supportFragmentManager.add(IdRes.cgallery_private_emailFragment, retrievePasswordFragment);
                    supportFragmentManager.commitAllowingStateLoss();
                }else {
                    // A matching PIN hides the lock layer and restores the menu when there are
                    // items; a wrong PIN changes nothing here.
                    if (password.equals(pin)){
                        hideLayer.setVisibility(View.GONE);
                        if (adapter != null && adapter.getItemCount()>0){
                            toolbar.inflateMenu(MenuRes.cgallery_menu_private_toolbar);
                        }
                    }
                }
            }

            @Override
            public void onEmpty() {
            }
        });

        // Only a recreated view has saved state, so a fresh fragment never schedules a scroll.
        if (savedInstanceState != null) {
            scrollPending = true;
            pendingScrollPosition = savedInstanceState.getInt("firstVisibleItem");
        }
    }

    @Override
    public void onViewClick(View v, BaseItem... args) {
        // Drops clicks that come less than 1000 ms after the last accepted one; for example,
        // clicks at 5000 and 5600 ms give an elapsed time of 600, so the second is ignored.
        // lastClickTime starts at 0, so the first click always passes, and only accepted clicks
        // move it forward.
        long currentClickTime = System.currentTimeMillis();  //获取当前时间
        long elapsedTime = currentClickTime - lastClickTime;  //获取两次点击时间差
        if(elapsedTime < 1000){  //如果时间小于1秒
            return;
        }
        lastClickTime = currentClickTime;
        // The detail screen receives everything inside one "args" bundle, with detail action code
        // 5 and the clicked item.
        Intent intent = new Intent(getContext(), CGalleryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("args-detail-action", 5);
        // args must hold at least one element, and the transition below casts args[0] to MediaItem
        // with no check, so callers must pass a MediaItem first.
        if(args[0] instanceof MediaItem)
            bundle.putParcelable("args-item", (MediaItem) args[0]);
        // When a package intent came with the arguments, it is forwarded with its action reset,
        // and only the editor parcelables and the media type that are present are copied. The two
        // light flags are always copied and default to false when absent.
        if (packageIntent != null){
            packageIntent.setAction("cgallery.intent.action.Default");
            bundle.putParcelable("intent-package-action", packageIntent);
            Bundle extra = packageIntent.getExtras();
            if (extra != null){
                if (extra.getParcelable("intent-image-editor") != null){
                    bundle.putParcelable("intent-image-editor", extra.getParcelable("intent-image-editor"));
                }
                if (extra.getParcelable("intent-video-editor") != null){
                    bundle.putParcelable("intent-video-editor", extra.getParcelable("intent-video-editor"));
                }
                if (extra.get("key-media-type") != null){
                    bundle.putInt("key-media-type", extra.getInt("key-media-type"));
                }
                bundle.putBoolean("key-status-light", extra.getBoolean("key-status-light"));
                bundle.putBoolean("key-navigation-light", extra.getBoolean("key-navigation-light"));
            }
        }
        intent.putExtra("args", bundle);
        // Request code 1; the shared-element name is the item's id as a string.
        startActivityForResult(intent, 1, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                androidx.core.util.Pair.create(v, String.valueOf(((MediaItem) args[0]).getId()))).toBundle());

    }

    @Override
    public androidx.core.app.SharedElementCallback getTransitionOptions() {
        // No shared-element callback is supplied for transitions out of this fragment.
        return null;
    }

    @Override
    public void requestRootAccess(FragmentActivity activity) {

    }

    @Override
    public void onItemLongClick(MediaItem item, int pos) {
        // A long press outside selection mode only enters that mode; a long press inside it starts
        // drag selection from the pressed position.
        if (selectionManager.isSelectionMode()) {
            itemTouchListener.startSelection(pos);
        } else {
            toggleSelectionMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutManager is set in onViewCreated, so saving state relies on the view having been
        // created first.
        outState.putInt("firstVisibleItem", layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public boolean handleBackPress() {
        // Always consumes the back press. Selection mode is left first. With the email container
        // hidden, the parent back stack is popped. A retrieve-password page opened from the link
        // sits on the child back stack and is popped. A setup page added without a back stack
        // entry is removed directly.
        if (selectionManager.isSelectionMode()) {
            toggleSelectionMode();
            return true;
        } else {
            if (emailContainer.getVisibility() == View.GONE){
                getFragmentManager().popBackStack();
            } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            } else {
                androidx.fragment.app.Fragment child = getChildFragmentManager().findFragmentById(IdRes.cgallery_private_emailFragment);
                if (child != null) {
                    getChildFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
                }
            }
            // Hides the container in every non-selection case, including after popping the parent
            // back stack.
            emailContainer.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onDataChanged() {
        // Passes the selected count as both the count and the maximum; for example, 3 selected
        // items give updateCount(3, 3).
        int selectMax = selectionManager.getSelectedItems().size();
        int allMax = selectMax;
        selectedController.updateCount(selectMax, allMax);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // Decryption and deletion both ask for confirmation first. When releaseStoredRoot()
        // returns true the action runs at once; otherwise the same steps are wrapped in a
        // PendingAction and passed to requestRootAccess. Either path leaves selection mode after
        // acting.
        if (clickId == IdRes.cgallery_private_decryption) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
            builder.setMessage(StringRes.cgallery_if_decryption);
            builder.setNegativeButton(StringRes.cgallery_cancel, null);
            builder.setPositiveButton(StringRes.cgallery_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (releaseStoredRoot()) {
                        selectionManager.decryptSelected();
                        toggleSelectionMode();
                    } else {
                        requestRootAccess(new PendingAction() {
                            @Override
                            public void run() {
                                selectionManager.decryptSelected();
                                toggleSelectionMode();
                            }
                        });
                    }
                }
            });
            builder.create().show();
        } else if(clickId == IdRes.cgallery_private_delete) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), StyleRes.cgallery_MaterialComponents_MaterialAlertDialog);
            // The message is formatted with the number of selected items at the time the dialog
            // opens.
            builder.setMessage(getContext().getString(StringRes.cgallery_if_deleteSelectedPermanently, selectionManager.getSelectedItems().size()));
            builder.setNegativeButton(StringRes.cgallery_cancel, null);
            builder.setPositiveButton(StringRes.cgallery_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (releaseStoredRoot()) {
                        selectionManager.deleteSelected();
                        toggleSelectionMode();
                    } else {
                        requestRootAccess(new PendingAction() {
                            @Override
                            public void run() {
                                selectionManager.deleteSelected();
                                toggleSelectionMode();
                            }
                        });
                    }
                }
            });
            builder.create().show();
        } else if (clickId == IdRes.cgallery_retrievePassword){
            emailContainer.setVisibility(View.VISIBLE);
            FragmentTransaction supportFragmentManager = getChildFragmentManager().beginTransaction();
            RetrievePasswordFragment retrievePasswordFragment = RetrievePasswordFragment.newInstance();
            supportFragmentManager.add(IdRes.cgallery_private_emailFragment, retrievePasswordFragment);
            supportFragmentManager.addToBackStack("private2Email");
            supportFragmentManager.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        // Removes the back handler before detaching, matching the registration in onAttach.
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).removeBackPressHandler(this);
        }
        super.onDetach();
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
    public void onPasswordSet() {
        // Reported once a password has been set. A normal instance unlocks in place and shows the
        // menu when there are items; a just-sign instance removes itself from the parent fragment
        // manager instead.
        if (!justSign) {
            hideLayer.setVisibility(View.GONE);
            if (adapter != null && adapter.getItemCount()>0){
                toolbar.inflateMenu(MenuRes.cgallery_menu_private_toolbar);
            }
        }else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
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
