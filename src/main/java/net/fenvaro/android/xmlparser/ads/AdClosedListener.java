/*
 * Callback that AdManager runs when an interstitial it showed is closed.
 */
package net.fenvaro.android.xmlparser.ads;

public interface AdClosedListener {
    public void onAdClosed();
}
