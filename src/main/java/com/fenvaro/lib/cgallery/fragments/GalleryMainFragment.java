/*
 * Runs the main gallery screen: a toolbar, a pager with a timeline page and an album-list page, a
 * bottom navigation bar, and a selection mode with its own toolbar and top and bottom controller
 * bars. onCreate() reads the launch intent's action to choose simple or camera-detail mode and
 * builds the page list. onViewCreated() then wires menus, pager, selection controllers and
 * pull-to-refresh once per attachment. A SelectionManager created in onAttach() holds the
 * selection, and setSelectMode() switches the bars and the manager together. File-changing actions
 * either run at once when releaseStoredRoot() returns true or are handed to requestRootAccess() as
 * a PendingAction, and results from the camera, pickers and permission prompts come back through
 * request codes 1 to 5.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.lib.cgallery.activitys.CGalleryDetailActivity;
import com.fenvaro.lib.cgallery.activitys.CGalleryGridEditorPickerActivity;
import com.fenvaro.lib.cgallery.activitys.CGalleryPickerActivity;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.NoScrollViewPager;
import com.fenvaro.lib.cgallery.widget.SelectedControllerBottomView;
import com.fenvaro.lib.cgallery.widget.SelectedControllerTopView;
import com.fenvaro.lib.grid.simple.SimpleGridEditActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.GiftLoadListener;
import net.fenvaro.android.xmlparser.view.GiftBadgeActionView;

import media.gallery.lib.core.R;
import app.gallery.PendingAction;
import app.gallery.SelectionManager;
import app.gallery.grid.FragmentListPagerAdapter;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.listener.SelectionProvider;
import app.util.CommonUtils;
import media.sync.MediaStoreSynchro;
import media.sync.DataRepository;

public class GalleryMainFragment extends StorageAccessFragment implements
        BackPressHandler, OnMediaActionListener,
        FragmentHost, SelectionManager.DataChangeListener,
        SelectionManager.CountListener, SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, GiftLoadListener, MediaStoreSynchro.SyncCallback {
    /**
     * Layout inflated by onCreateView(), which hands the same instance back while initialized is
     * true.
     */
    private View rootView;
    private Toolbar toolbar;
    private TextView titleView;
    private NoScrollViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onCreate() when the launch action is Simple. In this mode the bottom navigation is
     * hidden, the pager never scrolls, and the toolbar uses the simple menu with album and
     * timeline toggle items.
     */
    private boolean simpleMode = false;
    /**
     * Index i here is pager page i, and the mapping is used both ways: a navigation tap becomes a
     * page index, and a page change selects the matching navigation item and picks the title and
     * menu set. The order must match pageFragments, which onCreate() builds as timeline then
     * album.
     */
    private int[] tabActionIds = new int[]{R.id.cgallery_action_gallery, R.id.cgallery_action_album};
    /**
     * Receives message 1 from onSyncFinished() so that the refresh spinner is stopped on the
     * handler's thread.
     */
    private MainHandler mainHandler;
    /**
     * Guards the one-time setup in onViewCreated(). It is set to true there and cleared in
     * onDetach().
     */
    private boolean initialized = false;
    /**
     * True when the launch action is Camera2Detail or when a saved state says so. The camera menu
     * item is then hidden and the toolbar shows a back arrow.
     */
    private boolean cameraDetailMode = false;
    private SharedPreferences prefs;
    /**
     * Read lazily from prefs on the first move-to-private. Once non-null it is kept and not read
     * again.
     */
    private String privatePassword;
    /**
     * Absolute path of the file made by runPendingAction(). onActivityResult() reads it for
     * request code 4 to have the new photo scanned.
     */
    private String cameraImagePath;
    private MenuItem createAlbumItem;
    private MenuItem cameraItem;
    private MenuItem selectItem;
    /**
     * Album name typed in the create-album dialog. It is read later when the media picker returns
     * under request code 2, and again inside any deferred copy or move.
     */
    private String newAlbumName;
    /**
     * Launch intent from the arguments, whose extras are passed on to child screens. onViewClick()
     * may rewrite its action to Default.
     */
    private Intent launchIntent;
    private GiftBadgeActionView giftBadgeView;
    private FrameLayout bannerAdContainer;
    private MenuItem albumMenuItem;
    private MenuItem timelineMenuItem;
    private Toolbar selectToolbar;
    private SelectedControllerTopView topSelectedView;
    private SelectedControllerBottomView bottomSelectedView;
    /**
     * The pager's pages, always two, built in onCreate() as timeline then album list.
     */
    private List<Fragment> pageFragments;
    private SelectionManager selectionManager;
    /**
     * Time of the last click that onViewClick() accepted, used for its one-second debounce.
     */
    private long lastClickTime;
    /**
     * Starts true and changes only through the checkbox in the simple-mode delete dialog. It is
     * not reset afterwards, so a later delete reuses the last choice.
     */
    private boolean deleteFromRecycleBin = true;

    public GalleryMainFragment() {
    }

    /**
     * Creates an empty JPEG file in CommonUtils.picturesPath for the camera to fill and records
     * its path in cameraImagePath. The file name is JPEG_, a yyyyMMdd_HHmmss timestamp and an
     * underscore, then the random part createTempFile adds, then .jpg. It throws IOException when
     * the file cannot be created, and createCameraIntent() catches that.
     */
    private File runPendingAction() throws IOException{
        // SimpleDateFormat reads the full millisecond value of the java.sql.Date, so the time of
        // day ends up in the name as well as the day.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.sql.Date(System.currentTimeMillis()));
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(CommonUtils.picturesPath);
        // createTempFile adds a unique part between the prefix and the suffix, so two captures in
        // the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns null when no app can take the capture intent or when the target file cannot be
     * created. Each caller treats null as "do nothing".
     */
    private Intent createCameraIntent (){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保有相机活动去处理 intent
        if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // 创建保存照片的地方
            File cameraPhotoFile = null;
            try {
                cameraPhotoFile = runPendingAction();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 继续仅当文件被成功创建
            if (cameraPhotoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with this authority covers the file's directory.
                String authority = getContext().getPackageName() + ".fileprovider";
                Uri uri = FileProvider.getUriForFile(getContext(), authority, cameraPhotoFile);
                // With EXTRA_OUTPUT set, the camera app writes the full-size image into the given
                // file rather than returning only a thumbnail.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                return cameraIntent;
            }
        }
        return null;
    }

    /**
     * Switches every selection-related view to match selectMode and tells the selection manager
     * last. Each caller that finishes a selection action calls it with false to return to
     * browsing.
     */
    private void setSelectMode(boolean selectMode) {
        if (simpleMode){
            // In simple mode the bottom navigation stays GONE from onViewCreated(), so only the
            // selected-items bar is switched here.
            bottomSelectedView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        else {
            // INVISIBLE rather than GONE keeps the navigation bar's space in the layout while the
            // selected-items bar shows.
            bottomNavigation.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
            bottomSelectedView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }

        // The main toolbar stays in the layout, INVISIBLE, while the select toolbar is shown in
        // its place.
        toolbar.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        selectToolbar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Paging is locked during selection so a swipe cannot change pages mid-selection. Simple
        // mode is skipped because onViewCreated() already locked its pager for good, and this call
        // must not unlock it.
        if (null != viewPager && !simpleMode) {
            viewPager.setNoScroll(selectMode);
        }
        // Any running refresh spinner is stopped, and pull-to-refresh stays disabled for as long
        // as selection mode lasts.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(!selectMode);
        selectionManager.setSelectionMode(selectMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached and handed back while initialized is true, so a recreated
        // view reuses the old layout. Setup in the view-created method then returns early.
        // initialized is cleared in onDetach(), which forces a fresh inflate and a full setup the next
        // time.
        if (rootView == null || !initialized) {
            rootView = inflater.inflate(R.layout.cgallery_fragment_gallery_main, container, false);
        }
        return rootView;
    }

    /**
     * Selection count callback: the top bar shows "selected of total" and the bottom bar receives
     * the current selected items.
     */
    @Override
    public void onCountChanged(int selected, int total) {
        topSelectedView.updateCount(selected, total);
        bottomSelectedView.setSelectedItems(selectionManager.getSelectedItems());
    }

    /**
     * Handles results by request code: 2 is the media picker opened after naming a new album, 3 is
     * the album picker for add-to-album, and 4 is the camera. Request code 1, used to open the
     * detail screen, has no branch here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        if (requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                if (null != data) {
                    // The picked media item arrives under "key-result-pick-media". A missing item
                    // or a cancelled pick does nothing.
                    final MediaItem pickItem = data.getParcelableExtra("key-result-pick-media");
                    if (pickItem != null) {
                        new MaterialAlertDialogBuilder(
                                getContext(),
                                R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                                .setTitle(R.string.cgallery_alert_title_choose_add_mode)
                                .setItems(
                                        new String[]{
                                                getContext().getString(R.string.cgallery_copy),
                                                getContext().getString(R.string.cgallery_move)
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which is the index in the item array above, so 0
                                                // is copy and 1 is move into the folder named by
                                                // newAlbumName.
                                                switch (which) {
                                                    case 0:
                                                        // When releaseStoredRoot() returns true the copy
                                                        // runs now. Otherwise the same call is wrapped in a
                                                        // PendingAction for requestRootAccess() to run
                                                        // later.
                                                        if (releaseStoredRoot()) {
                                                            DataRepository.getInstance().copyToFolder(newAlbumName, pickItem);
                                                        }
                                                        else {
                                                            requestRootAccess(new PendingAction() {
                                                                @Override
                                                                public void run() {
                                                                    DataRepository.getInstance().copyToFolder(newAlbumName, pickItem);
                                                                }
                                                            });
                                                        }
                                                        break;
                                                    case 1:
                                                        if (releaseStoredRoot()) {
                                                            DataRepository.getInstance().moveToFolder(newAlbumName, pickItem);
                                                        }
                                                        else {
                                                            requestRootAccess(new PendingAction() {
                                                                @Override
                                                                public void run() {
                                                                    DataRepository.getInstance().moveToFolder(newAlbumName, pickItem);
                                                                }
                                                            });
                                                        }
                                                        break;
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.cgallery_cancel, null).create().show();
                    }
                }
            }
        }
        else if (requestCode == 3){
            if(resultCode == Activity.RESULT_OK){
                if (null != data) {
                    // The target album arrives under "key-result-pick-album" from the picker
                    // opened with the ALBUM-PICK action.
                    final AlbumItem albumItem = data.getParcelableExtra("key-result-pick-album");
                    if (albumItem != null) {
                        // The selection is read now, so a deferred copy uses the items that were
                        // selected when the album was picked. Selection mode ends only after the
                        // copy has been started.
                        final List<MediaItem> mediaItems = selectionManager.getSelectedItems();
                        if (releaseStoredRoot()) {
                            DataRepository.getInstance().copyToAlbum(albumItem, mediaItems);
                            setSelectMode(false);
                        }
                        else {
                            requestRootAccess(new PendingAction() {
                                @Override
                                public void run() {
                                    DataRepository.getInstance().copyToAlbum(albumItem, mediaItems);
                                    setSelectMode(false);
                                }
                            });
                        }
                    }
                }
            }
        }
        else if (requestCode == 4){
            // Runs only when the camera reported success and a target path was recorded. Without a
            // live context no scan is made.
            if (resultCode == Activity.RESULT_OK && null != cameraImagePath){
                Context context = getContext();
                if (null != context) {
                    // Asks the media scanner to index the new JPEG. DataRepository's instance is
                    // passed as the scan-completed listener.
                    MediaScannerConnection.scanFile(
                            context.getApplicationContext(),
                            new String[]{cameraImagePath},
                            new String[]{"image/jpeg"},
                            DataRepository.getInstance());
                }
            }
        }
    }

    /**
     * Forwards a result to the page shown now, but only when that page implements FragmentHost.
     * The size check skips the call if the pager's index falls outside pageFragments.
     */
    @Override
    public void onFragmentResult(int requestCode,Intent data){
        if(viewPager != null) {
            int currentPage = viewPager.getCurrentItem();
            if (pageFragments != null && currentPage < pageFragments.size()) {
                Fragment currentFragment = pageFragments.get(currentPage);
                if(currentFragment instanceof FragmentHost){
                    ((FragmentHost) currentFragment).onFragmentResult(requestCode,data);
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. For code 1 that is CAMERA; for code 5 it is
     * READ_EXTERNAL_STORAGE, the first of the two storage permissions requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The capture resumes here after the camera permission is granted and starts
                    // under request code 4, exactly as the toolbar handler does.
                    Intent cameraIntent = createCameraIntent();
                    if (null != cameraIntent) {
                        startActivityForResult(cameraIntent, 4);
                    }
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The scan reports back through onSyncFinished(), which stops the spinner.
                    DataRepository.getInstance().scanMedia(this);
                }
                else if (null != swipeRefreshLayout) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * A new SelectionManager is made on each attach with this fragment as its listener. The
     * back-press handler registered here is removed again in onDetach().
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        selectionManager = new SelectionManager(this);
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }
    }

    /**
     * Builds all view wiring once per attachment. The order matters: the toolbar handler and the
     * page listener use viewPager, bottomNavigation, selectToolbar and swipeRefreshLayout, which
     * are all assigned further down before any user input can arrive.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // cameraDetailMode is restored before the initialized check, so a saved value is picked up
        // even when setup returns early.
        if (savedInstanceState != null) {
            cameraDetailMode = savedInstanceState.getBoolean("is-camera-detail-mode");
        }
        if (initialized) {
            return;
        }
        initialized = true;

        toolbar = view.findViewById(R.id.cgallery_main_toolbar);
        titleView = view.findViewById(R.id.cgallery_main_toolbar_title);
        if (!simpleMode){
            toolbar.inflateMenu(R.menu.cgallery_menu_main_toolbar);
            Menu toolbarMenu = toolbar.getMenu();
            MenuItem giftItem = toolbarMenu.findItem(R.id.ml_menu_gift);
            // The gift item is kept only when gifts are available. Otherwise it is removed, and
            // giftBadgeView stays null, so every later badge refresh is skipped.
            if (PromotionUtils.hasGifts(getContext()) && giftItem != null){
                giftBadgeView = (GiftBadgeActionView) MenuItemCompat.getActionView(toolbarMenu.findItem(R.id.ml_menu_gift));
                giftBadgeView.setGiftColor(0xff1f1f1f);
            }
            else {
                toolbarMenu.removeItem(R.id.ml_menu_gift);
            }
            // Page 0 is the timeline, so the create-album item starts hidden. The page listener
            // shows it on the album page.
            createAlbumItem = toolbarMenu.findItem(R.id.cgallery_action_createAlbum);
            createAlbumItem.setVisible(false);
            cameraItem = toolbarMenu.findItem(R.id.cgallery_action_camera);
            cameraItem.setVisible(true);
            selectItem = toolbarMenu.findItem(R.id.cgallery_action_select);
            // Camera-detail mode swaps the camera item for a back arrow that goes through the
            // activity's back handling.
            if (cameraDetailMode){
                toolbar.setNavigationIcon(R.drawable.common_btn_back);
                cameraItem.setVisible(false);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
        else {
            // The simple menu has album and timeline items that switch pages in place of the
            // bottom navigation, and its recycle-bin entry is hidden.
            toolbar.inflateMenu(R.menu.cgallery_menu_main_toolbar_simple);
            albumMenuItem = toolbar.getMenu().findItem(R.id.cgallery_action_album);
            timelineMenuItem = toolbar.getMenu().findItem(R.id.cgallery_action_timeline);
            toolbar.getMenu().findItem(R.id.cgallery_action_recycleBin).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.common_btn_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        // Handles every main-toolbar item and returns true for all of them, including ids not
        // listed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int itemId = item.getItemId();
                if (itemId == R.id.cgallery_action_camera){
                    Intent cameraIntent = null;
                    // From Android M on, the camera permission is checked at run time. A missing
                    // permission starts a request under code 1, and onRequestPermissionsResult()
                    // continues the capture.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                            return true;
                        }
                        else {
                            cameraIntent = createCameraIntent();
                            if (null == cameraIntent){
                                return true;
                            }
                        }
                    }
                    else {
                        cameraIntent = createCameraIntent();
                        if (null == cameraIntent){
                            return true;
                        }
                    }
                    // Request code 4 brings the capture back to onActivityResult(), which scans
                    // the saved file.
                    startActivityForResult(cameraIntent, 4);
                }
                else if (itemId == R.id.cgallery_action_createAlbum){
                    // Asks for a new album name, then opens the media picker under request code 2.
                    // The copy or move into that name happens only once a media item is picked.
                    final AppCompatEditText input = new AppCompatEditText(getContext());
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                            getContext(),
                            R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                            .setMessage(R.string.cgallery_create_album)
                            .setNegativeButton(R.string.cgallery_cancel, null)
                            .setCancelable(true)
                            .setPositiveButton(R.string.cgallery_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Editable value = input.getText();
                                    if (null != value){
                                        newAlbumName = value.toString();
                                    }
                                    else {
                                        newAlbumName = null;
                                    }
                                    // Only names that are not blank are accepted
                                    if (!TextUtils.isEmpty(newAlbumName) && !newAlbumName.matches("^\\s{1,}")) {
                                        Intent intent = new Intent(getContext(), CGalleryPickerActivity.class);
                                        intent.setAction("cgallery.intent.action.MEDIA-PICK");
                                        startActivityForResult(intent,
                                                2);
                                    }
                                    else {
                                        Toast.makeText(getContext(), R.string.cgallery_alert_input_null, Toast.LENGTH_LONG).show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setView(input);
                    builder.create().show();
                }
                else if (itemId == R.id.cgallery_action_favorites){
                    // The favorites, private and recycle-bin screens are added on top of this
                    // fragment in the shared container and put on the back stack, each receiving
                    // the launch intent when there is one. commitAllowingStateLoss lets the commit
                    // go through even after state has been saved.
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment favoriteFragment = new FavoriteFragment();
                    if (launchIntent != null){
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent-package-action", launchIntent);
                        favoriteFragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.cgallery_main_fragment_container, favoriteFragment);
                    fragmentTransaction.addToBackStack("main2Favorites");
                    fragmentTransaction.commitAllowingStateLoss();
                }
                else if (itemId == R.id.cgallery_action_private){
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment privateFragment = new PrivateFragment();
                    if (launchIntent != null){
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent-package-action", launchIntent);
                        privateFragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.cgallery_main_fragment_container, privateFragment);
                    fragmentTransaction.addToBackStack("main2Private");
                    fragmentTransaction.commitAllowingStateLoss();
                }
                else if (itemId == R.id.cgallery_action_recycleBin){
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment recycleBinFragment = new RecycleBinFragment();
                    if (launchIntent != null){
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent-package-action", launchIntent);
                        recycleBinFragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.cgallery_main_fragment_container, recycleBinFragment);
                    fragmentTransaction.addToBackStack("main2RecycleBin");
                    fragmentTransaction.commitAllowingStateLoss();
                }
                else if (itemId == R.id.cgallery_action_select){
                    // The select item toggles selection mode on and off.
                    if (selectionManager.isSelectionMode()) {
                        setSelectMode(false);
                    } else {
                        setSelectMode(true);
                    }
                }
                else if (itemId == R.id.cgallery_action_collage){
                    // Opens the collage picker and passes it all extras of the launch intent.
                    Intent intent = new Intent(getContext(), CGalleryGridEditorPickerActivity.class);
                    if (launchIntent != null){
                        intent.putExtras(launchIntent.getExtras());
                    }
                    startActivity(intent);
                }
                else if (itemId == R.id.cgallery_action_album){
                    // The simple-mode toggle items jump between pages without animation: album is
                    // page 1 and timeline is page 0.
                    viewPager.setCurrentItem(1, false);
                }
                else if (itemId == R.id.cgallery_action_timeline){
                    viewPager.setCurrentItem(0, false);
                }
                else if (itemId == R.id.ml_menu_gift) {
                    startActivity(new Intent(getContext(), GiftActivity.class));
                }
                return true;
            }
        });

        viewPager = view.findViewById(R.id.cgallery_main_view_pager);
        // A limit of 4 is above the two pages, so both page fragments stay alive while switching.
        viewPager.setOffscreenPageLimit(4);
        bottomNavigation = view.findViewById(R.id.cgallery_main_bottom_navigation);
        // Maps a navigation tap to the page with the same index in tabActionIds. An unknown id
        // returns false, which leaves the navigation item unselected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                for (int i = 0; i < tabActionIds.length; i++) {
                    if (itemId == tabActionIds[i]) {
                        viewPager.setCurrentItem(i, true);
                        return true;
                    }
                }
                return false;
            }
        });
        bottomSelectedView = view.findViewById(R.id.cgallery_main_bottom_selected);
        // Actions of the selected-items bar; each works on selectionManager's current selection.
        bottomSelectedView.setCallback(new SelectedControllerBottomView.Callback() {

            @Override
            public void delete() {
                // Deleting needs a confirmation. After confirming, the selection is deleted,
                // cleared and selection mode ends, either at once or through a deferred
                // PendingAction.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext(),
                        R.style.cgallery_MaterialComponents_MaterialAlertDialog);
                builder.setMessage(R.string.cgallery_if_deleteSelected)
                        .setNegativeButton(R.string.cgallery_cancel, null)
                        .setPositiveButton(R.string.cgallery_delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (releaseStoredRoot()) {
                                    selectionManager.deleteSelected(deleteFromRecycleBin);
                                    selectionManager.clearSelection();
                                    setSelectMode(false);
                                }
                                else {
                                    requestRootAccess(new PendingAction() {
                                        @Override
                                        public void run() {
                                            selectionManager.deleteSelected(deleteFromRecycleBin);
                                            selectionManager.clearSelection();
                                            setSelectMode(false);
                                        }
                                    });
                                }
                            }
                        });
                View deleteThrowView = null;
                // Simple mode drops the default message and shows a layout with a checkbox that
                // sets deleteFromRecycleBin for the delete that follows.
                if (simpleMode) {
                    builder.setMessage((CharSequence)null);
                    deleteThrowView = LayoutInflater.from(getContext()).inflate(R.layout.cgallery_delete_throw_recyclebin_layout, null);
                    CheckBox checkBox = deleteThrowView.findViewById(R.id.delete_check);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            deleteFromRecycleBin = isChecked;
                        }
                    });
                }
                final AlertDialog dialog = builder.create();
                if (null != deleteThrowView){
                    dialog.setView(deleteThrowView);
                }
                dialog.show();
            }

            @Override
            public void share() {
                // Shares the URIs of the selected items and skips those without one. One URI is
                // sent with ACTION_SEND and more with ACTION_SEND_MULTIPLE; for example, three
                // selected items with one null URI give two URIs and a multiple send. No URI means
                // no share.
                List<MediaItem> list = selectionManager.getSelectedItems();
                ArrayList<Uri> uris = new ArrayList<>();
                for (MediaItem media : list) {
                    if (null != media.getUri()) {
                        uris.add(media.getUri());
                    }
                }
                if (uris.size() > 0) {
                    Intent intent;
                    if (uris.size() > 1) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    } else {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }
                    // The MIME type comes from the first selected item, even if that item's URI
                    // was skipped.
                    intent.setType(list.get(0).getMimeType());
                    startActivity(Intent.createChooser(intent, getContext().getString(R.string.cgallery_share)));
                }
            }

            @Override
            public void edit() {
                // Hands the selected URIs to the grid editor along with a picker intent it can
                // open, then leaves selection mode right after the launch.
                final List<MediaItem> selectedItems = selectionManager.getSelectedItems();
                if (selectedItems == null) {
                    return;
                }
                ArrayList<Uri> uris = new ArrayList<>();
                for (MediaItem media : selectedItems) {
                    uris.add(media.getUri());
                }
                Intent intent = new Intent(getContext(), SimpleGridEditActivity.class);
                Intent pickerIntent = new Intent(getContext(), CGalleryPickerActivity.class);
                intent.putParcelableArrayListExtra("result_multi_pick", uris);
                intent.putExtra("intent-picker", pickerIntent);
                startActivity(intent);
                setSelectMode(false);
            }

        });

        // The child fragment manager makes the pages children of this fragment, so their attach
        // events reach onAttachFragment().
        FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter shows pageFragments in list order, which onCreate() builds as timeline then album.
        FragmentListPagerAdapter fragmentPagerAdapter = new FragmentListPagerAdapter(fragmentManager, pageFragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom navigation in step with swipes and programmatic page changes.
                bottomNavigation.setSelectedItemId(tabActionIds[position]);
                // A page that provides selection becomes the selection manager's source, and its
                // transition callback becomes the activity's exit callback. Such a page must also
                // implement FragmentHost, or the cast throws.
                if (pageFragments.get(position) instanceof SelectionProvider) {
                    selectionManager.setAdapter(((SelectionProvider) pageFragments.get(position)).getSelectionProvider());
                    getActivity().setExitSharedElementCallback(((FragmentHost)pageFragments.get(position)).getTransitionOptions());
                }
                else {
                    selectionManager.setAdapter(null);
                }
                // Title and visible menu items follow the page: the timeline shows camera (unless
                // in camera-detail mode) and select, and the album page shows create-album. In
                // simple mode the item for the other page is shown.
                if (tabActionIds[position] == R.id.cgallery_action_gallery) {
                    titleView.setText(R.string.cgallery_title_home_photo);
                    if (!simpleMode) {
                        createAlbumItem.setVisible(false);
                        if (cameraDetailMode) {
                            cameraItem.setVisible(false);
                        } else {
                            cameraItem.setVisible(true);
                        }
                        selectItem.setVisible(true);
                    }
                    else {
                        albumMenuItem.setVisible(true);
                        timelineMenuItem.setVisible(false);
                    }
                }
                else if (tabActionIds[position] == R.id.cgallery_action_album) {
                    titleView.setText(R.string.cgallery_title_home_album);
                    if (!simpleMode) {
                        createAlbumItem.setVisible(true);
                        cameraItem.setVisible(false);
                        selectItem.setVisible(false);
                    }
                    else {
                        albumMenuItem.setVisible(false);
                        timelineMenuItem.setVisible(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a horizontal drag is in progress, pull-to-refresh is disabled so the swipe
                // is not taken as a refresh. It is enabled again once the pager settles.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
            }
        });

        selectToolbar = view.findViewById(R.id.cgallery_main_select_bar);
        if (!simpleMode) {
            // Simple mode leaves the select toolbar without a menu.
            selectToolbar.inflateMenu(R.menu.cgallery_menu_main_selected);
        }
        selectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int itemId = item.getItemId();
                // Opens the album picker under request code 3. onActivityResult() then copies the
                // selection into the chosen album.
                if (itemId == R.id.cgallery_action_add2album) {
                    Intent intent = new Intent(getContext(), CGalleryPickerActivity.class);
                    intent.setAction("cgallery.intent.action.ALBUM-PICK");
                    startActivityForResult(intent,
                            3
                    );
                } else if (itemId == R.id.cgallery_action_add2private) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                            getContext(),
                            R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                            .setNegativeButton(R.string.cgallery_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setMessage(R.string.cgallery_if_moveSelected2Private)
                            .setPositiveButton(R.string.cgallery_move, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Moving to private needs a password. When none is stored, the
                                    // private screen is opened without a move; setting a password
                                    // there fires onSharedPreferenceChanged(), which completes the
                                    // move.
                                    if (null == privatePassword) {
                                        privatePassword = prefs.getString("key_prefs_private_password", null);
                                    }
                                    if (null != privatePassword) {
                                        if (releaseStoredRoot()) {
                                            selectionManager.moveSelectedToPrivate();
                                            setSelectMode(false);
                                        }
                                        else {
                                            requestRootAccess(new PendingAction() {
                                                @Override
                                                public void run() {
                                                    selectionManager.moveSelectedToPrivate();
                                                    setSelectMode(false);
                                                }
                                            });
                                        }
                                    } else {
                                        // No private password yet: open the private space to set one up
                                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                        Fragment privateFragment = PrivateFragment.newInstance();
                                        fragmentTransaction.add(R.id.cgallery_main_fragment_container, privateFragment);
                                        fragmentTransaction.addToBackStack("main2Private");
                                        fragmentTransaction.commitAllowingStateLoss();
                                    }
                                }
                            });
                    builder.create().show();
                } else if (itemId == R.id.cgallery_action_add2favorites) {
                    // Adding to favorites runs straight away and needs no storage-access check.
                    selectionManager.addSelectedToFavorites();
                    setSelectMode(false);
                }
                return true;
            }
        });
        topSelectedView = view.findViewById(R.id.cgallery_main_top_selected);
        topSelectedView.setCallback(new SelectedControllerTopView.Callback() {
            @Override
            public void onSelectAll() {
                // Selecting everything needs a confirmation. This fragment is passed to
                // selectAll().
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                        getContext(),
                        R.style.cgallery_MaterialComponents_MaterialAlertDialog)
                        .setMessage(R.string.cgallery_if_selectAll)
                        .setNegativeButton(R.string.cgallery_cancel, null)
                        .setPositiveButton(R.string.cgallery_selectAll, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                selectionManager.selectAll(GalleryMainFragment.this);
                            }
                        });
                builder.create().show();
            }

            @Override
            public void cancel() {
                setSelectMode(false);
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh rescans media. From Android M on, a missing read permission first
        // starts a request under code 5, and onRequestPermissionsResult() continues from there.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 5);
                        return;
                    }
                }
                // The scan's completion arrives in onSyncFinished(), which stops the spinner.
                DataRepository.getInstance().scanMedia(GalleryMainFragment.this);
            }
        });
        ConstraintLayout.LayoutParams layoutParams;
        // Simple mode locks the pager, hides the navigation and selected bars, and anchors the
        // refresh layout's bottom to the top of the selected bar, so the list ends above it once
        // selection mode shows it.
        if (simpleMode){
            viewPager.setNoScroll(true);
            bottomNavigation.setVisibility(View.GONE);
            bottomSelectedView.setVisibility(View.GONE);
            layoutParams = (ConstraintLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            layoutParams.bottomToTop = R.id.cgallery_main_bottom_selected;
            swipeRefreshLayout.setLayoutParams(layoutParams);
        }
        else {
            // Keeps the banner container so onDetach() can remove its child views.
            bannerAdContainer = view.findViewById(R.id.cgallery_main_bannerAd);
            Context applicationContext = getContext().getApplicationContext();
            FrameLayout layout = bannerAdContainer;
        }
    }

    /**
     * Opens the detail screen for a media item or the children screen for an album, passing on
     * chosen extras of the launch intent. Only objects[0] is read, so callers must pass at least
     * one item.
     */
    @Override
    public void onViewClick(View view, BaseItem... objects) {
        long time = System.currentTimeMillis();
        // Ignore clicks that follow the previous one within a second
        if(time - lastClickTime < 1000){
            return ;
        }
        lastClickTime = time;
        if (objects[0] instanceof MediaItem){
            Intent intent = new Intent(getContext(),
                    CGalleryDetailActivity.class);
            intent.setAction("cgallery.intent.action.Default");
            Bundle bundle = new Bundle();
            if(objects[0] instanceof MediaItem){
                bundle.putParcelable("args-item", (MediaItem) objects[0]);
            }
            if (launchIntent != null){
                // Only the editor intents, media type and the two light flags are copied. The
                // flags default to false when absent.
                Bundle launchExtra = launchIntent.getExtras();
                if (null != launchExtra){
                    if (null != launchExtra.getParcelable("intent-image-editor")){
                        bundle.putParcelable("intent-image-editor", launchExtra.getParcelable("intent-image-editor"));
                    }
                    if (null != launchExtra.getParcelable("intent-video-editor")){
                        bundle.putParcelable("intent-video-editor", launchExtra.getParcelable("intent-video-editor"));
                    }
                    // get() checks that the key exists at all before getInt reads it, so a missing
                    // media type is not passed on as 0.
                    if (null != launchExtra.get("key-media-type")){
                        bundle.putInt("key-media-type", launchExtra.getInt("key-media-type"));
                    }
                    bundle.putBoolean("key-status-light", launchExtra.getBoolean("key-status-light"));
                    bundle.putBoolean("key-navigation-light", launchExtra.getBoolean("key-navigation-light"));
                }
                // Any action other than Simple is rewritten to Default on the shared launchIntent
                // itself. Later reads of its action see Default, but simpleMode and
                // cameraDetailMode were already decided in onCreate().
                if (!"cgallery.intent.action.Simple".equals(launchIntent.getAction())){
                    launchIntent.setAction("cgallery.intent.action.Default");
                }
                bundle.putParcelable("intent-package-action", launchIntent);
            }
            intent.putExtra("args", bundle);
            // Uses a shared-element transition, with the item's id as a string for the transition
            // name. Request code 1 is not handled in onActivityResult().
            startActivityForResult(intent, 1,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(), Pair.create(view, String.valueOf(((MediaItem) objects[0]).getId()))
                            ).toBundle());
        }
        else if (objects[0] instanceof AlbumItem){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment childrenFragment = new AlbumChildrenFragment();
            Bundle bundle = new Bundle();
            // Action 0 is passed to the children screen as its mode, next to the album itself.
            bundle.putInt("args-album-children-action", 0);
            bundle.putParcelable("args-album", (AlbumItem) objects[0]);
            if (launchIntent != null){
                Bundle launchExtra = launchIntent.getExtras();
                if (null != launchExtra){
                    if (null != launchExtra.getParcelable("intent-image-editor")){
                        bundle.putParcelable("intent-image-editor", launchExtra.getParcelable("intent-image-editor"));
                    }
                    if (null != launchExtra.getParcelable("intent-video-editor")){
                        bundle.putParcelable("intent-video-editor", launchExtra.getParcelable("intent-video-editor"));
                    }
                    if (null != launchExtra.get("key-media-type")){
                        bundle.putInt("key-media-type", launchExtra.getInt("key-media-type"));
                    }
                    bundle.putBoolean("key-status-light", launchExtra.getBoolean("key-status-light"));
                    bundle.putBoolean("key-navigation-light", launchExtra.getBoolean("key-navigation-light"));
                    if (!"cgallery.intent.action.Simple".equals(launchIntent.getAction())){
                        launchIntent.setAction("cgallery.intent.action.Default");
                    }
                    bundle.putParcelable("intent-package-action", launchIntent);
                }
            }
            childrenFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.cgallery_main_fragment_container, childrenFragment);
            fragmentTransaction.addToBackStack("main2AlbumChildren");
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * A long press only enters selection mode; this method adds no item to the selection itself.
     */
    @Override
    public void onItemLongClick(MediaItem item, final int adapterPosition) {
        if (!selectionManager.isSelectionMode()) {
            setSelectMode(true);
        }
    }

    /**
     * Returns null, so this fragment supplies no shared-element callback of its own.
     */
    @Override
    public androidx.core.app.SharedElementCallback getTransitionOptions() {
        return null;
    }

    /**
     * ViewPager does not call onPageSelected for the first page shown, so the timeline child is
     * wired to the selection manager and the exit transition when it attaches.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        if (fragment instanceof TimelineFragment) {
            selectionManager.setAdapter(((SelectionProvider) fragment).getSelectionProvider());
            getActivity().setExitSharedElementCallback(((FragmentHost)fragment).getTransitionOptions());
        }
    }

    /**
     * Does nothing. The PendingAction form of requestRootAccess is the one this class calls.
     */
    @Override
    public void requestRootAccess(FragmentActivity activity) {

    }

    /**
     * Stores the loaded gifts and redraws the badge. The badge exists only if gifts were present
     * when the toolbar was set up.
     */
    @Override
    public void onGiftsLoaded(ArrayList<GiftEntity> list) {
        PromotionUtils.setGifts(list);
        if (PromotionUtils.hasGifts(getContext())) {
            if (null != giftBadgeView) {
                giftBadgeView.refreshBadge();
            }
        }
    }

    /**
     * Reads the mode from the launch action, where Simple and Camera2Detail exclude each other. It
     * also builds the two pages and starts listening to preferences and loading gifts.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new MainHandler(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchIntent = bundle.getParcelable("intent-package-action");
            if (launchIntent != null){
                if ("cgallery.intent.action.Simple".equals(launchIntent.getAction())){
                    simpleMode = true;
                }
                else if ("cgallery.intent.action.Camera2Detail".equals(launchIntent.getAction())){
                    cameraDetailMode = true;
                }
            }
        }
        pageFragments = new ArrayList<>();
        Fragment timeLineFragment = new TimelineFragment();
        int type;
        Fragment albumListFragment;
        // The album page's media type comes from the launch intent's extra, then from the
        // arguments, and defaults to 0. With no arguments at all the default constructor is used.
        // Example: arguments carrying key-media-type but no launch intent give newInstance with
        // that type.
        if (launchIntent != null){
            type = launchIntent.getIntExtra("key-media-type",
                    0);
            albumListFragment = AlbumListFragment.newInstance(type);
        } else if(getArguments() == null) {
            albumListFragment = new AlbumListFragment();
        } else {
            type = getArguments().getInt("key-media-type",
                    0);
            albumListFragment = AlbumListFragment.newInstance(type);
        }
        pageFragments.add(timeLineFragment);
        pageFragments.add(albumListFragment);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The listener is registered here and unregistered in onDestroy(). It lets a newly set private
        // password finish a pending move.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Results come back through onGiftsLoaded().
        PromotionUtils.loadGifts(this);
    }

    /**
     * Only cameraDetailMode is saved; simpleMode is worked out again from the arguments in
     * onCreate().
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is-camera-detail-mode", cameraDetailMode);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * A back press first leaves selection mode and is consumed. Outside selection mode it returns
     * false so others can handle it.
     */
    @Override
    public boolean handleBackPress() {
        if (selectionManager.isSelectionMode()) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    /**
     * Passes the selected count as both the selected and the total value to the top bar.
     */
    @Override
    public void onDataChanged() {
        int count = selectionManager.getSelectedItems().size();
        topSelectedView.updateCount(count, count);
        bottomSelectedView.setSelectedItems(selectionManager.getSelectedItems());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != prefs){
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * May be called off the main thread, so the UI update is sent as message 1 to mainHandler.
     */
    @Override
    public void onSyncFinished() {
        mainHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Acts only in selection mode and only for the private-password key. This completes a
     * move-to-private that first had to set up a password, going through the same run-now-or-defer
     * path as the direct move.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (selectionManager.isSelectionMode()) {
            if("key_prefs_private_password".equals(key)){
                if (releaseStoredRoot()) {
                    selectionManager.moveSelectedToPrivate();
                    setSelectMode(false);
                }
                else {
                    requestRootAccess(new PendingAction() {
                        @Override
                        public void run() {
                            selectionManager.moveSelectedToPrivate();
                            setSelectMode(false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // Removes the back-press handler registered in onAttach() while the activity is still
        // reachable.
        FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).removeBackPressHandler(this);
        }
        super.onDetach();
        // This is cleared after super.onDetach() so that the next inflate builds a new layout instead of
        // returning the cached rootView.
        initialized = false;

        if (bannerAdContainer != null) {
            // Clears any views placed in the banner container.
            bannerAdContainer.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redraws the gift badge on each resume when the badge exists.
        super.onResume();
        if (null != giftBadgeView) {
            giftBadgeView.refreshBadge();
        }
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment in memory.
     * A message that arrives after the fragment is collected is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<GalleryMainFragment> fragmentRef;

        public MainHandler(GalleryMainFragment fragment) {
            // The handler is bound to the looper of the thread that ran onCreate(), which is the thread
            // where views are touched.
            super(Looper.myLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GalleryMainFragment fragment = fragmentRef.get();
            if (null != fragment) {
                switch (msg.what) {
                    // Message 1 comes from onSyncFinished() and stops the refresh spinner.
                    case 1:
                        fragment.swipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        }
    }
}
