package com.fenvaro.lib.grid.simple;

import android.graphics.Canvas;

/**
 * A grid that can draw its whole content into another canvas, as when the collage is saved.
 */
public interface GridDrawable {
    void drawContent(Canvas canvas);
}
