package com.facebook.adx.ads;

/**
 * What an ad container tells the app: the same four events as AdListener.
 */
public interface BaseAdListener extends AdListener {
}
