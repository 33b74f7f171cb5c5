/*
 * Maps network names from the configuration to enum constants and builds the matching
 * interstitial, banner or native wrapper for each. Each factory reads the app_live flag (default
 * true) and picks a third-party wrapper only when the network matches and, for FB and ADX, the
 * flag is on and, for FB and Unity, the SDK class is present. Anything else, including APPLOVIN,
 * VUNGLE, AMAZON and MY, falls through to the library's own AdView, InterstitialAd or NativeAd.
 * Lookups and factories share no state.
 */
package com.facebook.adx.ads;

import android.content.Context;

import com.facebook.adx.ads.view.AdView;
import com.facebook.adx.ads.view.InterstitialAd;
import com.facebook.adx.ads.view.NativeAd;
import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.ads.wrapper.AdWrapper;
import com.facebook.adx.ads.wrapper.AdmobBannerWrapper;
import com.facebook.adx.ads.wrapper.AdmobInterstitialWrapper;
import com.facebook.adx.ads.wrapper.AdmobNativeWrapper;
import com.facebook.adx.ads.wrapper.BannerAdWrapper;
import com.facebook.adx.ads.wrapper.FacebookBannerWrapper;
import com.facebook.adx.ads.wrapper.FacebookInterstitialWrapper;
import com.facebook.adx.ads.wrapper.FacebookNativeBannerWrapper;
import com.facebook.adx.ads.wrapper.FacebookNativeWrapper;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.ads.wrapper.UnityBannerWrapper;
import com.facebook.adx.ads.wrapper.UnityInterstitialWrapper;
import com.facebook.adx.ads.wrapper.WebNativeWrapper;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialWrapper;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialWrapper;
import com.facebook.adx.ads.wrapper.web.BannerWebViewWrapper;
import com.facebook.adx.ads.wrapper.web.WebInterstitialWrapper;
import com.facebook.adx.commons.AppConfig;

/**
 * Each constant's toString gives the lowercase key used in the network config; MY keeps the
 * default enum name, so it is looked up as "MY".
 */
public enum AdNetwork {
	FB {
        @Override
        public String toString() {
            return "facebook";
        }
    },
    ADX {
        @Override
        public String toString() {
            return "admob";
        }
    },
	WEB {
		@Override
		public String toString() {
			return "web";
		}
	},
	UNITY {
		@Override
		public String toString() {
			return "unity";
		}
	},
    APPLOVIN {
        @Override
        public String toString() {
            return "applovin";
        }
    },
	VUNGLE {
		@Override
		public String toString() {
			return "vungle";
		}
	},
	AMAZON {
		@Override
		public String toString() {
			return "amazon";
		}
	},
    BANNER {
        @Override
        public String toString() {
            return "banner";
        }
    },
    NATIVE {
        @Override
        public String toString() {
            return "native";
        }
    },
    MY;

	/**
	 * Linear scan comparing the exact, case-sensitive name against each constant's toString, so
	 * "admob" gives ADX while "Admob" or an unknown name gives null; a null name throws
	 * NullPointerException on the equals call.
	 */
	public static AdNetwork getAdNetwork(String adNetworkName) {
		for (AdNetwork adNetwork : AdNetwork.values()) {
			if (adNetworkName.equals(adNetwork.toString())) {
				return adNetwork;
			}
		}
		return null;
	}

    public static AdWrapper createInterstitialWrapper(Context context, AdNetwork adNetwork, String adUnitId, AdListener adListener, From from) {
        // Read on every call, so changing app_live affects wrappers created afterwards; with it
        // false, FB and ADX requests are served by the fallback InterstitialAd.
        boolean isLive = AppConfig.getInstance(context).getBoolean("app_live", true);
        // Both the SDK class check and the live flag must pass; otherwise FB drops to the final
        // fallback rather than to another network.
        if (adNetwork == AdNetwork.FB && BaseAdsSdk.hasClassFacebookAudience() && isLive) {
            return new FacebookInterstitialWrapper(context, adListener, adUnitId, from);
        } else if (adNetwork == AdNetwork.ADX && isLive) {
            return new AdmobInterstitialWrapper(context, adListener, adUnitId, from);
        } else if (adNetwork == AdNetwork.WEB) {
            return new WebInterstitialWrapper(context, adListener, adUnitId, from, adUnitId);
        } else if (adNetwork == AdNetwork.UNITY && BaseAdsSdk.hasClassUnity()) {
            // Unity ignores adUnitId and always uses the "fullscreen" placement.
            return new UnityInterstitialWrapper(context, adListener, "fullscreen", from);
        } else if (adNetwork == AdNetwork.BANNER) {
            return new BannerInterstitialWrapper(context, adListener, from, adUnitId);
        } else if (adNetwork == AdNetwork.NATIVE) {
            return new NativeInterstitialWrapper(context, adListener, from, adUnitId);
        } else {
            // Reached by APPLOVIN, VUNGLE, AMAZON and MY, and by FB, ADX or UNITY when their
            // conditions fail.
            return new InterstitialAd(context, adUnitId, adListener, from);
        }
    }

    /**
     * Same selection order as interstitials, but BANNER and NATIVE have no branch here and get the
     * fallback AdView; only the FB and ADX wrappers receive backgroundColor.
     */
    public static BannerAdWrapper createBannerWrapper(Context context, AdNetwork adNetwork, String adUnitId, AdListener adListener, AdSize adSize, int backgroundColor) {
        boolean isLive = AppConfig.getInstance(context).getBoolean("app_live", true);
        if (adNetwork == AdNetwork.FB && BaseAdsSdk.hasClassFacebookAudience() && isLive) {
            return new FacebookBannerWrapper(context, adListener, adUnitId, adSize, backgroundColor);
        } else if (adNetwork == AdNetwork.ADX && isLive) {
            return new AdmobBannerWrapper(context, adUnitId, adListener, adSize, backgroundColor);
        } else if (adNetwork == AdNetwork.UNITY && BaseAdsSdk.hasClassUnity()) {
            return new UnityBannerWrapper(context, adUnitId, adListener, adSize);
        } else if (adNetwork == AdNetwork.WEB) {
            return new BannerWebViewWrapper(context, adUnitId, adListener);
        } else {
            return new AdView(context, adSize, adUnitId);
        }
    }

    /**
     * Only FB, WEB and ADX get dedicated native wrappers; UNITY and every other network get
     * NativeAd.
     */
    public static NativeWrapper createNativeWrapper(Context context, AdNetwork adNetwork, String adUnitId, AdListener adListener, AdSize adSize) {
        boolean isLive = AppConfig.getInstance(context).getBoolean("app_live", true);
        if (adNetwork == AdNetwork.FB && BaseAdsSdk.hasClassFacebookAudience() && isLive) {
            // A "small_" marker anywhere in the FB id selects the native banner format, and every
            // occurrence is stripped before use, e.g. "small_123" becomes "123".
            if (adUnitId.contains("small_")) {
                return new FacebookNativeBannerWrapper(context, adUnitId.replace("small_", ""), adListener, adSize);
            } else {
                return new FacebookNativeWrapper(context, adUnitId, adListener, adSize);
            }
        } else if (adNetwork == AdNetwork.WEB) {
            return new WebNativeWrapper(context, adUnitId, adListener, adSize);
        } else if (adNetwork == AdNetwork.ADX && isLive) {
            return new AdmobNativeWrapper(context, adUnitId, adListener, adSize);
        } else {
            return new NativeAd(context, adUnitId, adListener, adSize);
        }
    }
}
