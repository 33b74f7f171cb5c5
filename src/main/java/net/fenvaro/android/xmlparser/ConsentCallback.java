package net.fenvaro.android.xmlparser;

import com.google.ads.consent.ConsentStatus;

/**
 * Receives the ad consent status that AdsHelper.requestConsent works out.
 */
public interface ConsentCallback {
    void onConsentStatus(ConsentStatus consentStatus);
}
