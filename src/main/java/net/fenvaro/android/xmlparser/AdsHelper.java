package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.text.TextUtils;

import com.filter.hdcamera.prok.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/**
 * The flags that decide whether ads load, and the consent request.
 */
public class AdsHelper {
    private static final String PREFS_NAME = "ads";
    private static final String KEY_AD_FREE = "ad_free";

    /**
     * True once the remove-ads purchase went through.
     */
    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AD_FREE, false);
    }

    public static void setAdFree(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AD_FREE, true).apply();
    }

    /**
     * A switch of the promotion server, which is not part of the app: ads are never suppressed.
     */
    public static boolean isAdSuppressed(Context context) {
        return false;
    }

    /**
     * A switch of the promotion server, which is not part of the app: interstitials reload after a
     * close.
     */
    public static boolean isReloadDisabled() {
        return false;
    }

    /**
     * Asks the consent service for the user's status. When it cannot answer, the callback gets the
     * given status, or UNKNOWN without one. No consent form is shown.
     */
    public static void requestConsent(Context context, ConsentForm consentForm, final ConsentStatus consentStatus,
                                      String testDeviceId, final ConsentCallback callback) {
        ConsentInformation information = ConsentInformation.getInstance(context);
        if (!TextUtils.isEmpty(testDeviceId)) {
            information.addTestDevice(testDeviceId);
        }
        AbstractApplication application = (AbstractApplication) AbstractApplication.getApplication();
        for (String deviceId : application.getTestDeviceIds()) {
            information.addTestDevice(deviceId);
        }
        DebugGeography debugGeography = application.getDebugGeography();
        if (debugGeography != null) {
            information.setDebugGeography(debugGeography);
        }
        information.requestConsentInfoUpdate(new String[]{context.getString(R.string.admob_publisher_id)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus status) {
                        callback.onConsentStatus(status);
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                        callback.onConsentStatus(consentStatus != null ? consentStatus : ConsentStatus.UNKNOWN);
                    }
                });
    }
}
