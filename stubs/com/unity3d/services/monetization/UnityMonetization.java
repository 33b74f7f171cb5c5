// Stand-in for Unity Ads' UnityMonetization (the SDK is not served): no placement is ever ready.
package com.unity3d.services.monetization;

public final class UnityMonetization {
    private UnityMonetization() {
    }

    public static boolean isReady(String placementId) {
        return false;
    }
}
