/*
 * Operations a grid cell exposes so EditGridView can translate, rotate and scale it from touch
 * gestures.
 */
package com.fenvaro.lib.grid.simple;

import android.view.View;

public interface GridCellGestureListener {
    public float getScaleTimes();
    public void translate(View parent, float x, float y);
    public void rotate(View parent, float angle);
    public void scale(View parent, float scaleFactor);
}
