/*
 * Rejects clicks that come sooner than an interval after the last accepted click, using static
 * state shared by every caller.
 */
package com.fenvaro.camera10.utils;

import android.util.Log;

public class ClickThrottle {

    private static long lastClickTime = 0;

    private static long interval = 1000;

    /**
     * 是否连续快速的点击
     */
    public static boolean isFastClick() {
        return isFastClick(interval);
    }

    /**
     * 是否连续快速的点击
     */
    public static boolean isFastClick(long interval) {
        long currentTime = System.currentTimeMillis();
        // A zero timestamp lets the first call through. Rejected calls leave the timestamp alone:
        // after a click accepted at 1000 ms, a call at 1500 is rejected and one at 2000 passes
        // with the 1000 ms interval.
        if (lastClickTime > 0 && (currentTime - lastClickTime) < interval) {
            Log.d("reg", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
