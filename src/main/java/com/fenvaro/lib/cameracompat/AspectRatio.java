package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The picture ratios the camera knows, long side to short side. Menu entries store a ratio as
 * its ordinal, sizes as "WxH".
 */
public enum AspectRatio {
    OneOne(1, 1, R.string.cam_compat_aspectratio_11),
    EighteenPointFiveNine(18.5f, 9, R.string.cam_compat_aspectratio_1859),
    SixteenNine(16, 9, R.string.cam_compat_aspectratio_169),
    SixteenTen(16, 10, R.string.cam_compat_aspectratio_1610),
    EighteenNine(18, 9, R.string.cam_compat_aspectratio_189),
    FourThree(4, 3, R.string.cam_compat_aspectratio_43),
    FiveThree(5, 3, R.string.cam_compat_aspectratio_53),
    ThreeTwo(3, 2, R.string.cam_compat_aspectratio_32);

    private final float ratio;
    private final int labelId;

    AspectRatio(float longSide, float shortSide, int labelId) {
        this.ratio = longSide / shortSide;
        this.labelId = labelId;
    }

    /** The ratio of a width and height in either orientation, or null if none matches. */
    public static AspectRatio of(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        for (AspectRatio aspectRatio : values()) {
            if (Math.abs(aspectRatio.ratio - ratio) < 0.01f) {
                return aspectRatio;
            }
        }
        return null;
    }

    /** The ratio of a "WxH" size. */
    public static AspectRatio parse(String size) {
        String[] parts = size.split("x");
        return of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /** The ratio of a menu value: a "WxH" size or an ordinal. */
    public static AspectRatio fromValue(String value) {
        if (value.contains("x")) {
            return parse(value);
        }
        return values()[Integer.parseInt(value)];
    }

    /** The ratio of the whole screen, or null if it is none of the known ratios. */
    public static AspectRatio fromScreen(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return of(size.x, size.y);
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
