// Stand-in for play-services-ads' AdSize (the AdMob SDK is not served): width and height in dp, -2 meaning auto height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int AUTO_HEIGHT = -2;
    private static final int FULL_WIDTH = -1;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public boolean isAutoHeight() {
        return height == AUTO_HEIGHT;
    }

    /**
     * Auto height floors to 50 dp here (100 px at density 2); the SDK sizes it by screen.
     */
    public int getHeightInPixels(Context context) {
        return (int) (Math.max(height, 50) * context.getResources().getDisplayMetrics().density);
    }
}
