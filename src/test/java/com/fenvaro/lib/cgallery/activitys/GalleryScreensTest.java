package com.fenvaro.lib.cgallery.activitys;

import static media.sync.FakeMediaStore.await;
import static media.sync.FakeMediaStore.put;
import static media.sync.FakeMediaStore.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

import java.io.File;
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
        AlbumAdapter albumAdapter = (AlbumAdapter) albums.getAdapter();
        int trip = albumAdapter.getAlbumItem(0).getBucketName().equals("Trip") ? 0 : 1;
        cell(albums, trip).performClick();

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
}
