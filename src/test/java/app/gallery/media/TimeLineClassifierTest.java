/*
 * Tests TimeLineClassifier. Both tests call reload, then add for each item, then start. The first
 * shows that updateAll swaps in the new copy of an item the timeline holds even when the batch
 * also carries an item it never held. The second shows that getDayCount counts distinct days.
 */
package app.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeLineClassifierTest {

    private static ImageItem image(int id, long dateTaken) {
        ImageItem item = new ImageItem(id);
        item.setDateTaken(dateTaken);
        return item;
    }

    @Test
    public void anItemTheTimelineDoesNotHoldLeavesTheRestOfTheBatchUpdated() {
        TimeLineClassifier timeline = new TimeLineClassifier();
        ImageItem kept = image(1, 1000);
        timeline.reload();
        timeline.add(kept);
        timeline.start();
        MediaItem favorite = kept.clone();
        favorite.setFavorite(true);

        // Id 2 was never added. assertSame requires the stored entry to be the very object passed
        // in, not an equal one.
        timeline.updateAll(Arrays.asList(image(2, 2000), favorite));

        assertSame(favorite, timeline.getDayGroups().get(kept.getDay()).get(0));
    }

    @Test
    public void theDayCountCountsDaysNotItems() {
        TimeLineClassifier timeline = new TimeLineClassifier();
        timeline.reload();
        timeline.add(image(1, 1000));
        timeline.add(image(2, 2000));
        // 1000 ms and 2000 ms are one second apart and fall on the same day; three days later is a
        // second day, so the count is 2.
        timeline.add(image(3, 3 * 24 * 3600 * 1000L));
        timeline.start();

        assertEquals(2, timeline.getDayCount());
    }
}
