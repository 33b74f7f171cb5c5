package app.video.util;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

/**
 * Tells which videos carry the "new" badge: those never played yet.
 */
public class NewBadgeChecker {

    public static boolean isNew(VideoEntity video) {
        return video.getPlayCount() == 0;
    }
}
