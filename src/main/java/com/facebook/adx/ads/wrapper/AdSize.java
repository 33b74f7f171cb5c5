package com.facebook.adx.ads.wrapper;

/**
 * The in-house sizes of a banner or native ad.
 */
public enum AdSize {
    SMALL, MEDIUM, SIMPLE, ICON, BANNER, LARGER
}
