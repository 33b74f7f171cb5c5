/*
 * The three ad formats that label a unit's logged events.
 */
package com.facebook.adx.ads;

public enum AdsType {
    NATIVE, BANNER, FULL
}
