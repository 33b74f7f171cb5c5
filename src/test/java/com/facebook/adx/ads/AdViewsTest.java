/*
 * Robolectric tests of the banner container BaseAdView and the native container BaseNativeAdView.
 * Each test stores a JSON network list in the "adx_config" shared preferences, builds the view
 * from layout attributes or a bare placement string, and idles the main looper so queued no-fill
 * answers run. It then checks which child views appeared and in what order, how many errors
 * reached a CountingAdListener, and what was logged under the "adx" and "LogAdsEvent" tags.
 */
package com.facebook.adx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.adx.ads.view.AdViewBanner;
import com.facebook.adx.ads.view.AdViewIcon;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.AdViewLargeNoIcon;
import com.facebook.adx.ads.view.AdViewSimple;
import com.facebook.adx.ads.view.AdViewSmall;
import com.facebook.adx.commons.AppConfig;
import com.filter.hdcamera.prok.PlainActivity;
import com.unity3d.services.banners.BannerView;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.TestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AdViewsTest {
    private PlainActivity activity;

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, and idling right after runs work posted during
        // startup, so it does not run inside a test's own idle and skew its counts.
        activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a layout gives an ad view: its placement as tag, its options as content description. */
    private static AttributeSet xml(String placement, String options) {
        // Options are a comma-separated string such as "small,autoload" or "small,show_after=2",
        // read from contentDescription, while the placement name travels as the tag.
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.tag, placement)
                .addAttribute(android.R.attr.contentDescription, options)
                .build();
    }

    private void storeConfig(String key, String json) {
        // commit() writes synchronously, unlike apply(), so the JSON is readable by the very next
        // view constructed.
        activity.getSharedPreferences("adx_config", Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    @Test
    public void xmlBannerTriesItsPlacementsNetworksInOrderThenTheHouseAd() {
        // "home" has its own list (unity, then facebook), so the "default" admob entry should
        // never be reached for this placement.
        storeConfig("config_banner_ad", "{\"home\":[{\"network\":\"unity\",\"id\":\"banner\"},{\"network\":\"facebook\",\"id\":\"1_2\"}],"
                + "\"default\":[{\"network\":\"admob\",\"id\":\"unit\"}]}");
        // With "autoload" among the options the constructor starts loading by itself, which is why
        // child 0 exists without a loadAd call.
        BaseAdView banner = new BaseAdView(activity, xml("home", "small,autoload"));

        // Each network answers no fill on the main looper, and the next one takes its place.
        final List<Class<?>> shown = new ArrayList<>();
        // The first network's view was added before the listener below existed, so it is read
        // straight from child 0.
        shown.add(banner.getChildAt(0).getClass());
        // Records every later child in the order it is added, giving the full fallback sequence.
        banner.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child.getClass());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Idling delivers each queued no-fill, and the test expects the sequence unity BannerView,
        // then facebook AdView, with no admob view and no children left at the end.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(BannerView.class, com.facebook.ads.AdView.class), shown);
        assertEquals(0, banner.getChildCount());
        // Both house banners (the MY entry and the last resort) were asked and had no ad.
        long houseAds = ShadowLog.getLogsForTag("adx").stream()
                .filter(log -> log.msg.equals("#Adview Null" + com.facebook.adx.ads.view.AdView.class)).count();
        // Counts log lines whose message is "#Adview Null" followed by the house AdView class, and
        // expects two of them.
        assertEquals(2, houseAds);

        // A placement the config doesn't name takes the default list.
        CountingAdListener listener = new CountingAdListener();
        // The String constructor does not autoload, so loadAd is called explicitly. "other" is
        // absent from the config and so takes the default admob list, whose view is added
        // synchronously before any idle.
        BaseAdView other = new BaseAdView(activity, "other");
        other.setBaseAdListener(listener);
        other.loadAd();
        assertTrue(other.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.errors);
    }

    @Test
    public void showAfterHidesTheBannerForItsFirstInflationsCountingThem() {
        for (int i = 0; i < 3; i++) {
            // With show_after=2 the count stored under "show_home" goes 0→1, 1→2 and 2→3 over
            // these three inflations, and each banner is GONE.
            assertEquals(View.GONE, new BaseAdView(activity, xml("home", "small,show_after=2")).getVisibility());
        }
        assertEquals(3, AppConfig.getInstance(activity).getInteger("show_home"));

        // On the fourth inflation the stored count is 3, which exceeds 2, so the banner is VISIBLE
        // and the count is not raised again.
        BaseAdView banner = new BaseAdView(activity, xml("home", "small,show_after=2"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.loadAd();
        // No config is stored in this test, yet loadAd still adds one child at once.
        assertEquals(1, banner.getChildCount());
        assertEquals(3, AppConfig.getInstance(activity).getInteger("show_home"));
    }

    @Test
    public void aBrokenConfigFailsAtOnceAndRemovedAdsLoadNothing() {
        // The JSON is truncated. The test expects loadAd to report the error synchronously, before
        // any idle, and to add no child.
        storeConfig("config_banner_ad", "{\"default\":[{\"network\":");
        CountingAdListener listener = new CountingAdListener();
        BaseAdView banner = new BaseAdView(activity, "home");
        banner.setBaseAdListener(listener);
        banner.loadAd();
        assertEquals(1, listener.errors);
        assertEquals(0, banner.getChildCount());

        storeConfig("config_banner_ad", "{\"default\":[{\"network\":\"admob\",\"id\":\"unit\"}]}");
        // The same listener is reused, so an unchanged count of 1 after idling shows the ad-free
        // view neither added a child nor reported an error.
        AdsHelper.setAdFree(activity);
        BaseAdView removed = new BaseAdView(activity, "home");
        removed.setBaseAdListener(listener);
        removed.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, removed.getChildCount());
        assertEquals(1, listener.errors);
        // A native view built with ads removed has no ad view; its colours can still be set.
        BaseNativeAdView removedNative = new BaseNativeAdView(activity, "home");
        // The colour setters are expected not to fail when the native view has no child to apply
        // them to.
        removedNative.setTextColor(Color.WHITE);
        removedNative.setButtonColor(Color.BLUE);
        removedNative.setButtonTextColor(Color.WHITE);
        assertEquals(0, removedNative.getChildCount());
    }

    @Test
    public void nativeViewPicksItsLayoutBySize() {
        // Maps each size option to the layout class expected as child 0. "medium" gives
        // AdViewLargeNoIcon.
        Map<String, Class<?>> layouts = Map.of("small", AdViewSmall.class, "medium", AdViewLargeNoIcon.class,
                "simple", AdViewSimple.class, "icon", AdViewIcon.class, "banner", AdViewBanner.class,
                "larger", AdViewLarge.class);
        for (Map.Entry<String, Class<?>> layout : layouts.entrySet()) {
            BaseNativeAdView nativeView = new BaseNativeAdView(activity, xml("home", layout.getKey()));
            // The key is passed as the assertion message, so a failure names the size; Map.of has
            // no set order, but each entry is checked on its own.
            assertEquals(layout.getKey(), layout.getValue(), nativeView.getChildAt(0).getClass());
        }
    }

    @Test
    public void nativeViewFallsBackToTheBannerWhenEveryNetworkFails() {
        storeConfig("config_native_ad", "{\"default\":[{\"network\":\"facebook\",\"id\":\"1_2\"},{\"network\":\"admob\",\"id\":\"unit\"}]}");
        storeConfig("config_banner_ad", "{\"default\":[{\"network\":\"admob\",\"id\":\"unit\"}]}");
        CountingAdListener listener = new CountingAdListener();
        BaseNativeAdView nativeView = new BaseNativeAdView(activity, "home");
        nativeView.setAdListener(listener);
        nativeView.loadAd();
        // Without a size option (String constructor) the native view first shows AdViewLarge while
        // its networks load.
        assertTrue(nativeView.getChildAt(0) instanceof AdViewLarge);

        shadowOf(Looper.getMainLooper()).idle();
        // Once facebook and admob native both answer no fill, the native layout is replaced by a
        // BaseAdView using the banner config, and one error reaches the listener.
        assertEquals(BaseAdView.class, nativeView.getChildAt(0).getClass());
        assertEquals(1, listener.errors);
        // Each "LogAdsEvent" message begins "<network> <TYPE> INAPP…", so the text before " INAPP"
        // names the network and ad type. Collecting to a set ignores order and repeats.
        Set<String> tried = ShadowLog.getLogsForTag("LogAdsEvent").stream()
                .map(log -> log.msg.substring(0, log.msg.indexOf(" INAPP"))).collect(Collectors.toSet());
        assertEquals(Set.of("facebook NATIVE", "admob NATIVE", "admob BANNER"), tried);
    }
}
