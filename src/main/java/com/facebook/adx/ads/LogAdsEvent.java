package com.facebook.adx.ads;

import android.content.Context;
import android.util.Log;

/**
 * The events of one ad unit. The analytics service they were meant for is not part of the app,
 * so they go to the log.
 */
public class LogAdsEvent {
    private static final String TAG = "LogAdsEvent";
    private final String unit;

    public LogAdsEvent(Context context, AdNetwork adNetwork, AdsType adsType, From from, String unitId) {
        unit = adNetwork + " " + adsType + " " + from + " " + unitId;
    }

    public void logLoad() {
        log("load");
    }

    public void logRequestSuccess() {
        log("request success");
    }

    public void logError(int errorCode) {
        log("error " + errorCode);
    }

    public void logError() {
        log("error");
    }

    public void logClick() {
        log("click");
    }

    public void logImpression() {
        log("impression");
    }

    public void logOpen() {
        log("open");
    }

    public void logClose() {
        log("close");
    }

    private void log(String event) {
        Log.i(TAG, unit + ": " + event);
    }
}
