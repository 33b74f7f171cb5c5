/*
 * A layout that shows one banner at a time from a waterfall of ad wrappers built from the banner
 * config for its placement. initFromConfig fills the AdWrapperManager with one wrapper per known
 * configured network, then, if the config gave a list, the MY fallback, then, except in
 * BaseBannerAdView, an extra AdView. loadAd attaches the current wrapper's view, and each
 * onAdError from a wrapper (this view is their listener) moves to the next one until the list runs
 * out and baseAdListener gets onAdError. The XML constructor reads the placement from the tag and
 * options from the content description.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.adx.ads.view.AdView;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseAdView extends RelativeLayout implements AdListener {
    /**
     * Holds the runtime subclass's simple name, which initFromConfig compares to decide whether to
     * add the extra AdView.
     */
    private final String TAG = getClass().getSimpleName();
    private BaseAdListener baseAdListener;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Ordered wrapper list; setAdSize clears and rebuilds it, and the load path walks it in order.
     */
    private AdWrapperManager<BannerAdWrapper> adWrapperManager = new AdWrapperManager<>();

    private AdView monsterAdView;
    private AdSize adSize = AdSize.SMALL;
    private boolean autoload = false;
    private int showAfterTimes = 0;
    /**
     * Set when building the wrapper list throws; loadAd then reports an error instead of loading,
     * if a listener is attached.
     */
    private boolean errorAds = false;
    private int titleColor = Color.BLACK;
    private boolean autoColor = false;
    private String placementName;

    public BaseAdView(Context context) {
        super(context);
        initFromConfig();
    }

    public BaseAdView(Context context, int color) {
        super(context);
        titleColor = color;
        initFromConfig();
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Offline at inflation, nothing is parsed or built, so the manager stays empty and loadAd
        // does nothing.
        if (!NetworkUtils.isOnline(getContext())) return;
        AppConfig appConfig = AppConfig.getInstance(getContext());
        // placementName must be set before initFromConfig, which uses it to pick the network list.
        placementName = (String) getTag();
        String script = (String) getContentDescription();
        String strAdsSize = null;
        if (script != null) {
            if (script.contains(",")) {
                String[] arrs = script.split(",");
                for (String str : arrs) {
                    // A token is a size candidate when it is a substring of this list; only an
                    // exact small, medium or simple (any case) changes adSize below.
                    if ("small,medium,simple".contains(str)) strAdsSize = str;
                    if (str.equals("autoload")) autoload = true;
                    if (str.contains("color=")) {
                        String[] strings = str.split("=");
                        String strColor = strings[1];
                        titleColor = Color.parseColor(strColor);
                    }
                    if (str.contains("show_after=")) {
                        String[] strings = str.split("=");
                        showAfterTimes = Integer.parseInt(strings[1]);
                        // The stored per-placement counter hides the view while it is at most
                        // show_after, storing count+1 each time: with show_after=2, stored counts
                        // 0, 1 and 2 hide it, and 3 or more let it load. Hiding returns before
                        // initFromConfig, so no wrappers exist.
                        if (showAfterTimes > 0) {
                            int checkShowTimes = appConfig.getInteger("show_" + placementName);
                            LogUtils.log("Show placement " + placementName + " after " + showAfterTimes + ", current: " + checkShowTimes);
                            if (checkShowTimes <= showAfterTimes) {
                                appConfig.putInteger("show_" + placementName, checkShowTimes + 1);
                                setVisibility(View.GONE);
                                return;
                            }
                        }
                    }

                    if (str.equals("auto_color")) {
                        autoColor = true;
                    }
                }
            } else {
                // Single-token form: unless it contains "autoload", the whole string is taken as
                // the size name, so "auto_color" sets autoColor and leaves adSize unchanged.
                if (script.contains("auto_color")) {
                    autoColor = true;
                }
                if (script.contains("autoload")) {
                    autoload = true;
                } else {
                    strAdsSize = script;
                }
            }
        }
        if (strAdsSize != null) {
            if (strAdsSize.toLowerCase().equals("small")) adSize = AdSize.SMALL;
            if (strAdsSize.toLowerCase().equals("medium")) adSize = AdSize.MEDIUM;
            if (strAdsSize.toLowerCase().equals("simple")) adSize = AdSize.SIMPLE;
        }
        initFromConfig();
        // Loading runs after initFromConfig, so the parsed size and colors are already applied to
        // the wrappers.
        if (autoload) loadAd();
    }

    public BaseAdView(Context context, String placementName) {
        super(context);
        this.placementName = placementName;
        initFromConfig();
    }

    public BaseAdView(Context context, String placementName, int color) {
        super(context);
        this.placementName = placementName;
        titleColor = color;
        initFromConfig();
    }

    /**
     * Builds wrappers from the current fields, so adSize, backgroundColor and titleColor must be
     * set first; it does not clear the manager, which setAdSize does before calling it.
     */
    private void initFromConfig() {
        errorAds = false;
        AppConfig appConfig = AppConfig.getInstance(getContext());
        boolean testMode = appConfig.isTestMode();
        // With ads removed the list stays empty and no AdView is added.
        if (appConfig.isRemoveAds()) return;
        try {
            String config = appConfig.getConfigBannerAd();
            JSONArray jsonArray = AdUtils.getNetworkList(getContext(), placementName, config);
            if (jsonArray != null) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String network = jsonObject.getString("network");
                    String adUnitId = jsonObject.getString("id");
                    // Test mode swaps ADX ids for a fixed unit and prefixes FB ids with a tag and
                    // '#'.
                    if (testMode && network.equals(AdNetwork.ADX.toString())) {
                        adUnitId = "ca-app-pub-3940256099942544/6300978111";
                        LogUtils.log("Show Test Unit: " + adUnitId);
                    }
                    if (testMode && network.equals(AdNetwork.FB.toString())) {
                        String testTag = "IMG_16_9_APP_INSTALL#";
                        Random r = new Random();
                        int randomIndex = r.nextInt(1) + 1;

                        if (randomIndex == 1) {
                            testTag = "IMG_16_9_LINK#";
                        }

                        adUnitId = testTag + adUnitId;
                        LogUtils.log("Show Test Unit: " + adUnitId);
                    }

                    // Names that match no AdNetwork are skipped silently.
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(network);
                    if (adNetwork != null) {
                        adWrapperManager.add(AdNetwork.createBannerWrapper(getContext(), adNetwork, adUnitId, this, adSize, backgroundColor));
                    }
                }

                // MY maps to the fallback AdView in createBannerWrapper, so it runs after every
                // configured network.
                adWrapperManager.add(AdNetwork.createBannerWrapper(getContext(), AdNetwork.MY, null, this, adSize, backgroundColor));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Wrappers added before the exception stay in the list.
            errorAds = true;
        }

        // BaseBannerAdView skips this second AdView; other classes get it even when no config list
        // was found.
        if (!TAG.equals(BaseBannerAdView.class.getSimpleName())) {
            monsterAdView = new AdView(getContext(), adSize, null);
            // A titleColor of 0 (Color.TRANSPARENT) leaves the AdView's own text color.
            if (titleColor != 0) {
                try {
                    monsterAdView.setTextColor(titleColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            monsterAdView.setAdSize(adSize);
            adWrapperManager.add(monsterAdView);
        }

    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        adWrapperManager.clear();
        initFromConfig();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Applied only when initFromConfig next builds the extra AdView.
     */
    public void setTextColor(int color) {
        titleColor = color;
    }

    public void setBaseAdListener(BaseAdListener baseAdListener) {
        this.baseAdListener = baseAdListener;
    }

    /**
     * With errorAds set but no listener, it still tries whatever wrappers were added before the
     * failure.
     */
    public void loadAd() {
        if (AppConfig.getInstance(getContext()).isRemoveAds()) return;
        if (errorAds && baseAdListener != null) {
            baseAdListener.onAdError();
            return;
        }
        if (adWrapperManager.size() <= 0) return;
        BannerAdWrapper bannerAdWrapper = adWrapperManager.currentAd();
        if (bannerAdWrapper != null) addAds(bannerAdWrapper);
    }

    /**
     * When nothing is left the view is emptied so no stale banner stays on screen.
     */
    private void loadNextAd() {
        if (adWrapperManager.hasNext()) {
            BannerAdWrapper bannerAdWrapper = adWrapperManager.nextAd();
            addAds(bannerAdWrapper);
        } else {
            removeAllViews();
            if (baseAdListener != null) baseAdListener.onAdError();
        }
    }

    /**
     * The wrapper is loaded before its view is fetched and attached; a wrapper with no view is
     * skipped at once by moving to the next.
     */
    private void addAds(BannerAdWrapper bannerAdWrapper) {
        bannerAdWrapper.setAdsize(adSize);
        bannerAdWrapper.loadAd();
        this.removeAllViews();
        View adview = bannerAdWrapper.getAdView();
        if(adview == null){
            LogUtils.log("#Adview Null" + String.valueOf(bannerAdWrapper.getClass()));
            loadNextAd();
            return;
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        adview.setLayoutParams(params);
        this.addView(adview);
    }

    /**
     * Loaded, opened and closed events are not forwarded to baseAdListener; only an exhausted
     * waterfall reaches it.
     */
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdError() {
        loadNextAd();
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {

    }
}
