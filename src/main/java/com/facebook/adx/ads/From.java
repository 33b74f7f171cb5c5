package com.facebook.adx.ads;

/**
 * Where an ad is shown from, as its events record it.
 */
public enum From {
    INAPP
}
