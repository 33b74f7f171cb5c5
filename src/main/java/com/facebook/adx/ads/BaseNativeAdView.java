/*
 * Shows a native ad inside a layout child chosen by AdSize, and falls back to a banner ad when
 * every native source fails. Constructors set the size and placement, then init builds
 * NativeWrapper candidates from the native config through parseConfig and adds the matching ad
 * view. The XML constructor also reads options from the view's tag and content description. loadAd
 * loads the current wrapper into mAdView, and each onAdError moves to the next wrapper. After the
 * last one fails, the layout is replaced by a BaseAdView that reports to the same listener.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.adx.ads.view.AdViewBanner;
import com.facebook.adx.ads.view.AdViewIcon;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.AdViewLargeNoIcon;
import com.facebook.adx.ads.view.AdViewSimple;
import com.facebook.adx.ads.view.AdViewSmall;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseNativeAdView extends FrameLayout implements AdListener {
    private AdSize adSize = AdSize.LARGER;
    /**
     * The layout child that the wrappers fill. It stays null when init returned early on
     * remove-ads, or when the XML constructor returned before init, which is why the color setters
     * check it.
     */
    private com.facebook.adx.ads.view.BaseAdView mAdView;
    private AdWrapperManager<NativeWrapper> adWrapperManager = new AdWrapperManager<>();
    private BaseAdListener adListener;
    private boolean errorAds;
    private String placementName;

    private boolean autoload = false;
    private int titleColor = Color.BLACK;
    private int backgroundColor;
    private boolean autoColor = false;
    /**
     * Threshold from show_after=N; see the stored-count check in the XML constructor.
     */
    private int showAfterTimes = 0;

    /**
     * Class constructor
     *
     * @param context
     */
    public BaseNativeAdView(Context context) {
        super(context);
        errorAds = false;
        init();
    }

    /**
     * Inflation constructor: the tag supplies the placement name, and the content description
     * holds options. These are either one word or comma-separated items such as small, autoload,
     * color=#RRGGBB, auto_color and show_after=N. Remove-ads or no network hides the view and
     * returns before init, so no wrappers or child view exist.
     */
    public BaseNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppConfig appConfig = AppConfig.getInstance(getContext());
        // IF REMOVED, NOT LOAD
        if (appConfig.isRemoveAds()) {
            setVisibility(GONE);
            LogUtils.log("IS REMOVED ADS: " + appConfig.isRemoveAds());
            return;
        }

        // IF NOT HAVE INTERNET, NOT LOAD
        if (!NetworkUtils.isOnline(getContext())) {
            setVisibility(GONE);
            return;
        }

        String attr = null;
        placementName = (String) getTag();

        String attributes = (String) getContentDescription();
        if (attributes != null) {
            if (attributes.contains(",")) {
                String[] arr = attributes.split(",");
                for (String item : arr) {
                    // contains is a substring test on the list string, so an item is taken as the
                    // size whenever it appears anywhere in that string, and a later match replaces
                    // an earlier one.
                    if ("small,medium,icon,banner,simple".contains(item)) attr = item;
                    if (item.equals("autoload")) this.autoload = true;
                    if (item.contains("color=")) {
                        String[] cArr = item.split("=");
                        // Color.parseColor throws IllegalArgumentException on an unknown color
                        // string, and nothing here catches it.
                        titleColor = Color.parseColor(cArr[1]);
                    }
                    if (item.equals("auto_color")) this.autoColor = true;
                    if (item.contains("show_after=")) {
                        String[] sArr = item.split("=");
                        // The count is kept per placement under the key show_ plus the placement
                        // name. Example: with show_after=2 and a stored count of 0, the view is
                        // hidden and 1 is stored; counts 1 and 2 hide it again, and from a stored
                        // 3 on the view is built.
                        showAfterTimes = Integer.parseInt(sArr[1]);
                        if (showAfterTimes > 0) {
                            int displayNum = appConfig.getInteger("show_" + placementName);
                            LogUtils.log("Show placement " + placementName + " after " + showAfterTimes + ", current: " + displayNum);
                            if (displayNum <= showAfterTimes) {
                                // SAVE
                                appConfig.putInteger("show_" + placementName, displayNum + 1);
                                // HIDDEN
                                setVisibility(GONE);
                                return;
                            }
                        }
                    }
                }
            } else {
                // Without commas, the whole string is the size name unless it contains autoload; a
                // lone auto_color therefore also becomes attr, matches no size and leaves LARGER.
                if (attributes.contains("auto_color"))
                    this.autoColor = true;
                if (attributes.contains("autoload"))
                    this.autoload = true;
                else
                    attr = attributes;
            }
        }

        // SET AD SIZE
        if (attr != null) {
            // The comparison is case-insensitive, and an unmatched name keeps the default LARGER.
            if (attr.toLowerCase().equals("small")) {
                adSize = AdSize.SMALL;
            }
            if (attr.toLowerCase().equals("medium")) {
                adSize = AdSize.MEDIUM;
            }
            if (attr.toLowerCase().equals("icon")) {
                adSize = AdSize.ICON;
            }
            if (attr.toLowerCase().equals("banner")) {
                adSize = AdSize.BANNER;
            }
            if (attr.toLowerCase().equals("simple")) {
                adSize = AdSize.SIMPLE;
            }
        }
        // init must run after adSize is settled, since parseConfig creates wrappers with the
        // current size and the child view is chosen from it.
        init();

        // UPDATE BACKGROUND COLOR IF HAVE
        try {
            // A background that is not a ColorDrawable throws ClassCastException, which the empty
            // catch ignores. A non-transparent color is passed to the overridden
            // setBackgroundColor so the ad view gets it too.
            ColorDrawable drawable = (ColorDrawable) getBackground();
            if (drawable != null && drawable.getColor() != Color.TRANSPARENT) {
                setBackgroundColor(drawable.getColor());
            }
        } catch (Exception e) {
        }

        // Loading starts here, before any caller can set an adListener.
        if (autoload)
            loadAd();
    }

    /**
     * Class constructor
     *
     * @param context
     */
    public BaseNativeAdView(Context context, AdSize adSize) {
        super(context);
        errorAds = false;
        this.adSize = adSize;
        init();
    }

    /**
     * Class constructor
     *
     * @param context
     */
    public BaseNativeAdView(Context context, String placement) {
        super(context);
        errorAds = false;
        this.placementName = placement;
        init();
    }

    public BaseNativeAdView(Context context, String placement, AdSize adSize) {
        super(context);
        errorAds = false;
        this.placementName = placement;
        this.adSize = adSize;
        init();
    }

    /**
     * On remove-ads, hides the view before parseConfig and leaves mAdView null. Otherwise it fills
     * the wrapper list and adds one child layout: MEDIUM maps to AdViewLargeNoIcon, and LARGER or
     * any unlisted size falls to AdViewLarge.
     */
    private void init() {
        AppConfig appConfig = AppConfig.getInstance(getContext());
        // IF REMOVED, NOT LOAD
        if (appConfig.isRemoveAds()) {
            setVisibility(GONE);
            return;
        }

        parseConfig();

        if (adSize == AdSize.SMALL) {
            mAdView = new AdViewSmall(getContext());
            LogUtils.log("Layout: AdViewSmall");
        } else if (adSize == AdSize.MEDIUM) {
            mAdView = new AdViewLargeNoIcon(getContext());
            LogUtils.log("Layout: AdViewLargeNoIcon");
        } else if (adSize == AdSize.SIMPLE) {
            mAdView = new AdViewSimple(getContext());
            LogUtils.log("Layout: AdViewSimple");
        } else if (adSize == AdSize.ICON) {
            mAdView = new AdViewIcon(getContext());
            LogUtils.log("Layout: AdViewIcon");
        } else if (adSize == AdSize.BANNER) {
            mAdView = new AdViewBanner(getContext());
            LogUtils.log("Layout: AdViewBanner");
        } else {
            mAdView = new AdViewLarge(getContext());
            LogUtils.log("Layout: AdViewLarge");
        }

        // SET TEXT COLOR
        mAdView.setTextColor(this.titleColor);

        addView(mAdView);
    }

    /**
     * Swaps the child layout; wrappers load into whichever view mAdView holds when loadAd or
     * onAdError runs.
     */
    public void setCustomAdview(com.facebook.adx.ads.view.BaseAdView adview) {
        removeView(mAdView);
        mAdView = adview;
        addView(mAdView);
    }

    /**
     * Replaces the child with a hidden layout for the new size, but the wrapper list built with
     * the old size stays unchanged; BANNER updates adSize without replacing the view.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        if (adSize == AdSize.SMALL) {
            removeView(mAdView);
            mAdView = new AdViewSmall(getContext());
            mAdView.setTextColor(this.titleColor);
            mAdView.setVisibility(GONE);
            addView(mAdView);
        } else if (adSize == AdSize.ICON) {
            removeView(mAdView);
            mAdView = new AdViewIcon(getContext());
            mAdView.setTextColor(this.titleColor);
            mAdView.setVisibility(GONE);
            addView(mAdView);
        } else if (adSize == AdSize.SIMPLE) {
            removeView(mAdView);
            mAdView = new AdViewSimple(getContext());
            mAdView.setTextColor(this.titleColor);
            mAdView.setVisibility(GONE);
            addView(mAdView);
        } else if (adSize == AdSize.MEDIUM) {
            removeView(mAdView);
            mAdView = new AdViewLargeNoIcon(getContext());
            mAdView.setTextColor(this.titleColor);
            mAdView.setVisibility(GONE);
            addView(mAdView);
        } else if (adSize == AdSize.LARGER) {
            removeView(mAdView);
            mAdView = new AdViewLarge(getContext());
            mAdView.setTextColor(this.titleColor);
            mAdView.setVisibility(GONE);
            addView(mAdView);
        }
    }

    /**
     * Each config entry becomes a wrapper in list order. A facebook entry is dropped when the size
     * is SMALL and its id lacks "small": id "small_123" is kept, "123" is dropped. Any exception
     * sets errorAds and keeps the wrappers added so far.
     */
    private void parseConfig() {
        // GET CURRENT CONFIG
        AppConfig appConfig = AppConfig.getInstance(getContext());
        boolean isTestMode = appConfig.isTestMode();
        try {
            String config = appConfig.getConfigNativeAd();

            JSONArray jAds = AdUtils.getNetworkList(getContext(), placementName, config);
            if (jAds != null) {
                int length = jAds.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jAd = jAds.getJSONObject(i);
                    String adNetworkName = jAd.getString("network");
                    String placementId = jAd.getString("id");

                    // IF TEST MODE
                    if (isTestMode && adNetworkName.equals("admob")) {
                        placementId = "ca-app-pub-3940256099942544/2247696110";
                        LogUtils.log("Show Test Unit: " + placementId);
                    }

                    AdNetwork adNetwork = AdNetwork.getAdNetwork(adNetworkName);
                    // check facebook
                    if (adNetworkName.equals("facebook") && adSize == AdSize.SMALL && !placementId.contains("small")) {
                        LogUtils.log("Facebook Native Small must contain small_ prefix!!! " + placementId);
                    } else {
                        adWrapperManager.add(AdNetwork.createNativeWrapper(getContext(), adNetwork, placementId, this, adSize));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorAds = true;
        }
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * When errorAds is set, the early return happens only if a listener is present. An empty
     * wrapper list goes straight to onAdError, which ends in the banner fallback.
     */
    public void loadAd() {
        if (errorAds) {
            if (adListener != null) {
                adListener.onAdError();
                return;
            }
        }

        NativeWrapper adWrapper;
        adWrapper = adWrapperManager.currentAd();
        if (adWrapper != null) {
            mAdView.setAdSize(adSize);
            adWrapper.loadAd(mAdView);
        } else {
            onAdError();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mAdView == null)
            return;

        mAdView.setAdBackgroundColor(color);

        // Invert color
        int red = 255 - Color.red(color);
        int green = 255 - Color.green(color);
        int blue = 255 - Color.blue(color);
        int c = Color.rgb(red, green, blue);
        if (autoColor) {
            mAdView.setTextColor(c);
        }
    }

    /**
     * Stored so that later layouts built by setAdSize and the banner fallback use the same color.
     */
    public void setTextColor(int color) {
        this.titleColor = color;
        if (mAdView != null)
            mAdView.setTextColor(color);
    }

    public void setButtonColor(int color) {
        if (mAdView != null)
            mAdView.setButtonColor(color);
    }

    public void setButtonTextColor(int color) {
        if (mAdView != null)
            mAdView.setButtonTextColor(color);
    }

    /**
     * Only stops the loading indicator; the listener hears of success through onAdOpened, which
     * forwards it as onAdLoaded.
     */
    @Override
    public void onAdLoaded() {
        mAdView.stopLoading();
    }

    /**
     * Called by wrappers on failure, and by loadAd when no wrapper exists. The fallback removes
     * every child, including mAdView, so later calls on mAdView act on a detached view.
     */
    @Override
    public void onAdError() {
        //if has next ad wrapper
        //then load it
        if (adWrapperManager.hasNext()) {
            NativeWrapper adWrapper;
            adWrapper = adWrapperManager.nextAd();
            adWrapper.loadAd(mAdView);
        } else {
            removeAllViews();
            LogUtils.log("Native " + placementName + " Load error => Banner Ads");

            BaseAdView adView;
            // Fall back to a banner ad
            if (placementName != null)
                adView = new BaseAdView(getContext(), placementName, titleColor);
            else
                adView = new BaseAdView(getContext(), titleColor);

            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // titleColor defaults to Color.BLACK (0xFF000000), which is non-zero, so this check
            // only skips a color of 0, fully transparent black.
            if (titleColor != 0) {
                adView.setTextColor(titleColor);
            }
            if (backgroundColor != 0) {
                adView.setTextColor(backgroundColor);
            }
            adView.setBaseAdListener(adListener);
            addView(adView);
            adView.setAdSize(adSize);
            adView.loadAd();
        }
    }

    @Override
    public void onAdOpened() {
        if (adListener != null)
            adListener.onAdLoaded();
    }

    @Override
    public void onAdClosed() {

    }
}
