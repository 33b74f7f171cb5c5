/*
 * Adds nothing to GridLayoutManager: a vertical grid with spanCount columns.
 */
package com.fenvaro.lib.cgallery.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The timeline's grid layout manager.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
