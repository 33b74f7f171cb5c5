/*
 * Single shared entry point for banners, interstitials, consent requests and the remove-ads
 * purchase, handing ad building to BannerAds and InterstitialAds. loadInterstitial must run before
 * either show method: it records the application context and the show interval, and the
 * InterstitialAd passed back through its listener is kept so the show and ready methods can act on
 * it. adCount is shared by showInterstitial and tryShowInterstitial and spaces out displays by the
 * interval. release drops the held ad, the pending close listener and the singleton, so
 * getInstance then builds a new manager.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.filter.hdcamera.prok.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.BannerListener;
import net.fenvaro.android.xmlparser.ConsentCallback;
import net.fenvaro.android.xmlparser.InterstitialListener;
import net.fenvaro.android.xmlparser.PurchaseListener;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class AdManager {
    /**
     * Product id launched by purchaseRemoveAds as an in-app item.
     */
    private static final String SKU_REMOVE_ADS = "remove_ads";
    private static AdManager instance;
    private InterstitialAd interstitialAd;
    /**
     * Counts show requests: showInterstitial displays only on multiples of interval, and
     * tryShowInterstitial skips when the count is one past a multiple.
     */
    private int adCount;
    /**
     * One-shot callback set by showInterstitial when it displays an ad and cleared after it fires
     * on the next close.
     */
    private AdClosedListener closeListener;
    /**
     * Set by loadInterstitial and must be non-zero before a show method runs, since both take
     * adCount modulo it.
     */
    private int interval;
    /**
     * Set by loadInterstitial; while it is null both show methods return false.
     */
    private Context appContext;
    private ConsentForm consentForm;
    /**
     * Read only by tryShowInterstitial, not by showInterstitial.
     */
    private boolean paused;
    /**
     * A new client is built for each purchase attempt; the callbacks read this field to end the
     * connection.
     */
    private BillingClient billingClient;

    private AdManager() {
    }

    /**
     * Hex-encodes the MD5 of the string's default-charset bytes as two lowercase digits per byte,
     * 32 characters in all; returns an empty string if MD5 is unavailable.
     */
    private String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            byte[] bytes = hash;
            int length = hash.length;

            for (int index = 0; index < length; ++index) {
                byte value = bytes[index];

                String hex;
                // Masking with 255 makes the byte unsigned and the loop left-pads to two digits:
                // byte -1 gives "ff", and byte 10 gives "a", then "0a".
                for (hex = Integer.toHexString(value & 255); hex.length() < 2; hex = "0" + hex) {
                }

                builder.append(hex);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the instance on first use; after release, the next call creates a fresh one with
     * counters and state reset.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Overload with no consent status and no listener, so the request carries no npa extra and no
     * events are reported.
     */
    public AdView loadBanner(final Context context, final ViewGroup view) {
        return loadBanner(context, view, null, null);
    }

    public AdView loadBanner(final Context context, final ViewGroup view, final ConsentStatus consentStatus,
                             final BannerListener bannerListener) {
        // Returns null instead of an AdView when the app is ad-free or ads are suppressed, so
        // callers must handle null.
        if (AdsHelper.isAdFree(context.getApplicationContext())
                || AdsHelper.isAdSuppressed(context.getApplicationContext())) {
            return null;
        }

        // The literal true reaches createHighBanner as useAdaptiveBannerSize, so the banner gets
        // the anchored adaptive size.
        return BannerAds.createBanner(context.getApplicationContext(), view, consentStatus, getTestDeviceId(context),
                true, bannerListener);

    }

    /**
     * Outside test mode returns an empty string, which the banner and interstitial requests treat
     * as no test device; in test mode it returns the upper-cased md5 of the secure ANDROID_ID
     * setting.
     */
    public String getTestDeviceId(Context context) {
        if (((AbstractApplication) AbstractApplication.getApplication()).isTestMode()) {
            String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    "android_id");
            return this.md5(androidId).toUpperCase();
        }

        return "";
    }

    /**
     * The cleared instance keeps its other fields, but getInstance never returns it again.
     */
    public void release() {
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }

        if (this.closeListener != null) {
            this.closeListener = null;
        }

        instance = null;

    }

    public void loadInterstitial(Context context, int interval, boolean isThrough) {
        this.loadInterstitial(context, null, interval, isThrough);
    }

    public void loadInterstitial(final Context context, final ConsentStatus consentStatus, int interval,
                                 final boolean isThrough) {
        // Context and interval are stored before the ad-free check, so the show methods have them
        // even when no ad is requested.
        this.appContext = context.getApplicationContext();
        this.interval = interval;
        if (AdsHelper.isAdFree(context.getApplicationContext())
                && !AdsHelper.isAdSuppressed(context.getApplicationContext())) {
            return;
        }
        try {
            InterstitialAds.loadInterstitial(context.getApplicationContext(), consentStatus,
                    getTestDeviceId(context), isThrough, new InterstitialListener() {
                        @Override
                        public void onInterstitialCreated(InterstitialAd interstitialAd) {
                            // Runs before each request, including every fallback to a lower ad
                            // unit, so this field holds the latest ad object, which may still be
                            // loading.
                            AdManager.this.interstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Cleared right after the call, so the listener fires at most once and
                            // a later close does not reach it.
                            if (closeListener != null) {
                                closeListener.onAdClosed();
                                closeListener = null;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes this manager's consent form and the test device id on to AdsHelper.
     */
    public void requestConsent(Context context, final ConsentStatus consentStatus, final ConsentCallback callback) {
        AdsHelper.requestConsent(context, this.consentForm, consentStatus, getTestDeviceId(context), callback);
    }

    public void requestConsent(Context context, ConsentCallback callback) {
        this.requestConsent(context, null, callback);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns true only when an ad was actually shown. With interval 3 and a ready ad on every
     * call, calls with adCount 0, 1, 2, 3 show at 0 and 3.
     */
    public boolean showInterstitial(AdClosedListener closeListener) {
        boolean result = false;
        if (appContext == null || AdsHelper.isAdFree(appContext)
                || AdsHelper.isAdSuppressed(appContext.getApplicationContext())) {
            return false;
        }

        // The ad is shown only when the request counter is a multiple of the interval.
        if (isInterstitialReady()) {
            if (this.adCount % this.interval == 0) {
                this.closeListener = closeListener;
                this.interstitialAd.show();
                result = true;
            }
            adCount++;

        } else {

            // Interval 3: adCount 1 becomes 2, while adCount 2 (remainder interval - 1) or 0 is
            // set to 3, so the next call that finds an ad ready shows it. With interval 1 the
            // remainder is always 0, so adCount is set to 1.
            if (adCount % this.interval < this.interval - 1 && adCount % this.interval != 0) {
                adCount++;
            } else {
                adCount = this.interval;
            }
        }
        return result;

    }

    /**
     * True as soon as an ad object exists, even before it has loaded; isInterstitialReady also
     * asks the SDK whether loading finished.
     */
    public boolean isInterstitialLoaded() {
        return this.interstitialAd != null;
    }

    public boolean isInterstitialReady() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    /**
     * Shows a ready ad whatever the interval multiple, except while paused or when adCount is one
     * past a multiple, which is what showInterstitial leaves after it displays (interval 3, shown
     * at 3, adCount 4 is skipped). It sets no close listener, so one still pending from
     * showInterstitial receives this ad's close.
     */
    public boolean tryShowInterstitial() {
        if (appContext == null || AdsHelper.isAdFree(appContext)
                || AdsHelper.isAdSuppressed(appContext.getApplicationContext()) || paused) {
            return false;
        }

        if (adCount % interval == 1) {
            return false;
        }

        if (!isInterstitialReady()) {
            return false;
        }

        this.interstitialAd.show();
        adCount++;
        return true;
    }

    /**
     * Uses the interval rule with no close callback.
     */
    public boolean showInterstitialAd() {
        return showInterstitial(null);
    }

    /**
     * Buys the removal of ads. On success the app is ad-free from then on and the listener is
     * told; a cancelled or failed purchase changes nothing.
     */
    public void purchaseRemoveAds(final Activity activity, final PurchaseListener listener) {
        final Context context = activity.getApplicationContext();
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // The purchases are not inspected further: any OK response with a non-empty list
                // marks the app ad-free.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null && !purchases.isEmpty()) {
                    AdsHelper.setAdFree(context);
                    if (listener != null) {
                        listener.onPurchaseSuccess();
                    }
                }
                // The connection is ended after every update, success or not, so each purchase
                // attempt works on a new client.
                billingClient.endConnection();
            }
        }).build();
        // The billing flow is launched only once setup reports OK; otherwise a short toast is
        // shown and the connection is closed.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(SKU_REMOVE_ADS)
                            .setType(BillingClient.SkuType.INAPP).build());
                } else {
                    Toast.makeText(context, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
