/*
 * Reads the ad layer's settings from a private SharedPreferences file named adx_config. The three
 * network-list configs fall back to string resources when nothing is stored. Each getInstance call
 * builds a new wrapper over the same file, so instances share state only through the stored
 * values. The remove-ads and test-mode flags are not stored here; they come from AdsHelper and the
 * running application.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * The ad layer's stored config: the network lists of each ad format (stored under
 * config_banner_ad, config_interstitial and config_native_ad, with the app's own defaults in
 * res/values/adx.xml), the show_after counters and other switches.
 */
public class AppConfig {
    private static final String PREFS_NAME = "adx_config";
    private final Context context;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        // The application context is kept, so an activity passed in is not held by the wrapper.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    /**
     * The remove-ads purchase, which AdsHelper keeps.
     */
    public boolean isRemoveAds() {
        return AdsHelper.isAdFree(context);
    }

    public boolean isTestMode() {
        // The cast requires the running application to be an AbstractApplication; any other
        // application class throws ClassCastException.
        return ((AbstractApplication) AbstractApplication.getApplication()).isTestMode();
    }

    public String getConfigBannerAd() {
        return prefs.getString("config_banner_ad", context.getString(R.string.adx_config_banner_ad));
    }

    public String getConfigInterstitial() {
        return prefs.getString("config_interstitial", context.getString(R.string.adx_config_interstitial));
    }

    public String getConfigNativeAd() {
        return prefs.getString("config_native_ad", context.getString(R.string.adx_config_native_ad));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInteger(String key) {
        // A key that was never stored reads as 0, so counters start from zero.
        return prefs.getInt(key, 0);
    }

    public void putInteger(String key, int value) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
