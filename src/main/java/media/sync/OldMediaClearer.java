package media.sync;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import app.util.TimeFormatUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 每天自动清理一次超过15天的媒体文件
 */
public class OldMediaClearer {
    private Timer timer;
    private TimerTask clearTask;
    private final WeakReference<MediaItemDao> owner;

    /**
     * 自动清理任务
     */
    private class ClearTask extends TimerTask {
        @Override
        public void run() {
            // The DAO is held weakly. Once it is collected, the timer is cancelled and no further
            // runs happen.
            MediaItemDao dao = owner.get();
            if (dao != null) {
                // The 15-day cutoff is computed separately for images and for videos. Rows are
                // deleted through the DAO before each item is purged.
                List<ImageItem> list = dao.getRecycledImagesBefore(TimeFormatUtils.daysAgo(15));
                dao.deleteImages(list);
                for (ImageItem item : list) {
                    item.purge();
                }
                List<VideoItem> videoItems = dao.getRecycledVideosBefore(TimeFormatUtils.daysAgo(15));
                dao.deleteVideos(videoItems);
                for (VideoItem item : videoItems) {
                    item.purge();
                }
            } else {
                timer.cancel();
            }
        }
    }

    OldMediaClearer(MediaItemDao dao) {
        owner = new WeakReference<>(dao);
        timer = new Timer("15DaysClearer");
        // A TimerTask can be scheduled only once, so start may be called only once per instance.
        clearTask = new ClearTask();
    }

    public void start() {
        // The first clear runs after 15 minutes and then every 24*60*60*1000 = 86,400,000 ms.
        scheduleClear(15*60*1000L);
    }

    /**
     * 开始自动清理
     * long millis 15分钟
     */
    public void scheduleClear(long millis) {
        //延迟millis后开始执行，一天执行一次
        timer.schedule(clearTask, millis,24*60*60*1000L);
    }
}
