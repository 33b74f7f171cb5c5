/*
 * Looks classes up by name to tell whether the Audience Network or Unity Ads SDK is on the
 * classpath.
 */
package com.facebook.adx.ads;

/**
 * Tells which ad SDKs the app was built with.
 */
public class BaseAdsSdk {
    public static boolean hasClassFacebookAudience() {
        return hasClass("com.facebook.ads.AdView");
    }

    public static boolean hasClassUnity() {
        return hasClass("com.unity3d.ads.UnityAds");
    }

    private static boolean hasClass(String className) {
        try {
            // A class that is found is also initialized, which runs its static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
