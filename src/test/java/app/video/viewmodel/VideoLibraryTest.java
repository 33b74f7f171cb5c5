/*
 * Tests VideoViewModel against the Room MediaDatabase and FakeMediaStore. setUp empties every
 * table, creates three empty video files under a temporary folder with their MediaStore rows, and
 * refreshes the view model until getVideoExistence emits. Tests read lists through await, which
 * runs the main looper until a LiveData value passes a check; videos() and folders() set a sort
 * order first. Rename, delete, recycle bin and private moves each return a LiveData that is
 * awaited before the files on disk and the lists are checked again.
 */
package app.video.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import media.sync.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File alps;
    private File beach;
    private File cat;
    private VideoViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        // Room refuses clearAllTables on the main thread, so it runs on a worker and get() blocks
        // until the tables are empty.
        Executors.newSingleThreadExecutor().submit(() -> MediaDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables()).get();
        FakeMediaStore.install();
        // The values make every sort differ. Size: Beach 300, Cat 200, Alps 100. Date modified:
        // Alps 300, Cat 200, Beach 100. Duration: Cat 1000, Beach 5000, Alps 9000.
        beach = putVideo(folder.getRoot(), "Movies/Beach.mp4", 300, 100, 5000);
        alps = putVideo(folder.getRoot(), "Movies/Alps.mp4", 100, 300, 9000);
        cat = putVideo(folder.getRoot(), "Camera/Cat.mp4", 200, 200, 1000);
        viewModel = new VideoViewModel.Factory(RuntimeEnvironment.getApplication()).create(VideoViewModel.class);
        viewModel.refresh();
        // The check accepts any value, so this only waits for the refresh to report.
        assertTrue(await(viewModel.getVideoExistence(), existence -> true));
    }

    /** Puts a video file under root and its row in MediaStore (FakeMediaStore set up). */
    public static File putVideo(File root, String path, long size, long dateModified, long duration) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Fails if the file already exists.
        assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.WIDTH, 1280);
        values.put(MediaStore.Video.Media.HEIGHT, 720);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Runs the main looper until the LiveData holds a value that passes the check. */
    private static <T> T await(LiveData<T> data, Predicate<T> check) {
        AtomicReference<T> last = new AtomicReference<>();
        Observer<T> observer = last::set;
        data.observeForever(observer);
        try {
            // Up to 500 rounds with 10 ms sleeps, roughly five seconds, before the test fails.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // A null value never passes, so a check such as done -> true waits for the first
                // non-null value.
                if (last.get() != null && check.test(last.get())) {
                    return last.get();
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // The observer is removed on every exit so it does not linger into later waits.
            data.removeObserver(observer);
        }
        fail("no such value; last " + last.get());
        return null;
    }

    private static List<String> titles(List<? extends VideoEntity> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoEntity video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    private List<VideoEntity> videos(int count) {
        // Title order puts Alps at index 0, Beach at 1 and Cat at 2.
        viewModel.setVideoSortOrder("video_title asc");
        return await(viewModel.getSortedVideos(), list -> list.size() == count);
    }

    private List<FolderWithVideoEntity> folders(int count) {
        // Name order puts Camera at index 0 and Movies at 1.
        viewModel.setFolderPair("folder_name asc", "video_title asc");
        return await(viewModel.getFolders(), list -> list.size() == count);
    }

    @Test
    public void refreshFillsTheLibraryAndDropsVideosWhoseFileIsGone() {
        VideoEntity alpsVideo = videos(3).get(0);
        assertEquals(alps.getPath(), alpsVideo.getPath());
        assertEquals(alps.getParent(), alpsVideo.getFolderPath());
        assertEquals(100, alpsVideo.getSize());
        assertEquals(9000, alpsVideo.getDuration());
        assertEquals(1280, alpsVideo.getWidth());

        // Once Cat's file is gone, refresh removes its row.
        assertTrue(cat.delete());
        viewModel.refresh();
        assertTrue(await(viewModel.getVideoExistence(), existence -> true));
        assertEquals(Arrays.asList("Alps", "Beach"), titles(videos(2)));
    }

    @Test
    public void videoListFollowsEachSortOrder() {
        // Each expected order follows from the values given in setUp.
        String[][] orders = {{"video_title asc", "Alps", "Beach", "Cat"}, {"video_size desc", "Beach", "Cat", "Alps"},
                {"video_duration asc", "Cat", "Beach", "Alps"}, {"date_modified desc", "Alps", "Cat", "Beach"}};
        for (String[] order : orders) {
            viewModel.setVideoSortOrder(order[0]);
            List<String> expected = Arrays.asList(order[1], order[2], order[3]);
            await(viewModel.getSortedVideos(), list -> titles(list).equals(expected));
        }
    }

    @Test
    public void foldersCountTheirVideosAndShowTheNewestAsCover() {
        List<FolderWithVideoEntity> folders = folders(2);
        assertEquals("Camera", folders.get(0).getFolder().getFolderName());
        assertEquals(1, folders.get(0).getFolder().getVideoCount());
        assertEquals(cat.getPath(), folders.get(0).getFolder().getFolderCover());
        assertEquals("Movies", folders.get(1).getFolder().getFolderName());
        assertEquals(2, folders.get(1).getFolder().getVideoCount());
        // Movies' cover is its newest video: Alps, modified at 300, against Beach at 100.
        assertEquals(alps.getPath(), folders.get(1).getFolder().getFolderCover());
        assertEquals(Arrays.asList("Alps", "Beach"), titles(folders.get(1).getVideos()));
    }

    @Test
    public void folderListsItsOwnVideos() {
        long movies = folders(2).get(1).getFolder().getFolderId();
        viewModel.setVideoKey(movies, "video_duration desc");
        // Duration descending gives Alps (9000) and then Beach (5000).
        await(viewModel.getVideosByKey(), list -> titles(list).equals(Arrays.asList("Alps", "Beach")));
    }

    @Test
    public void searchFindsVideosByTitle() {
        viewModel.setSortPair("EA", "video_title asc");
        // The test expects the search text EA to match Beach only, so matching ignores case.
        await(viewModel.getOrderedVideos(), list -> titles(list).equals(Collections.singletonList("Beach")));
    }

    @Test
    public void renamingAVideoOrAFolderRenamesItsFiles() {
        // queryVideo with a new title renames Alps to Glacier.mp4 in the same folder.
        assertTrue(await(viewModel.queryVideo(videos(3).get(0), "Glacier"), done -> true));
        await(viewModel.getSortedVideos(), list -> titles(list).equals(Arrays.asList("Beach", "Cat", "Glacier")));
        assertFalse(alps.exists());
        File glacier = new File(alps.getParent(), "Glacier.mp4");
        assertTrue(glacier.exists());

        // Renaming Movies (index 1) to Films moves its directory and updates every video's folder
        // path.
        assertTrue(await(viewModel.renameFolder(folders(2).get(1).getFolder(), "Films"), done -> true));
        FolderWithVideoEntity films = await(viewModel.getFolders(), list -> "Films".equals(list.get(1).getFolder().getFolderName())).get(1);
        File filmsDir = new File(folder.getRoot(), "Films");
        assertEquals(filmsDir.getPath(), films.getFolder().getFolderPath());
        for (VideoEntity video : films.getVideos()) {
            assertEquals(filmsDir.getPath(), video.getFolderPath());
            assertTrue(new File(video.getPath()).exists());
        }
        assertEquals(2, films.getVideos().size());
    }

    @Test
    public void deletingVideosOrAFolderDeletesTheirFiles() {
        // Index 1 in title order is Beach.
        assertTrue(await(viewModel.checkVideoSet(Collections.singletonList(videos(3).get(1))), done -> true));
        assertFalse(beach.exists());
        assertEquals(1, folders(2).get(1).getFolder().getVideoCount());

        // Index 0 in name order is Camera, whose only video is Cat.
        assertTrue(await(viewModel.checkFolders(Collections.singletonList(folders(2).get(0).getFolder())), done -> true));
        assertFalse(cat.exists());
        assertEquals("Movies", folders(1).get(0).getFolder().getFolderName());
        assertEquals(Collections.singletonList("Alps"), titles(videos(1)));
    }

    @Test
    public void recycleBinTakesVideosAndGivesThemBackOrDeletesThem() {
        LiveData<List<RecycleBinEntity>> bin = MediaDatabase.getInstance(RuntimeEnvironment.getApplication()).recycleBinDao().observeAll();
        // Alps moves into the recycle bin: its file is gone and a copy exists at the bin path.
        assertTrue(await(viewModel.checkVideoSelection(Collections.singletonList(videos(3).get(0))), done -> true));
        assertFalse(alps.exists());
        List<RecycleBinEntity> binned = await(bin, list -> list.size() == 1);
        assertTrue(new File(binned.get(0).getRecycleBinPath()).exists());
        assertEquals(Arrays.asList("Beach", "Cat"), titles(videos(2)));

        // Restoring puts Alps back at its first path.
        assertTrue(await(viewModel.restoreRecycleBinItems(binned), done -> true));
        assertTrue(alps.exists());
        assertEquals(Arrays.asList("Alps", "Beach", "Cat"), titles(videos(3)));

        assertTrue(await(viewModel.checkFolderSet(Collections.singletonList(folders(2).get(1).getFolder())), done -> true));
        // Binning Movies adds Alps and Beach, so the bin holds two entries.
        binned = await(bin, list -> list.size() == 2);
        assertEquals("Camera", folders(1).get(0).getFolder().getFolderName());
        // The first entry is deleted for good, along with its binned file.
        assertTrue(await(viewModel.deleteRecycleBinItems(binned.subList(0, 1)), done -> true));
        assertFalse(new File(binned.get(0).getRecycleBinPath()).exists());
        await(bin, list -> list.size() == 1);

        // Clearing the bin removes the remaining entry and its file; neither original file comes
        // back.
        assertTrue(await(viewModel.clearRecycleBin(), done -> true));
        await(bin, List::isEmpty);
        assertFalse(new File(binned.get(1).getRecycleBinPath()).exists());
        assertFalse(alps.exists() || beach.exists());
    }

    @Test
    public void privateVideosLeaveTheLibraryAndComeBack() {
        // Marking Beach (index 1) private moves its file out of the library to the private
        // entity's file path.
        assertTrue(await(viewModel.setVideoFlag(videos(3).get(1), true), done -> true));
        assertFalse(beach.exists());
        assertEquals(Arrays.asList("Alps", "Cat"), titles(videos(2)));
        viewModel.setPrivateVideoKey("video_title asc");
        PrivateVideoEntity hidden = await(viewModel.getPrivateVideos(), list -> list.size() == 1).get(0);
        assertTrue(hidden.isPrivate());
        assertTrue(new File(hidden.getFilePath()).exists());

        // Clearing the flag moves the file back, and Movies lists both videos again.
        assertTrue(await(viewModel.setVideoFlag(hidden, false), done -> true));
        assertTrue(beach.exists());
        assertFalse(new File(hidden.getFilePath()).exists());
        await(viewModel.getPrivateVideos(), List::isEmpty);
        assertEquals(2, folders(2).get(1).getVideos().size());
    }

    @Test
    public void playProgressIsSavedAndReadBack() {
        // As the lists save it when another video starts: a copy with one more play, the position and the percent.
        VideoEntity played = new VideoEntity(videos(3).get(1));
        played.setPlayCount(played.getPlayCount() + 1);
        played.setLastPosition(1250);
        played.setProgress(25);
        viewModel.removeVideos(played);
        // After removeVideos(played), the test expects Beach at index 1 to read back one play,
        // last watch time 1250 and progress 25.
        VideoEntity read = await(viewModel.getSortedVideos(), list -> list.get(1).getPlayCount() == 1).get(1);
        assertEquals(1250, read.getLastWatchTime());
        assertEquals(25, read.getProgress());
    }
}
