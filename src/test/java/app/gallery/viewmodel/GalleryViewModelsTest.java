/*
 * Runs AlbumViewModel and SingleMediaViewModel against FakeMediaStore. Three files in two folders
 * over two days are put in the store, and the repository is started. The test waits until the DAO
 * holds both images before it asks for albums, album media, the dated folder list and single
 * items. value() and first() block through await until a LiveData or a Flowable delivers a
 * non-null value.
 */
package app.gallery.viewmodel;

import static media.sync.FakeMediaStore.await;
import static media.sync.FakeMediaStore.names;
import static media.sync.FakeMediaStore.put;
import static media.sync.FakeMediaStore.query;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Flowable;
import media.sync.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewModelsTest {
    /**
     * Noon of one fixed local day; DAY2 is exactly 24 hours later.
     */
    private static final long DAY1 = new GregorianCalendar(2023, 4, 10, 12, 0).getTimeInMillis();
    private static final long DAY2 = DAY1 + 24 * 3600 * 1000L;


    private static <T> T value(LiveData<T> data) throws Exception {
        // Observing keeps the LiveData active while await polls getValue; the empty observer is
        // never removed.
        data.observeForever(value -> { });
        await(() -> data.getValue() != null);
        return data.getValue();
    }

    private static <T> T first(Flowable<T> flowable) throws Exception {
        AtomicReference<T> first = new AtomicReference<>();
        // Each emission overwrites the reference; the method returns once any value has arrived.
        flowable.subscribe(first::set);
        await(() -> first.get() != null);
        return first.get();
    }

    @Test
    public void viewModelsDeliverAlbumsAlbumMediaTimelineAndSingleItems() throws Exception {
        FakeMediaStore.install();
        Uri cat = put("/storage/emulated/0/DCIM/Camera/cat.jpg", DAY1);
        put("/storage/emulated/0/DCIM/Camera/dog.mp4", DAY2);
        put("/storage/emulated/0/Pictures/Trip/beach.jpg", DAY2 + 3600 * 1000L);
        MediaItemDao dao = FakeMediaStore.startRepository().initAll();
        // cat.jpg and beach.jpg are the two images.
        await(() -> query(dao::getImages).size() == 2);
        Application application = RuntimeEnvironment.getApplication();
        AlbumViewModel albums = new AlbumViewModel(application);

        PagedList<AlbumItem> allAlbums = value(albums.observeAlbums(0));
        assertEquals(Arrays.asList("Camera", "Trip"), names(allAlbums));
        // Mode 2 keeps only Camera, the only folder holding a video.
        assertEquals(Collections.singletonList("Camera"), names(value(albums.observeAlbums(2))));
        AlbumItem camera = allAlbums.get(0);
        // Newest first: dog.mp4 (DAY2) comes before cat.jpg (DAY1); mode 1 keeps only the image.
        assertEquals(Arrays.asList("dog.mp4", "cat.jpg"), names(first(albums.loadAlbumMedia(0, camera))));
        assertEquals(Collections.singletonList("cat.jpg"), names(first(albums.loadAlbumMedia(1, camera))));
        // A formatted date row opens each day, the newest day first; beach.jpg (DAY2 plus 1 h)
        // comes before dog.mp4.
        assertEquals(Arrays.asList(TimeFormatUtils.formatDate(DAY2), "beach.jpg", "dog.mp4", TimeFormatUtils.formatDate(DAY1), "cat.jpg"),
                names(value(albums.observeFolders())));
        assertEquals(Collections.singletonList("dog.mp4"), names(value(albums.getMediaItems(0, 2))));

        ContentResolver resolver = application.getContentResolver();
        SingleMediaViewModel single = new SingleMediaViewModel();
        assertEquals("cat.jpg", value(single.loadMediaByUri(resolver, cat)).getDisplayName());
        // A file URI with a /sdcard path is expected to find the row stored under
        // /storage/emulated/0.
        assertEquals("beach.jpg", value(single.loadMediaByUri(resolver, Uri.fromFile(new File("/sdcard/Trip/beach.jpg")))).getDisplayName());
        // A newer photo in a sibling folder whose name starts with the album's stays out of it.
        put("/storage/emulated/0/DCIM/Camera2/later.jpg", DAY2 + 7200 * 1000L);
        AlbumItem album = value(single.loadAlbumByPath(resolver, "/storage/emulated/0/DCIM/Camera"));
        assertEquals("Camera", album.getBucketName());
        assertEquals("/storage/emulated/0/DCIM/Camera", album.getPath());
    }
}
