/*
 * Drives the gallery's activities under Robolectric over a fake MediaStore holding three photos
 * and one video. It checks what each screen shows and what its actions do to the DAO's rows and to
 * the files on disk. setUp creates the files, records them with falling timestamps and waits until
 * the repository's DAO lists them. The helpers find views, wait for grids and cells to be bound,
 * tap menu items, confirm dialogs and answer activity results. The positions used throughout
 * follow from that order: the timeline's row 0 is a day header, then beach, sea, cat and dog.
 */
package com.fenvaro.lib.cgallery.activitys;

import static media.sync.FakeMediaStore.await;
import static media.sync.FakeMediaStore.names;
import static media.sync.FakeMediaStore.put;
import static media.sync.FakeMediaStore.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;
import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;
import com.fenvaro.lib.cgallery.fragments.VideoEditPickerFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import net.fenvaro.kximagefilter.filtershow.FilterShowActivity;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import app.gallery.GalleryLauncher;
import app.gallery.grid.AlbumAdapter;
import app.gallery.media.AlbumManager;
import app.gallery.media.MediaListCache;
import app.util.CommonUtils;
import media.sync.DataRepository;
import media.sync.FakeMediaStore;

/**
 * The gallery's screens from CGalleryActivity, over photos and a video put in MediaStore with their
 * files: Pictures/Trip/beach.jpg and sea.jpg, Pictures/Camera/cat.jpg and dog.mp4, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    /**
     * A fixed noon time in the default time zone; every file is put at most three hours before it,
     * so all of them fall on one day.
     */
    private static final long DAY1 = new GregorianCalendar(2023, 4, 10, 12, 0).getTimeInMillis();
    private static final long HOUR = 3600 * 1000L;
    private DataRepository repository;
    private MediaItemDao dao;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        // Put with DAY1 minus i hours, beach.jpg is newest and dog.mp4 oldest, which fixes the
        // order of every grid below.
        String[] names = {"Trip/beach.jpg", "Trip/sea.jpg", "Camera/cat.jpg", "Camera/dog.mp4"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(CommonUtils.picturesPath, names[i]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            put(file.getPath(), DAY1 - i * HOUR);
        }
        // The DAO comes from initAll; the await holds setUp until the DAO's queries show 3 images
        // and 1 video, so every test starts from a full scan.
        repository = FakeMediaStore.startRepository();
        dao = repository.initAll();
        await(() -> query(dao::getImages).size() == 3 && query(dao::getVideos).size() == 1);
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The grid of that id once it shows the count of items. */
    private static RecyclerView grid(Activity activity, int id, int count) throws Exception {
        // The view is looked up afresh each round, since a grid may only appear after a fragment
        // transaction; the null check comes first so the cast and the adapter call run only on a
        // shown grid.
        await(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() == count);
        return activity.findViewById(id);
    }

    /** The cell at the position once the grid shows it. */
    private static View cell(RecyclerView grid, int position) throws Exception {
        // findViewHolderForAdapterPosition stays null until layout has bound that position, so the
        // cell is awaited before it is returned.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CGalleryActivity startGallery(Intent intent) throws Exception {
        // setup() takes the activity through its lifecycle to a resumed, visible state; the grid
        // wait below returns only once the scan has reached the timeline's adapter.
        CGalleryActivity activity = Robolectric.buildActivity(CGalleryActivity.class, intent).setup().get();
        // a day header and the four items
        grid(activity, R.id.cgallery_timeline_recyclerView, 5);
        return activity;
    }

    private AlbumItem album(String name) {
        // Linear search by bucket name over the albums the repository's AlbumManager holds at the
        // time of the call; null when none matches, which lets callers wait for a new album to
        // appear.
        for (AlbumItem album : repository.getModule(AlbumManager.class).getAlbums()) {
            if (album.getBucketName().equals(name)) {
                return album;
            }
        }
        return null;
    }

    private MediaItem media(String name) {
        // The same search, by display name, over MediaListCache's full list; it returns the first
        // match or null.
        for (MediaItem item : repository.getModule(MediaListCache.class).getAllMedia()) {
            if (item.getDisplayName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** Confirms the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the click runs whatever the button's handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        // Depth-first search for the first EditText under the view; a view that is not a group
        // ends the loop at once, and null means none was found.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the request the screen started for a result. */
    private static void answer(Activity activity, String action, String key, android.os.Parcelable value) {
        // Takes the latest start-for-result request, checks its action, then sends back RESULT_OK
        // with the one extra; Robolectric delivers that to the screen's result handling.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    /** The position of the album in an album grid. */
    private static int position(RecyclerView albums, String name) {
        AlbumAdapter adapter = (AlbumAdapter) albums.getAdapter();
        int position = 0;
        // Scans the adapter from position 0 until the bucket name matches, so the album has to be
        // in the grid.
        while (!adapter.getAlbumItem(position).getBucketName().equals(name)) {
            position++;
        }
        return position;
    }

    /**
     * performIdentifierAction with flag 0 runs the item's handler as if it were tapped, without
     * opening the menu.
     */
    private static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) view(activity, toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Selects the timeline's items at the positions and hands them to the action of the bottom bar or the select bar. */
    private static void selectOnTimeline(CGalleryActivity activity, int action, int... positions) throws Exception {
        RecyclerView timeline = view(activity, R.id.cgallery_timeline_recyclerView);
        // The long press starts selection with the first item, and later positions are added by
        // plain taps. Delete goes through the bottom bar's button and its confirm here; select-bar
        // actions that ask for confirmation leave that to the caller.
        cell(timeline, positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) {
            cell(timeline, positions[i]).performClick();
        }
        if (action == R.id.cgallery_selected_delete) {
            view(activity, action).performClick();
            confirm();
        } else {
            menu(activity, R.id.cgallery_main_select_bar, action);
        }
    }

    /** Types the PIN on the private space's keys (1 to 9, a gap, 0, delete). */
    private static void typePin(Activity activity, String pin) {
        ViewGroup keys = view(activity, R.id.cgallery_private_pinLockView);
        for (char digit : pin.toCharArray()) {
            // Digits 1 to 9 map to children 0 to 8, and 0 maps to child 10, past the gap at 9; so
            // "1234" taps children 0, 1, 2 and 3. Child 11 is delete.
            keys.getChildAt(digit == '0' ? 10 : digit - '1').performClick();
        }
    }

    private static CGalleryDetailActivity startViewer(Activity from) {
        // The viewer is built from the very intent the screen started, so it sees exactly the
        // extras the gallery sent.
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(CGalleryDetailActivity.class.getName(), viewer.getComponent().getClassName());
        return Robolectric.buildActivity(CGalleryDetailActivity.class, viewer).setup().get();
    }

    /** The file that the tile's thumbnail was loaded from, as Glide's request names its model. */
    private static String loaded(View cell, int thumb) {
        // The request is read from the ImageView through a Glide target. Its toString holds the
        // model between "[model=" (7 characters, hence the offset) and ", transcodeClass=", so for
        // a file-path model the result is that path.
        String request = new DrawableImageViewTarget(cell.findViewById(thumb)).getRequest().toString();
        return request.substring(request.indexOf("[model=") + 7, request.indexOf(", transcodeClass="));
    }

    private static MediaItem shown(CGalleryDetailActivity viewer) {
        ViewPager2 pager = view(viewer, R.id.cgallery_detail_pager);
        // The item on the pager's current page, as the viewer's DetailAdapter maps positions to
        // media.
        return ((app.gallery.grid.DetailAdapter) pager.getAdapter()).getMediaItem(pager.getCurrentItem());
    }

    @Test
    public void aTimelineItemOpensTheViewerAtItInAGalleryStartedWithNoAction() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        // Position 2 is sea.jpg: row 0 is the header, 1 is beach.jpg and 2 is sea.jpg.
        cell(view(activity, R.id.cgallery_timeline_recyclerView), 2).performClick();
        CGalleryDetailActivity viewer = startViewer(activity);
        await(() -> shown(viewer) != null && shown(viewer).getDisplayName().equals("sea.jpg"));
    }

    @Test
    public void tabsShowTimelineAndAlbumsAndAnAlbumsItemOpensTheViewerToPageThrough() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        TextView title = view(activity, R.id.cgallery_main_toolbar_title);
        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_album);
        // Two albums, Trip and Camera, come from the two folders.
        RecyclerView albums = grid(activity, R.id.cgallery_album_recycler_view, 2);
        assertEquals("Albums", title.getText().toString());
        cell(albums, position(albums, "Trip")).performClick();

        RecyclerView children = grid(activity, R.id.cgallery_album_children_recyclerView, 2);
        assertEquals("Trip", ((Toolbar) view(activity, R.id.cgallery_album_children_toolbar)).getTitle().toString());
        // Trip lists beach.jpg then sea.jpg, newest first, so cell 1 opens sea.jpg.
        cell(children, 1).performClick();

        CGalleryDetailActivity viewer = startViewer(activity);
        await(() -> shown(viewer) != null && shown(viewer).getDisplayName().equals("sea.jpg"));
        ((ViewPager2) view(viewer, R.id.cgallery_detail_pager)).setCurrentItem(0, false);
        assertEquals("beach.jpg", shown(viewer).getDisplayName());
        // On finish the viewer returns the item last shown, beach.jpg after paging back, under
        // key-result-shared.
        viewer.finish();
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals("beach.jpg", ((MediaItem) result.getParcelableExtra("key-result-shared")).getDisplayName());
    }

    @Test
    public void theCamerasRouteOpensTheViewerAtTheItemWithTheEditorForIt() throws Exception {
        // A PlainActivity hosts the launcher, and the intent it starts is what opens the gallery.
        PlainActivity camera = Robolectric.buildActivity(PlainActivity.class).setup().get();
        GalleryLauncher.Builder builder = new GalleryLauncher.Builder(camera, "cgallery.intent.action.Camera2Detail");
        builder.setAlbum(album("Camera"));
        builder.setCurrentId(media("dog.mp4").getId());
        builder.setPhotoEditIntent(new Intent(camera, FilterShowActivity.class));
        builder.build().start();

        CGalleryActivity gallery = startGallery(shadowOf(camera).getNextStartedActivity());
        Toolbar toolbar = view(gallery, R.id.cgallery_main_toolbar);
        // Opened on this route, the gallery hides its own camera item.
        assertFalse(toolbar.getMenu().findItem(R.id.cgallery_action_camera).isVisible());
        CGalleryDetailActivity viewer = startViewer(gallery);
        await(() -> shown(viewer) != null && shown(viewer).getDisplayName().equals("dog.mp4"));
        // no video editor was given; the photo has the photo editor, on its file
        View edit = view(viewer, R.id.cgallery_detail_edit);
        assertEquals(View.GONE, edit.getVisibility());
        ((ViewPager2) view(viewer, R.id.cgallery_detail_pager)).setCurrentItem(0, false);
        // Page 0 of the Camera album is cat.jpg, one hour newer than dog.mp4.
        assertEquals("cat.jpg", shown(viewer).getDisplayName());
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FilterShowActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the photo's file Uri, built from its path under picturesPath.
        assertEquals(Uri.fromFile(new File(CommonUtils.picturesPath, "Camera/cat.jpg")), editor.getData());
    }

    @Test
    public void selectedItemsAreSharedFavouredHiddenAndRecycled() throws Exception {
        // With a PIN already stored, the add-to-private action below is answered by a single
        // confirm dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_prefs_private_password", "1234").commit();
        CGalleryActivity activity = startGallery(new Intent());
        RecyclerView timeline = view(activity, R.id.cgallery_timeline_recyclerView);
        // a long press selects beach.jpg and starts selecting; a tap adds sea.jpg
        cell(timeline, 1).performLongClick();
        cell(timeline, 2).performClick();
        // The counter reads selected over total, so two picks begin with "2/".
        assertTrue(((TextView) view(activity, R.id.cgallery_selected_count)).getText().toString().startsWith("2/"));
        view(activity, R.id.cgallery_selected_share).performClick();
        // The share button starts a chooser; its EXTRA_INTENT is the send itself, with one stream
        // per selected item.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2favorites);
        // The await lets the DAO's write finish before the favourite names are compared; the
        // action also ends selection, as the hidden bar shows.
        await(() -> names(query(dao::getFavoriteImages)).equals(Arrays.asList("beach.jpg", "sea.jpg")));
        assertEquals(View.GONE, view(activity, R.id.cgallery_main_bottom_selected).getVisibility());

        // Position 3 is cat.jpg, the only item hidden.
        cell(timeline, 3).performLongClick();
        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2private);
        confirm();
        await(() -> names(query(dao::getPrivateImages)).equals(Collections.singletonList("cat.jpg")));
        // Hiding moves the file: the private copy exists and the original under Pictures is gone.
        assertTrue(new File(query(dao::getPrivateImages).get(0).getPrivatePath()).exists());
        assertFalse(new File(CommonUtils.picturesPath, "Camera/cat.jpg").exists());

        // With cat.jpg off the timeline, position 3 is now dog.mp4. Deleting it leaves the header,
        // beach.jpg and sea.jpg, which makes 3 rows, and moves the video to its recycle path.
        cell(timeline, 3).performLongClick();
        view(activity, R.id.cgallery_selected_delete).performClick();
        confirm();
        await(() -> names(query(() -> dao.getRecycledVideosAfter(0))).equals(Collections.singletonList("dog.mp4")));
        grid(activity, R.id.cgallery_timeline_recyclerView, 3);
        assertFalse(new File(CommonUtils.picturesPath, "Camera/dog.mp4").exists());
        assertTrue(new File(query(() -> dao.getRecycledVideosAfter(0)).get(0).getRecyclePath()).exists());
    }

    @Test
    public void albumsAreCreatedAndFilledByCopyingOrMovingThroughThePicker() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        // sea.jpg copied to Camera from the timeline's selection
        cell((RecyclerView) view(activity, R.id.cgallery_timeline_recyclerView), 2).performLongClick();
        // Position 2 is sea.jpg; the add-to-album action asks an album picker for a result.
        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2album);
        // Answering with Camera makes the gallery copy sea.jpg there, so Camera holds 3 and both
        // files exist.
        answer(activity, "cgallery.intent.action.ALBUM-PICK", "key-result-pick-album", album("Camera"));
        await(() -> album("Camera").getCount() == 3);
        assertTrue(new File(CommonUtils.picturesPath, "Camera/sea.jpg").exists() && new File(CommonUtils.picturesPath, "Trip/sea.jpg").exists());

        // a new album, Party, with beach.jpg moved into it
        assertEquals("New album", ((Toolbar) view(activity, R.id.cgallery_main_toolbar)).getMenu().findItem(R.id.cgallery_action_createAlbum).getTitle().toString());
        // Creating an album opens a name dialog, then a media picker, then a list dialog. List
        // item 1 is the choice that moves rather than copies, as the missing Trip file shows.
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_createAlbum);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Party");
        confirm();
        answer(activity, "cgallery.intent.action.MEDIA-PICK", "key-result-pick-media", media("beach.jpg"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> album("Party") != null && album("Party").getCount() == 1);
        assertFalse(new File(CommonUtils.picturesPath, "Trip/beach.jpg").exists());

        // the Camera copy of sea.jpg moved on to Party from its album
        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_album);
        // Three albums now: Trip, Camera and Party.
        RecyclerView albums = grid(activity, R.id.cgallery_album_recycler_view, 3);
        cell(albums, position(albums, "Camera")).performClick();
        RecyclerView children = grid(activity, R.id.cgallery_album_children_recyclerView, 3);
        // Cell 0 of Camera is the sea.jpg copy. It is moved to Party from the album's own select
        // bar, leaving 2 items in each album.
        cell(children, 0).performLongClick();
        menu(activity, R.id.cgallery_album_children_select_bar, R.id.cgallery_album_children_action_move2Album);
        answer(activity, "cgallery.intent.action.ALBUM-PICK", "key-result-pick-album", album("Party"));
        await(() -> album("Party").getCount() == 2 && album("Camera").getCount() == 2);
        assertTrue(new File(CommonUtils.picturesPath, "Party/sea.jpg").exists());
        // the albums page under it follows
        for (String name : new String[]{"Party", "Camera"}) {
            // The album grid was bound before the move, so its count labels are awaited until they
            // show the new totals.
            await(() -> ((TextView) cell(albums, position(albums, name)).findViewById(R.id.cgallery_album_item_count)).getText().toString().equals("2"));
        }
    }

    @Test
    public void thePickerReturnsTheAlbumOrThePhotoChosen() throws Exception {
        // Started with the album-pick action, the picker finishes on the first album tap and
        // returns that album.
        CGalleryPickerActivity albumPick = Robolectric.buildActivity(CGalleryPickerActivity.class,
                new Intent("cgallery.intent.action.ALBUM-PICK")).setup().get();
        RecyclerView albums = grid(albumPick, R.id.cgallery_picker_album_recyclerView, 2);
        cell(albums, position(albums, "Camera")).performClick();
        assertTrue(albumPick.isFinishing());
        AlbumItem picked = shadowOf(albumPick).getResultIntent().getParcelableExtra("key-result-pick-album");
        assertEquals("Camera", picked.getBucketName());

        // as the collage editor asks to replace a photo: no action, photos only
        CGalleryPickerActivity photoPick = Robolectric.buildActivity(CGalleryPickerActivity.class, new Intent()).setup().get();
        albums = grid(photoPick, R.id.cgallery_picker_album_recyclerView, 2);
        cell(albums, position(albums, "Camera")).performClick();
        // With no action only photos are listed, so Camera shows one cell, cat.jpg, without the
        // video; the pick comes back as the result's data Uri.
        cell(grid(photoPick, R.id.cgallery_album_children_recyclerView, 1), 0).performClick();
        assertTrue(photoPick.isFinishing());
        assertEquals(media("cat.jpg").getUri(), shadowOf(photoPick).getResultIntent().getData());
    }

    @Test
    public void theFavouritesScreenListsFavouritesAndTakesThemOff() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        // Positions 1 and 3 are beach.jpg and cat.jpg.
        selectOnTimeline(activity, R.id.cgallery_action_add2favorites, 1, 3);
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_favorites);
        RecyclerView favourites = grid(activity, R.id.cgallery_favorite_recyclerView, 2);
        // Favourites are listed beach.jpg then cat.jpg, so cell 1 is cat.jpg; once confirmed, only
        // beach.jpg remains.
        cell(favourites, 1).performLongClick();
        menu(activity, R.id.cgallery_favorites_toolbar, R.id.cgallery_favorites_action_cancelFavorites);
        confirm();
        grid(activity, R.id.cgallery_favorite_recyclerView, 1);
        assertEquals(Collections.singletonList("beach.jpg"), names(query(dao::getFavoriteImages)));
    }

    @Test
    public void theRecycleBinRecoversDeletesForGoodAndEmpties() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        // a favourite goes to the bin as the others do
        selectOnTimeline(activity, R.id.cgallery_action_add2favorites, 1);
        await(() -> names(query(dao::getFavoriteImages)).equals(Collections.singletonList("beach.jpg")));
        // Deleting positions 1, 3 and 4 sends beach.jpg, cat.jpg and dog.mp4 to the bin, leaving
        // the header and sea.jpg.
        selectOnTimeline(activity, R.id.cgallery_selected_delete, 1, 3, 4);
        grid(activity, R.id.cgallery_timeline_recyclerView, 2);
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_recycleBin);
        // The bin lists beach.jpg, cat.jpg and dog.mp4 in that order.
        RecyclerView bin = grid(activity, R.id.cgallery_recycleBin_recyclerView, 3);
        // the tiles show the files where they lie now, in the bin
        assertEquals(query(() -> dao.getRecycledVideosAfter(0)).get(0).getRecyclePath(), loaded(cell(bin, 2), R.id.cgallery_video_thumb));
        assertTrue(loaded(cell(bin, 0), R.id.cgallery_image_thumb).startsWith(CommonUtils.recyclerBinPath));

        // cat.jpg comes back to its album and the timeline
        cell(bin, 1).performLongClick();
        // Cell 1 is cat.jpg; recovering it brings the bin down to 2 and the timeline up to 3.
        view(activity, R.id.cgallery_recycleBin_recover).performClick();
        confirm();
        grid(activity, R.id.cgallery_recycleBin_recyclerView, 2);
        grid(activity, R.id.cgallery_timeline_recyclerView, 3);
        assertTrue(new File(CommonUtils.picturesPath, "Camera/cat.jpg").exists());

        // dog.mp4 goes for good, then the rest with the bin's clear
        String dog = query(() -> dao.getRecycledVideosAfter(0)).get(0).getRecyclePath();
        // After the recovery, cell 1 is dog.mp4.
        cell(bin, 1).performLongClick();
        view(activity, R.id.cgallery_recycleBin_delete).performClick();
        confirm();
        grid(activity, R.id.cgallery_recycleBin_recyclerView, 1);
        assertFalse(new File(dog).exists());
        // The toolbar's delete empties the bin; beach.jpg goes for good although it was a
        // favourite, leaving sea.jpg and cat.jpg as the images.
        menu(activity, R.id.cgallery_recycleBin_toolbar, R.id.cgallery_recycleBin_action_delete);
        confirm();
        grid(activity, R.id.cgallery_recycleBin_recyclerView, 0);
        assertEquals(Arrays.asList("sea.jpg", "cat.jpg"), names(query(dao::getImages)));
        assertEquals(0, new File(CommonUtils.recyclerBinPath).list().length);
    }

    @Test
    public void thePrivateSpaceIsSetUpWithAPinAndEmailOpensOnlyWithThatPinAndUnhides() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_private);
        await(() -> activity.findViewById(R.id.cgallery_private_pinLockView) != null);
        // With no PIN stored, the first PIN typed sets the space up, and a mail form then asks for
        // a recovery address twice.
        typePin(activity, "1234");
        await(() -> activity.findViewById(R.id.cgallery_mail) != null);
        ((EditText) view(activity, R.id.cgallery_mail)).setText("me@example.com");
        ((EditText) view(activity, R.id.cgallery_confirm_mail)).setText("me@example.com");
        view(activity, R.id.btn_confirm).performClick();
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(activity).getString("key_prefs_private_password", null));
        assertEquals(View.GONE, view(activity, R.id.cgallery_private_hide_layer).getVisibility());
        // Two backs leave the private screen, and the await holds until its toolbar is gone.
        activity.onBackPressed();
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.cgallery_private_toolbar) == null);

        // Position 3 is cat.jpg; once it is hidden, the timeline drops to the header plus three.
        selectOnTimeline(activity, R.id.cgallery_action_add2private, 3);
        confirm();
        grid(activity, R.id.cgallery_timeline_recyclerView, 4);
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_private);
        await(() -> activity.findViewById(R.id.cgallery_private_pinLockView) != null);
        View lock = view(activity, R.id.cgallery_private_hide_layer);
        // A wrong PIN keeps the lock layer shown; four taps on child 11, the delete key, clear its
        // digits before the right PIN opens it.
        typePin(activity, "9999");
        assertEquals(View.VISIBLE, lock.getVisibility());
        ViewGroup keys = view(activity, R.id.cgallery_private_pinLockView);
        for (int i = 0; i < 4; i++) {
            keys.getChildAt(11).performClick();
        }
        typePin(activity, "1234");
        assertEquals(View.GONE, lock.getVisibility());

        RecyclerView hidden = grid(activity, R.id.cgallery_private_recyclerView, 1);
        // The hidden tile loads its thumbnail from the private path.
        assertEquals(query(dao::getPrivateImages).get(0).getPrivatePath(), loaded(cell(hidden, 0), R.id.cgallery_image_thumb));
        cell(hidden, 0).performLongClick();
        // Decrypting the selection and confirming puts cat.jpg back in Pictures/Camera and all
        // five rows back on the timeline.
        view(activity, R.id.cgallery_private_decryption).performClick();
        confirm();
        grid(activity, R.id.cgallery_private_recyclerView, 0);
        grid(activity, R.id.cgallery_timeline_recyclerView, 5);
        assertTrue(new File(CommonUtils.picturesPath, "Camera/cat.jpg").exists());
    }

    @Test
    public void theForgottenPinIsMailedOnlyToTheAddressRegistered() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_prefs_private_password", "2580").putString("key_prefs_retrieve_pwd_email", "me@example.com").commit();
        // GreenMail runs an SMTP server on its test setup with authentication off, so the app's
        // mail is received in process; finally stops it.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        try {
            CGalleryActivity activity = startGallery(new Intent());
            menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_private);
            await(() -> activity.findViewById(R.id.cgallery_retrievePassword) != null);
            view(activity, R.id.cgallery_retrievePassword).performClick();
            await(() -> activity.findViewById(R.id.cgallery_mail) != null);
            EditText mail = view(activity, R.id.cgallery_mail);
            // Confirming an address other than the registered one sends nothing. The await below
            // requires exactly one message, sent to the registered address with the PIN in its
            // body.
            mail.setText("other@example.com");
            view(activity, R.id.btn_confirm).performClick();
            mail.setText("me@example.com");
            view(activity, R.id.btn_confirm).performClick();
            await(() -> smtp.getReceivedMessages().length == 1);
            assertEquals("me@example.com", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0]).contains("password is 2580"));
            // A dialog follows the sending.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void pullToRefreshRescansMediaStore() throws Exception {
        // Read access is granted so that the refresh can scan MediaStore.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CGalleryActivity activity = startGallery(new Intent());
        // taken while the gallery is in front, which doesn't follow MediaStore's notices then
        File cake = new File(CommonUtils.picturesPath, "Party/cake.jpg");
        cake.getParentFile().mkdirs();
        cake.createNewFile();
        put(cake.getPath(), DAY1 + HOUR);
        // The short sleep leaves time for a notice to be handled; the timeline must still show 5.
        Thread.sleep(200);
        assertEquals(5, grid(activity, R.id.cgallery_timeline_recyclerView, 5).getAdapter().getItemCount());

        SwipeRefreshLayout refresh = view(activity, R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field. Reading it calls the gallery's
        // own refresh handler, as a swipe would, after the spinner is shown.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // cake.jpg is put one hour after DAY1, on the same day, so the refresh adds one item and
        // no header: 6 rows.
        grid(activity, R.id.cgallery_timeline_recyclerView, 6);
        await(() -> !refresh.isRefreshing());
    }

    @Test
    public void theVideoEditPickerShowsVideosPhotosAndAllInTabs() throws Exception {
        // nothing in the app hosts it yet: the picker activity, whose taps return an item, stands in
        CGalleryPickerActivity activity = Robolectric.buildActivity(CGalleryPickerActivity.class,
                new Intent("cgallery.intent.action.MEDIA-PICK")).setup().get();
        // The fragment goes into the picker activity's container and is committed at once, so its
        // tabs exist for the checks.
        VideoEditPickerFragment picker = new VideoEditPickerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.cgallery_main_fragment_container, picker).commitNow();
        TabLayout tabs = view(activity, R.id.cgallery_video_picker_tab);
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("All", tabs.getTabAt(2).getText().toString());
        // Expected counts by tab: 1 video, 3 photos, 4 in all; each page's grid is awaited on its
        // own, since the pages load separately.
        int[] counts = {1, 3, 4};
        for (int tab = 0; tab < 3; tab++) {
            Fragment page = picker.getChildFragmentManager().getFragments().get(tab);
            await(() -> page.getView() != null);
            RecyclerView grid = page.getView().findViewById(R.id.cgallery_sort_recycler_view);
            int count = counts[tab];
            await(() -> grid.getAdapter().getItemCount() == count);
        }
        tabs.getTabAt(0).select();
        RecyclerView videos = picker.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.cgallery_sort_recycler_view);
        // Tapping the only video makes the host activity return it under key-result-pick-media.
        cell(videos, 0).performClick();
        assertEquals("dog.mp4", ((MediaItem) shadowOf(activity).getResultIntent().getParcelableExtra("key-result-pick-media")).getDisplayName());

        // a view made again, as on return from the back stack, keeps its three pages
        activity.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        // Detaching and then attaching destroy and recreate the fragment's view.
        activity.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        assertEquals(3, ((TabLayout) view(activity, R.id.cgallery_video_picker_tab)).getTabCount());
    }

    @Test
    public void backClosesTheTopSubScreenFirst() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_favorites);
        await(() -> activity.findViewById(R.id.cgallery_favorites_toolbar) != null);
        // Back first closes the favourites screen, not the activity.
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.cgallery_favorites_toolbar) == null);

        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_album);
        RecyclerView albums = grid(activity, R.id.cgallery_album_recycler_view, 2);
        cell(albums, position(albums, "Trip")).performClick();
        cell(grid(activity, R.id.cgallery_album_children_recyclerView, 2), 0).performLongClick();
        View bar = view(activity, R.id.cgallery_album_children_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With an album's children in selection, the first back ends the selection and the second
        // closes the album.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        activity.onBackPressed();
        await(() -> activity.findViewById(R.id.cgallery_album_children_recyclerView) == null);

        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_gallery);
        cell(view(activity, R.id.cgallery_timeline_recyclerView), 1).performLongClick();
        // On the timeline a back ends the selection without finishing; only the next back finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, view(activity, R.id.cgallery_main_bottom_selected).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCollagePickerHandsTwoToNinePhotosToTheEditor() throws Exception {
        // opened with extras, as GalleryLauncher opens it
        CGalleryActivity gallery = startGallery(new Intent().putExtra("key-media-type", 0));
        // The collage item starts the grid editor picker, which is then built from that started
        // intent.
        menu(gallery, R.id.cgallery_main_toolbar, R.id.cgallery_action_collage);
        CGalleryGridEditorPickerActivity activity = Robolectric.buildActivity(CGalleryGridEditorPickerActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        RecyclerView albums = grid(activity, R.id.cgallery_picker_album_recyclerView, 2);
        cell(albums, position(albums, "Trip")).performClick();
        RecyclerView photos = grid(activity, R.id.cgallery_album_children_recyclerView, 2);
        // the photos cover the album list under them
        assertEquals(255, ((ColorDrawable) photos.getBackground()).getAlpha());
        View done = view(activity, R.id.cgallery_grid_picker_done);
        cell(photos, 0).performClick();
        // One photo is not enough, so done stays disabled.
        assertFalse(done.isEnabled());
        // The 600 ms pauses put time between taps on the photo grid.
        Thread.sleep(600);
        cell(photos, 1).performClick();
        // a pick taken back from the strip, and given again
        RecyclerView strip = view(activity, R.id.cgallery_grid_picker_strip);
        // Tapping the strip's second entry takes that pick back, leaving one; picking sea.jpg
        // again enables done.
        cell(strip, 1).performClick();
        assertEquals(1, strip.getAdapter().getItemCount());
        Thread.sleep(600);
        cell(photos, 1).performClick();
        assertTrue(done.isEnabled());
        done.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The editor receives the picks' Uris in pick order, beach.jpg then sea.jpg, and a nested
        // intent naming CGalleryPickerActivity.
        assertEquals(Arrays.asList(media("beach.jpg").getUri(), media("sea.jpg").getUri()), editor.getParcelableArrayListExtra("result_multi_pick"));
        assertEquals(CGalleryPickerActivity.class.getName(), ((Intent) editor.getParcelableExtra("intent-picker")).getComponent().getClassName());
    }
}
