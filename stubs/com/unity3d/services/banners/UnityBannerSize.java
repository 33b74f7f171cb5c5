// Stand-in for Unity Ads' UnityBannerSize (the SDK is not served): the size asked for, which the empty banner does not need.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
