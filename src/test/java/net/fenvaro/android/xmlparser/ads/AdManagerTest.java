/*
 * Tests AdManager's banner fallback, the pacing of interstitials, the fallback for consent
 * answers, and the purchase that removes ads. Ad, consent and billing answers arrive as tasks on
 * the main looper, so each test runs that looper by hand to deliver them. AdManager is a
 * singleton, so tearDown releases it after each test.
 */
package net.fenvaro.android.xmlparser.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.BannerListener;
import net.fenvaro.android.xmlparser.ConsentCallback;
import net.fenvaro.android.xmlparser.PurchaseListener;
import net.fenvaro.android.xmlparser.TestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdManager.getInstance().release();
    }

    @Test
    public void bannerFallsBackThroughThreeAdUnitsBeforeReportingFailure() {
        FrameLayout container = new FrameLayout(context);
        // A one-element array lets the anonymous listener count failures, since it can only
        // capture effectively final locals.
        final int[] failures = new int[1];
        // loadBanner returns non-null while the ad-free flag is not set; the last test shows it
        // returning null once the flag is set.
        assertNotNull(AdManager.getInstance().loadBanner(context, container, null, new BannerListener() {
            @Override public void onAdClosed() { }
            @Override public void onAdFailedToLoad() { failures[0]++; }
            @Override public void onAdLeftApplication() { }
            @Override public void onAdOpened() { }
            @Override public void onAdLoaded() { }
            @Override public void onAdImpression() { }
            @Override public void onAdClicked() { }
        }));

        // Each no-fill answer is one task: high and common fall back, low reports.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // After two tasks both fallbacks have happened, yet the listener has seen no failure.
        assertEquals(0, failures[0]);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, failures[0]);
        // After the third unit fails, no banner view is left in the container.
        assertEquals(0, container.getChildCount());
    }

    /** An interstitial that is ready whenever the test says so. */
    private static class FakeInterstitial extends InterstitialAd {
        boolean ready;
        /**
         * Counts calls to show so the test can match them against what showInterstitialAd
         * returned.
         */
        int shows;

        FakeInterstitial(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return ready;
        }

        @Override
        public void show() {
            shows++;
        }
    }

    @Test
    public void showInterstitialShowsEveryIntervalthReadyCallAndParksWhileNotReady() {
        AdManager adManager = AdManager.getInstance();
        // Interval 3: the first ready call shows, then every third one, so ready calls 1 and 4
        // show and calls 2 and 3 don't.
        adManager.loadInterstitial(context, 3, false);
        // Runs what the real load queued on the main looper before the fake is put in place.
        shadowOf(Looper.getMainLooper()).idle();
        FakeInterstitial ad = new FakeInterstitial(context);
        // Swaps in the fake through the private field named interstitialAd, so renaming that field
        // breaks this test.
        ReflectionHelpers.setField(adManager, "interstitialAd", ad);

        ad.ready = true;
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(adManager.showInterstitialAd());
        }
        assertEquals(List.of(true, false, false, true), shown);

        // Not ready twice: the counter is parked so the first ready call shows.
        ad.ready = false;
        assertFalse(adManager.showInterstitialAd());
        assertFalse(adManager.showInterstitialAd());
        ad.ready = true;
        assertEquals(true, adManager.showInterstitialAd());
        // Three shows: ready calls 1 and 4, plus the first ready call after the parked run.
        assertEquals(3, ad.shows);
    }

    @Test
    public void consentFallsBackToTheGivenStatusWhenTheServiceCannotAnswer() {
        final List<ConsentStatus> answers = new ArrayList<>();
        ConsentCallback callback = new ConsentCallback() {
            @Override
            public void onConsentStatus(ConsentStatus consentStatus) {
                answers.add(consentStatus);
            }
        };
        // The first call passes NON_PERSONALIZED as its fallback and gets it back; the second
        // gives none and gets UNKNOWN.
        AdManager.getInstance().requestConsent(context, ConsentStatus.NON_PERSONALIZED, callback);
        AdManager.getInstance().requestConsent(context, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ConsentStatus.NON_PERSONALIZED, ConsentStatus.UNKNOWN), answers);
    }

    @Test
    public void removeAdsStaysUnpaidWithoutBillingAndThePaidFlagStopsBanners() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        final boolean[] purchased = new boolean[1];
        // Billing setup answers BILLING_UNAVAILABLE on the main looper, so onPurchaseSuccess never
        // runs, the ad-free flag stays unset, and the billing_unavailable toast is shown.
        AdManager.getInstance().purchaseRemoveAds(activity, new PurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                purchased[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purchased[0]);
        assertFalse(AdsHelper.isAdFree(context));
        assertEquals(context.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());

        // What a purchase would store: banners are no longer loaded.
        AdsHelper.setAdFree(context);
        // The two-argument loadBanner gives null once the ad-free flag is set, unlike the non-null
        // result in the first test.
        assertNull(AdManager.getInstance().loadBanner(context, new FrameLayout(context)));
    }
}
