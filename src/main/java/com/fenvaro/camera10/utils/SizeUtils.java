/*
 * Helpers for lists of video sizes. They join sizes into a comma-separated WxH string, keep only
 * sizes within a maximum, keep only sizes with accepted aspect ratios, and split a comma string
 * back into size strings. parseSizes returns strings, not VideoSize objects.
 */
package com.fenvaro.camera10.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenvaro.cfilters.Size;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.VideoSize;

import java.util.ArrayList;
import java.util.List;

public class SizeUtils {

    /**
     * Two fixed sizes: 1920x1080 first and 1280x720 second.
     */
    public static VideoSize[] videoSizes = new VideoSize[]{new VideoSize(1920, 1080), new VideoSize(1280, 720)};

    public static String formatSizes(List<VideoSize> sizes) {
        StringBuilder builder = new StringBuilder();
        // A null list yields an empty string, and [1920x1080, 1280x720] gives "1920x1080,1280x720"
        // with no trailing comma.
        if (sizes != null) {
            int size = sizes.size();
            for (int i = 0; i < size; i++) {
                VideoSize videoSize = sizes.get(i);
                builder.append(videoSize.getWidth()).append("x").append(videoSize.getHeight());
                if (i < (size - 1)) {
                    builder.append(',');
                }
            }
        }
        return builder.toString();
    }

    public static ArrayList<VideoSize> filterByMaxSize(List<VideoSize> sizes, Size filterSize) {
        ArrayList<VideoSize> list = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            // Both dimensions must fit, with equal values allowed. With a 1280x720 limit, 1280x720
            // is kept and 1920x1080 is dropped. A null list throws.
            if (sizes.get(i).getHeight() <= filterSize.getHeight() && sizes.get(i).getWidth() <= filterSize.getWidth())
                list.add(sizes.get(i));
        }
        return list;
    }

    public static List<VideoSize> filterForDisplay(List<VideoSize> sizes, Context context) {
        AspectRatio deviceRatio = AspectRatio.fromScreen(context);
        List<VideoSize> list = new ArrayList<>();
        for (VideoSize size : sizes) {
            // contains drops repeats as judged by VideoSize equality and keeps sizes in the order
            // they were first seen.
            if (isSupportedRatio(size, deviceRatio) && !list.contains(size)) {
                list.add(size);
            }
        }
        return list;
    }

    public static boolean isSupportedRatio(VideoSize size, AspectRatio deviceRatio) {
        // && binds tighter than ||, so a size passes if it matches a non-null device ratio, or if
        // it is 16:9, 4:3 or 1:1 whatever the device ratio.
        return null != deviceRatio && size.aspectRatio == deviceRatio
                || size.aspectRatio == AspectRatio.SixteenNine
                || size.aspectRatio == AspectRatio.FourThree
                || size.aspectRatio == AspectRatio.OneOne;
    }

    public static String[] parseSizes(String sizesStr) {
        // Null or empty input returns a single "1280x720" entry.
        if (TextUtils.isEmpty(sizesStr)) {
            return new String[]{"1280x720"};
        }
        // split drops trailing empty strings and does not trim spaces, so "1920x1080, 1280x720"
        // keeps the leading space. The loop then copies the array unchanged.
        String[] sizes = sizesStr.split(",");
        String[] parseSizes = new String[sizes.length];
        for (int i = 0; i < parseSizes.length; i++) {
            parseSizes[i] = sizes[i];
        }
        return parseSizes;
    }
}
