// Stand-in for the AdMob mediation adapter class (the AdMob SDK is not served): only its class literal keys the extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
