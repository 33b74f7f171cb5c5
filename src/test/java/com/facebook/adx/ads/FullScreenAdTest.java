/*
 * Robolectric tests of full-screen ads driven by a "config_interstitial" list stored in the
 * "adx_config" shared preferences. They start a load, idle the main looper so every no-fill answer
 * runs, and rebuild the order in which networks were tried from the "LogAdsEvent" log tag.
 */
package com.facebook.adx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.filter.hdcamera.prok.PlainActivity;

import net.fenvaro.android.xmlparser.TestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FullScreenAdTest {
    private PlainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeInterstitialConfig(String json) {
        activity.getSharedPreferences("adx_config", Context.MODE_PRIVATE).edit().putString("config_interstitial", json).commit();
    }

    /** The networks in the order their first ad event was logged. */
    private static List<String> networksInEventLog() {
        // The first space-separated word of each message is the network. distinct() keeps only its
        // first occurrence, so the list reflects the order in which networks were first tried,
        // whatever the number of events each logs.
        return ShadowLog.getLogsForTag("LogAdsEvent").stream()
                .map(log -> log.msg.split(" ")[0]).distinct().collect(Collectors.toList());
    }

    @Test
    public void fullScreenAdWalksItsNetworksAndTheHouseAdBeforeFailing() {
        storeInterstitialConfig("{\"default\":[{\"network\":\"facebook\",\"id\":\"1_2\"},{\"network\":\"admob\",\"id\":\"unit\"},"
                + "{\"network\":\"unity\",\"id\":\"video\"}]}");
        CountingAdListener listener = new CountingAdListener();
        // Walks facebook, admob and unity in config order, with the house ad after them.
        AdsUtils.showFullScreenAds(activity, listener);

        // Unity's no fill moves on to the house ad, which has none: only then is the failure told.
        shadowOf(Looper.getMainLooper()).idle();
        // A single error arrives only after the whole chain has failed, and no dialog was shown.
        assertEquals(1, listener.errors);
        assertEquals(List.of("facebook", "admob", "unity"), networksInEventLog());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adRatesPutTheRatedNetworkFirst() {
        // admob has a non-numeric ad_rate "x" and facebook has "100". The expected order is
        // facebook first, then the unrated entries in config order.
        storeInterstitialConfig("{\"default\":[{\"network\":\"admob\",\"id\":\"unit\",\"ad_rate\":\"x\"},{\"network\":\"unity\",\"id\":\"video\"},"
                + "{\"network\":\"facebook\",\"id\":\"1_2\",\"ad_rate\":\"100\"}]}");
        BaseInterstitialAd interstitialAd = new BaseInterstitialAd(activity);
        interstitialAd.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("facebook", "admob", "unity"), networksInEventLog());
    }
}
