// Stand-in for play-services-ads' MobileAds (the AdMob SDK is not served): there are no requests for the configuration to reach.
package com.google.android.gms.ads;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
