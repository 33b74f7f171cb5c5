/*
 * Runs the gallery's data layer against FakeMediaStore under Robolectric and checks what each part
 * reports after a sync. Each test writes MediaStore rows with put and starts a fresh
 * DataRepository. It then polls with await until two things reach the expected state: the Room
 * database, read through query on its own thread, and the AlbumManager, TimeLineClassifier and
 * MediaListCache modules. Later steps change rows, files or item flags and wait again. Each check
 * therefore waits for the asynchronous sync rather than for a fixed delay.
 */
package media.sync;

import static media.sync.FakeMediaStore.await;
import static media.sync.FakeMediaStore.names;
import static media.sync.FakeMediaStore.put;
import static media.sync.FakeMediaStore.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.gallery.media.AlbumManager;
import app.gallery.media.MediaListCache;
import app.gallery.media.TimeLineClassifier;
import app.gallery.viewmodel.MediaListViewModel;
import app.util.TimeFormatUtils;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * Noon, so moving up to three hours either way keeps every time of a test on the same calendar
     * day. GregorianCalendar counts months from zero.
     */
    private static final long DAY1 = new GregorianCalendar(2023, 4, 10, 12, 0).getTimeInMillis();
    /**
     * 24 h × 3600 s × 1000 ms = 86,400,000 ms after DAY1.
     */
    private static final long DAY2 = DAY1 + 24 * 3600 * 1000L;
    private static final long HOUR = 3600 * 1000L;

    /**
     * Gives real directories for the copy, move and purge tests, removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The provider installed for the current test; the broken-row test sets its unreadable field.
     */
    private FakeMediaStore mediaStore;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // A new provider is registered under the MediaStore authority before each test, so each
        // test starts with no rows.
        mediaStore = FakeMediaStore.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }


    /**
     * Linear search by display name that returns null when no item matches; callers that chain
     * clone() would then throw a NullPointerException.
     */
    private static MediaItem find(List<MediaItem> items, String name) {
        for (MediaItem item : items) {
            if (item.getDisplayName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void firstSyncFillsDatabaseAlbumsTimelineAndListsAndLaterChangesReachThem() throws Exception {
        // Rows are put in this order, so beach.jpg gets _id 1, the id that the delete further down
        // removes.
        put("/storage/emulated/0/Pictures/Trip/beach.jpg", DAY2 + 2 * HOUR);
        Uri cat = put("/storage/emulated/0/DCIM/Camera/cat.jpg", DAY1);
        Uri dog = put("/storage/emulated/0/DCIM/Camera/dog.mp4", DAY2);
        ContentValues large = new ContentValues();
        // Three billion bytes is above int's maximum of 2,147,483,647, so the size assertion holds
        // only if the value travels as a long from the cursor to the Room row.
        large.put(MediaStore.MediaColumns.SIZE, 3_000_000_000L);
        resolver.update(dog, large, null, null);
        // startRepository already runs initAll; it is called again here for the DAO it returns.
        DataRepository repository = FakeMediaStore.startRepository();
        MediaItemDao dao = repository.initAll();
        // The first sync should write two images (beach, cat) and one video (dog).
        await(() -> query(dao::getImages).size() == 2 && query(dao::getVideos).size() == 1);
        assertEquals(3_000_000_000L, query(dao::getVideos).get(0).getSize());

        AlbumManager albums = repository.getModule(AlbumManager.class);
        // One bucket for each parent folder: Camera holds cat and dog, Trip holds beach.
        assertEquals(Arrays.asList("Camera", "Trip"), names(albums.getAlbums()));
        AlbumItem camera = albums.getAlbums().get(0);
        // Camera's one image and one video show as its primary and secondary counts; its cover is
        // dog.mp4, taken on DAY2, which is newer than cat.jpg's DAY1.
        assertEquals(1, camera.getPrimaryCount());
        assertEquals(1, camera.getSecondaryCount());
        assertEquals("dog.mp4", camera.getCoverItem().getDisplayName());
        TimeLineClassifier timeline = repository.getModule(TimeLineClassifier.class);
        // Days come newest first: DAY2 (beach, dog) before DAY1 (cat).
        assertEquals(Arrays.asList(TimeFormatUtils.formatDate(DAY2), TimeFormatUtils.formatDate(DAY1)), names(timeline.getGroups()));
        assertEquals(Arrays.asList("beach.jpg", "dog.mp4"), names(timeline.getDayGroups().get(TimeFormatUtils.formatDate(DAY2))));
        MediaListCache lists = repository.getModule(MediaListCache.class);
        // All media are ordered newest taken first (beach at DAY2+2h, dog at DAY2, cat at DAY1);
        // the image list leaves out the video.
        assertEquals(Arrays.asList("beach.jpg", "dog.mp4", "cat.jpg"), names(lists.getAllMedia()));
        assertEquals(Arrays.asList("beach.jpg", "cat.jpg"), names(lists.getImages()));

        // added and changed rows reach the lists through MediaStore's change notifications
        put("/storage/emulated/0/DCIM/Camera/bird.jpg", DAY2 + 3 * HOUR);
        // Moving cat's DATE_TAKEN to DAY2+1h puts every row on the same day.
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.MediaColumns.DATE_TAKEN, DAY2 + HOUR);
        resolver.update(cat, taken, null, null);
        // Expected order: bird at +3h, beach at +2h, cat at +1h, dog at +0h. That gives one
        // timeline group and three image rows.
        await(() -> names(lists.getAllMedia()).equals(Arrays.asList("bird.jpg", "beach.jpg", "cat.jpg", "dog.mp4"))
                && timeline.getGroupCount() == 1 && query(dao::getImages).size() == 3);
        // Camera now counts cat, dog and bird, and bird, the newest, becomes its cover.
        assertEquals(3, camera.getCount());
        assertEquals("bird.jpg", camera.getCoverItem().getDisplayName());

        // a deleted row leaves them at the next scan (the gallery's pull-to-refresh)
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=?", new String[]{"1"});
        // The callback may run on another thread; AtomicReference makes its write visible to the
        // polling thread.
        AtomicReference<Boolean> scanned = new AtomicReference<>(false);
        repository.scanMedia(() -> scanned.set(true));
        await(scanned::get);
        // Only bird and cat remain as images, and Trip has no rows left, so its album disappears.
        await(() -> query(dao::getImages).size() == 2);
        assertEquals(Collections.singletonList("Camera"), names(albums.getAlbums()));
        assertEquals(Arrays.asList("bird.jpg", "cat.jpg", "dog.mp4"), names(lists.getAllMedia()));
    }

    @Test
    public void copyAndMoveMakeTheFileAndItsMediaStoreRow() throws Exception {
        // Real files are needed because copying and moving act on the files as well as on the
        // rows.
        File trip = folder.newFolder("Trip");
        File family = folder.newFolder("Family");
        File sea = new File(trip, "sea.jpg");
        File mum = new File(family, "mum.jpg");
        for (File file : new File[]{sea, mum}) {
            assertTrue(file.createNewFile());
        }
        put(sea.getPath(), DAY2);
        put(mum.getPath(), DAY1);
        DataRepository repository = FakeMediaStore.startRepository();
        AlbumManager albums = repository.getModule(AlbumManager.class);
        // The lambda calls initAll on the query thread only to reach the DAO; the wait covers both
        // the two albums and the two image rows.
        await(() -> albums.getAlbums().size() == 2 && query(() -> repository.initAll().getImages()).size() == 2);
        // Taken as the Family album: the checks below look for the copy in the family directory.
        AlbumItem familyAlbum = albums.getAlbums().get(1);
        MediaItem seaItem = find(repository.getModule(MediaListCache.class).getImages(), "sea.jpg");

        // Copying keeps the source file. The fake turns the family path plus % into a prefix
        // match, so mum.jpg and the copied sea.jpg both count.
        repository.copyToAlbum(familyAlbum, Collections.singletonList(seaItem));
        await(() -> familyAlbum.getCount() == 2);
        assertTrue(new File(family, "sea.jpg").exists() && sea.exists());
        assertEquals(2, resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA},
                "_data LIKE ?", new String[]{family.getPath() + "%"}, null).getCount());

        // After the move, Trip has no items and a Moved album appears beside Family, which keeps
        // its copy. The source file is gone, and one row matches the new path as a prefix.
        repository.moveToFolder("Moved", seaItem);
        await(() -> names(albums.getAlbums()).equals(Arrays.asList("Family", "Moved")));
        File moved = new File(app.util.CommonUtils.picturesPath, "Moved/sea.jpg");
        assertTrue(moved.exists());
        assertFalse(sea.exists());
        assertEquals(1, resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA},
                "_data LIKE ?", new String[]{moved.getPath()}, null).getCount());
    }

    @Test
    public void favoritePrivateAndRecycleBinListsComeFromTheDatabaseAndOldRecycledItemsArePurged() throws Exception {
        // A real file stands for the binned copy of old.jpg, so the purge's deletion can be seen
        // on disk; the rows' own paths need no files.
        File binned = folder.newFile("old.jpg");
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "old.jpg"}) {
            // All four are taken on DAY1, so the fake's sort falls back to _id, with the highest
            // id first.
            put("/storage/emulated/0/DCIM/Camera/" + name, DAY1);
        }
        DataRepository repository = FakeMediaStore.startRepository();
        MediaItemDao dao = repository.initAll();
        await(() -> query(dao::getImages).size() == 4);
        // the gallery screen is in front, so its own MediaStore writes don't come back as changes
        LifecycleRegistry screen = new LifecycleRegistry(ProcessLifecycleOwner.get());
        // Setting the registry straight to RESUMED stands in for a visible screen without starting
        // an activity.
        screen.setCurrentState(Lifecycle.State.RESUMED);
        repository.addLifecycleOwner(screen);
        List<MediaItem> images = repository.getModule(MediaListCache.class).getImages();
        // Each change is made on a clone, and the four clones are handed over together through
        // refreshItems.
        MediaItem a = find(images, "a.jpg").clone();
        a.setFavorite(true);
        MediaItem b = find(images, "b.jpg").clone();
        b.setPrivate(true);
        MediaItem c = find(images, "c.jpg").clone();
        c.setRecycled(true);
        // One day in the bin is under the 15-day cutoff checked below, and twenty days is over it,
        // so only old.jpg is due for purging.
        c.setRecycleTime(TimeFormatUtils.daysAgo(1));
        MediaItem old = find(images, "old.jpg").clone();
        old.setRecycled(true);
        old.setRecycleTime(TimeFormatUtils.daysAgo(20));
        // The purge is expected to delete the file at this path, which binned.exists() checks at
        // the end.
        old.setRecyclePath(binned.getPath());
        // as FavoriteFragment hands its changed items over
        repository.refreshItems(Arrays.asList(a, b, c, old));

        MediaListViewModel viewModel = new MediaListViewModel(RuntimeEnvironment.getApplication());
        LiveData<List<MediaItem>> favorites = viewModel.getMediaList(null);
        LiveData<List<MediaItem>> hidden = viewModel.getMediaItems(null);
        LiveData<List<MediaItem>> bin = viewModel.getRecycleBinItems(null);
        // A Room-backed or transformed LiveData loads only while it has an observer, so each list
        // gets an empty observer; until a value arrives, names maps the null to an empty list.
        for (LiveData<List<MediaItem>> list : Arrays.asList(favorites, hidden, bin)) {
            list.observeForever(items -> { });
        }
        // Each list holds exactly its one flagged item: a is favorite, b private, c recycled.
        await(() -> Collections.singletonList("a.jpg").equals(names(favorites.getValue()))
                && Collections.singletonList("b.jpg").equals(names(hidden.getValue()))
                && Collections.singletonList("c.jpg").equals(names(bin.getValue())));

        // the bin list leaves out old.jpg, so wait for its row on its own
        await(() -> query(() -> dao.getRecycledImagesBefore(TimeFormatUtils.daysAgo(15))).size() == 1);
        // start is expected not to purge within 300 ms, since the old row is still there.
        // scheduleClear(0) purges with no delay: the row and its file go, and three images remain.
        new OldMediaClearer(dao).start();
        Thread.sleep(300);
        assertEquals(1, query(() -> dao.getRecycledImagesBefore(TimeFormatUtils.daysAgo(15))).size());
        new OldMediaClearer(dao).scheduleClear(0);
        await(() -> query(() -> dao.getRecycledImagesBefore(TimeFormatUtils.daysAgo(15))).isEmpty());
        assertFalse(binned.exists());
        assertEquals(3, query(dao::getImages).size());
    }

    @Test
    public void anUnreadableRowEndsItsTableButNotTheFirstSync() throws Exception {
        put("/storage/emulated/0/DCIM/Camera/a.jpg", DAY2);
        put("/storage/emulated/0/DCIM/Camera/broken.jpg", DAY1);
        put("/storage/emulated/0/DCIM/Camera/v.mp4", DAY1 - HOUR);
        // For this row the fake throws from getInt, as a broken CursorWindow would.
        mediaStore.unreadable = "/storage/emulated/0/DCIM/Camera/broken.jpg";
        DataRepository repository = FakeMediaStore.startRepository();
        MediaItemDao dao = repository.initAll();
        // Images are read newest first, a.jpg then broken.jpg, so the image table stops after
        // a.jpg. The separate video table still yields v.mp4.
        await(() -> query(dao::getImages).size() == 1 && query(dao::getVideos).size() == 1);
        assertEquals(Arrays.asList("a.jpg", "v.mp4"), names(repository.getModule(MediaListCache.class).getAllMedia()));
    }
}
