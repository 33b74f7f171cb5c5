package com.facebook.adx.ads;

/** Counts what an ad container tells the app. */
class CountingAdListener implements BaseAdListener {
    int loaded;
    int errors;

    @Override
    public void onAdLoaded() {
        loaded++;
    }

    @Override
    public void onAdError() {
        errors++;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }
}
