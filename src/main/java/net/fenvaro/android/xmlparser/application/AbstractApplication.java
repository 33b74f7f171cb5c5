package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.util.SparseArray;

import com.google.ads.consent.DebugGeography;

/**
 * Base of the app's Application: keeps the instance and serves the ad-unit ids.
 */
public abstract class AbstractApplication extends Application {
    private static Application application;

    // The app's real ad-unit ids are not in its sources: these placeholders only reach the ad
    // stand-in. Banners 4320/4319/4318 and interstitials 4323/4322/4321 are the high, common and
    // low tiers; 4329 is the app-open ad.
    private static final SparseArray<String> AD_UNIT_IDS = new SparseArray<>();

    static {
        AD_UNIT_IDS.put(4318, "ca-app-pub-0000000000000000/0000004318");
        AD_UNIT_IDS.put(4319, "ca-app-pub-0000000000000000/0000004319");
        AD_UNIT_IDS.put(4320, "ca-app-pub-0000000000000000/0000004320");
        AD_UNIT_IDS.put(4321, "ca-app-pub-0000000000000000/0000004321");
        AD_UNIT_IDS.put(4322, "ca-app-pub-0000000000000000/0000004322");
        AD_UNIT_IDS.put(4323, "ca-app-pub-0000000000000000/0000004323");
        AD_UNIT_IDS.put(4329, "ca-app-pub-0000000000000000/0000004329");
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The ad-unit id under the key, or an empty string for an unknown key.
     */
    public static String get(int key) {
        return AD_UNIT_IDS.get(key, "");
    }

    public abstract int getAppType();

    public abstract String[] getTestDeviceIds();

    public abstract boolean isDebugMode();

    public abstract DebugGeography getDebugGeography();

    /**
     * In test mode this device asks for test ads.
     */
    public boolean isTestMode() {
        return isDebugMode();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
