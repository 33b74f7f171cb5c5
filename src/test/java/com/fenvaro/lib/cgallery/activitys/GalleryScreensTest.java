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
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;
import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.fenvaro.kximagefilter.filtershow.FilterShowActivity;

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
    private static final long DAY1 = new GregorianCalendar(2023, 4, 10, 12, 0).getTimeInMillis();
    private static final long HOUR = 3600 * 1000L;
    private DataRepository repository;
    private MediaItemDao dao;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        String[] names = {"Trip/beach.jpg", "Trip/sea.jpg", "Camera/cat.jpg", "Camera/dog.mp4"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(CommonUtils.picturesPath, names[i]);
            file.getParentFile().mkdirs();
            file.createNewFile();
            put(file.getPath(), DAY1 - i * HOUR);
        }
        repository = FakeMediaStore.startRepository();
        dao = repository.initAll();
        await(() -> query(dao::getImages).size() == 3 && query(dao::getVideos).size() == 1);
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The grid of that id once it shows the count of items. */
    private static RecyclerView grid(Activity activity, int id, int count) throws Exception {
        await(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() == count);
        return activity.findViewById(id);
    }

    /** The cell at the position once the grid shows it. */
    private static View cell(RecyclerView grid, int position) throws Exception {
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CGalleryActivity startGallery(Intent intent) throws Exception {
        CGalleryActivity activity = Robolectric.buildActivity(CGalleryActivity.class, intent).setup().get();
        // a day header and the four items
        grid(activity, R.id.cgallery_timeline_recyclerView, 5);
        return activity;
    }

    private AlbumItem album(String name) {
        for (AlbumItem album : repository.getModule(AlbumManager.class).getAlbums()) {
            if (album.getBucketName().equals(name)) {
                return album;
            }
        }
        return null;
    }

    private MediaItem media(String name) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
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
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    /** The position of the album in an album grid. */
    private static int position(RecyclerView albums, String name) {
        AlbumAdapter adapter = (AlbumAdapter) albums.getAdapter();
        int position = 0;
        while (!adapter.getAlbumItem(position).getBucketName().equals(name)) {
            position++;
        }
        return position;
    }

    private static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) view(activity, toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static CGalleryDetailActivity startViewer(Activity from) {
        Intent viewer = shadowOf(from).getNextStartedActivity();
        assertEquals(CGalleryDetailActivity.class.getName(), viewer.getComponent().getClassName());
        return Robolectric.buildActivity(CGalleryDetailActivity.class, viewer).setup().get();
    }

    private static MediaItem shown(CGalleryDetailActivity viewer) {
        ViewPager2 pager = view(viewer, R.id.cgallery_detail_pager);
        return ((app.gallery.grid.DetailAdapter) pager.getAdapter()).getMediaItem(pager.getCurrentItem());
    }

    @Test
    public void tabsShowTimelineAndAlbumsAndAnAlbumsItemOpensTheViewerToPageThrough() throws Exception {
        CGalleryActivity activity = startGallery(new Intent());
        TextView title = view(activity, R.id.cgallery_main_toolbar_title);
        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_album);
        RecyclerView albums = grid(activity, R.id.cgallery_album_recycler_view, 2);
        assertEquals("Albums", title.getText().toString());
        cell(albums, position(albums, "Trip")).performClick();

        RecyclerView children = grid(activity, R.id.cgallery_album_children_recyclerView, 2);
        assertEquals("Trip", ((Toolbar) view(activity, R.id.cgallery_album_children_toolbar)).getTitle().toString());
        cell(children, 1).performClick();

        CGalleryDetailActivity viewer = startViewer(activity);
        await(() -> shown(viewer) != null && shown(viewer).getDisplayName().equals("sea.jpg"));
        ((ViewPager2) view(viewer, R.id.cgallery_detail_pager)).setCurrentItem(0, false);
        assertEquals("beach.jpg", shown(viewer).getDisplayName());
        viewer.finish();
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals("beach.jpg", ((MediaItem) result.getParcelableExtra("key-result-shared")).getDisplayName());
    }

    @Test
    public void theCamerasRouteOpensTheViewerAtTheItemWithTheEditorForIt() throws Exception {
        PlainActivity camera = Robolectric.buildActivity(PlainActivity.class).setup().get();
        GalleryLauncher.Builder builder = new GalleryLauncher.Builder(camera, "cgallery.intent.action.Camera2Detail");
        builder.setAlbum(album("Camera"));
        builder.setCurrentId(media("dog.mp4").getId());
        builder.setPhotoEditIntent(new Intent(camera, FilterShowActivity.class));
        builder.build().start();

        CGalleryActivity gallery = startGallery(shadowOf(camera).getNextStartedActivity());
        Toolbar toolbar = view(gallery, R.id.cgallery_main_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.cgallery_action_camera).isVisible());
        CGalleryDetailActivity viewer = startViewer(gallery);
        await(() -> shown(viewer) != null && shown(viewer).getDisplayName().equals("dog.mp4"));
        // no video editor was given; the photo has the photo editor, on its file
        View edit = view(viewer, R.id.cgallery_detail_edit);
        assertEquals(View.GONE, edit.getVisibility());
        ((ViewPager2) view(viewer, R.id.cgallery_detail_pager)).setCurrentItem(0, false);
        assertEquals("cat.jpg", shown(viewer).getDisplayName());
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FilterShowActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(CommonUtils.picturesPath, "Camera/cat.jpg")), editor.getData());
    }

    @Test
    public void selectedItemsAreSharedFavouredHiddenAndRecycled() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_prefs_private_password", "1234").commit();
        CGalleryActivity activity = startGallery(new Intent());
        RecyclerView timeline = view(activity, R.id.cgallery_timeline_recyclerView);
        // a long press selects beach.jpg and starts selecting; a tap adds sea.jpg
        cell(timeline, 1).performLongClick();
        cell(timeline, 2).performClick();
        assertTrue(((TextView) view(activity, R.id.cgallery_selected_count)).getText().toString().startsWith("2/"));
        view(activity, R.id.cgallery_selected_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2favorites);
        await(() -> names(query(dao::getFavoriteImages)).equals(Arrays.asList("beach.jpg", "sea.jpg")));
        assertEquals(View.GONE, view(activity, R.id.cgallery_main_bottom_selected).getVisibility());

        cell(timeline, 3).performLongClick();
        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2private);
        confirm();
        await(() -> names(query(dao::getPrivateImages)).equals(Collections.singletonList("cat.jpg")));
        assertTrue(new File(query(dao::getPrivateImages).get(0).getPrivatePath()).exists());
        assertFalse(new File(CommonUtils.picturesPath, "Camera/cat.jpg").exists());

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
        menu(activity, R.id.cgallery_main_select_bar, R.id.cgallery_action_add2album);
        answer(activity, "cgallery.intent.action.ALBUM-PICK", "key-result-pick-album", album("Camera"));
        await(() -> album("Camera").getCount() == 3);
        assertTrue(new File(CommonUtils.picturesPath, "Camera/sea.jpg").exists() && new File(CommonUtils.picturesPath, "Trip/sea.jpg").exists());

        // a new album, Party, with beach.jpg moved into it
        menu(activity, R.id.cgallery_main_toolbar, R.id.cgallery_action_createAlbum);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Party");
        confirm();
        answer(activity, "cgallery.intent.action.MEDIA-PICK", "key-result-pick-media", media("beach.jpg"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> album("Party") != null && album("Party").getCount() == 1);
        assertFalse(new File(CommonUtils.picturesPath, "Trip/beach.jpg").exists());

        // the Camera copy of sea.jpg moved on to Party from its album
        ((BottomNavigationView) view(activity, R.id.cgallery_main_bottom_navigation)).setSelectedItemId(R.id.cgallery_action_album);
        RecyclerView albums = grid(activity, R.id.cgallery_album_recycler_view, 3);
        cell(albums, position(albums, "Camera")).performClick();
        RecyclerView children = grid(activity, R.id.cgallery_album_children_recyclerView, 3);
        cell(children, 0).performLongClick();
        menu(activity, R.id.cgallery_album_children_select_bar, R.id.cgallery_album_children_action_move2Album);
        answer(activity, "cgallery.intent.action.ALBUM-PICK", "key-result-pick-album", album("Party"));
        await(() -> album("Party").getCount() == 2 && album("Camera").getCount() == 2);
        assertTrue(new File(CommonUtils.picturesPath, "Party/sea.jpg").exists());
    }

    @Test
    public void thePickerReturnsTheAlbumOrThePhotoChosen() throws Exception {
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
        cell(grid(photoPick, R.id.cgallery_album_children_recyclerView, 1), 0).performClick();
        assertTrue(photoPick.isFinishing());
        assertEquals(media("cat.jpg").getUri(), shadowOf(photoPick).getResultIntent().getData());
    }
}
