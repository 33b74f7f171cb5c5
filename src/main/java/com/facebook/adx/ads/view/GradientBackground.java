/*
 * A view that takes a background gradient between two colours.
 */
package com.facebook.adx.ads.view;

public interface GradientBackground {
    void setBackgroundGradient(int startColor, int endColor);
}
