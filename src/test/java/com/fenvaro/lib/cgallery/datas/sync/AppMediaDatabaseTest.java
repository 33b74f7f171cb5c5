/*
 * Stores five images and a video through the Room DAO, closes the database and reopens it by the
 * same name, then checks that each query returns the right rows in the right order. open() gives a
 * disk-backed database, so the second open reads what the first one wrote. image() and ids() keep
 * the setup and the assertions short: the first builds a row from an id and a date taken, and the
 * second reduces results to ids.
 */
package com.fenvaro.lib.cgallery.datas.sync;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.TimeFormatUtils;

@RunWith(RobolectricTestRunner.class)
public class AppMediaDatabaseTest {

    /**
     * The database is named, so it lives on disk and outlives close(). allowMainThreadQueries lets
     * the test call the DAO directly on its own thread.
     */
    private static AppMediaDatabase open() {
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppMediaDatabase.class, "cgallery-db")
                .allowMainThreadQueries().build();
    }

    /**
     * The display name and path come from the id: id 3 gives "3.jpg", which findImageByDisplayName
     * looks up later.
     */
    private static ImageItem image(int id, long dateTaken) {
        ImageItem item = new ImageItem(id);
        item.setDateTaken(dateTaken);
        item.setDisplayName(id + ".jpg");
        item.setPath("/storage/emulated/0/DCIM/Camera/" + id + ".jpg");
        return item;
    }

    /**
     * Only ids are compared, so each assertion checks membership and order and nothing else.
     */
    private static List<Integer> ids(List<? extends MediaItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void storesMediaAndListsItByFavoritePrivateAndRecycleBin() {
        ImageItem plain = image(1, 100);
        ImageItem favorite = image(2, 300);
        favorite.setFavorite(true);
        ImageItem hidden = image(3, 200);
        hidden.setPrivate(true);
        hidden.setPrivatePath("/storage/emulated/0/Pictures/.nomedia/.private/3.jpg");
        ImageItem binnedLongAgo = image(4, 400);
        binnedLongAgo.setRecycled(true);
        binnedLongAgo.setRecycleTime(TimeFormatUtils.daysAgo(20));
        ImageItem binnedToday = image(5, 500);
        binnedToday.setRecycled(true);
        binnedToday.setRecycleTime(TimeFormatUtils.daysAgo(0));
        VideoItem video = new VideoItem(10);
        video.setDuration(125000L);
        video.setResolution("1920x1080");
        video.setFavorite(true);

        AppMediaDatabase database = open();
        database.mediaItemDao().insertImages(Arrays.asList(plain, favorite, hidden, binnedLongAgo, binnedToday));
        database.mediaItemDao().insertVideo(video);
        database.close();

        // reopened as the app finds it on its next start
        database = open();
        MediaItemDao dao = database.mediaItemDao();
        // Only 1 and 2 are public, because 3 is private and 4 and 5 are recycled. The order 2, 1
        // follows date taken 300 before 100, newest first.
        assertEquals(Arrays.asList(2, 1), ids(dao.getPublicImages()));
        assertEquals(Arrays.asList(2), ids(dao.getFavoriteImages()));
        assertEquals(Arrays.asList(3), ids(dao.getPrivateImages()));
        // A cutoff of 15 days ago splits the bin: 4, recycled 20 days ago, falls before it, and 5,
        // recycled today, falls after it.
        assertEquals(Arrays.asList(4), ids(dao.getRecycledImagesBefore(TimeFormatUtils.daysAgo(15))));
        assertEquals(Arrays.asList(5), ids(dao.getRecycledImagesAfter(TimeFormatUtils.daysAgo(15))));
        // getImages ignores the favorite, private and recycled flags and sorts by date taken: 500,
        // 400, 300, 200, 100.
        assertEquals(Arrays.asList(5, 4, 2, 3, 1), ids(dao.getImages()));
        assertEquals(hidden.getPrivatePath(), dao.findImageByDisplayName("3.jpg").getPrivatePath());
        assertEquals(Arrays.asList(10), ids(dao.getFavoriteVideos()));
        assertEquals(125000L, dao.findVideoById(10).getDuration());
        assertEquals("1920x1080", dao.getVideos().get(0).getResolution());

        // replaceImages drops every earlier image row, so only id 7 is left.
        dao.replaceImages(Arrays.asList(image(7, 700)));
        assertEquals(Arrays.asList(7), ids(dao.getImages()));
        database.close();
    }
}
