package net.fenvaro.android.xmlparser;

/**
 * Told when the remove-ads purchase went through.
 */
public interface PurchaseListener {
    void onPurchaseSuccess();
}
