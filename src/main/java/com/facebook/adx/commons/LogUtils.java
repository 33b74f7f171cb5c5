/*
 * Writes debug messages to logcat under the tag adx.
 */
package com.facebook.adx.commons;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.d("adx", message);
    }
}
