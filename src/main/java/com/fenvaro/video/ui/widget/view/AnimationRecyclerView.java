/*
 * Gives each child of a RecyclerView grid-layout-animation parameters, so a
 * GridLayoutAnimationController can stagger items by row and column. It is used only when an
 * adapter is set and the layout manager is a GridLayoutManager; otherwise the base class assigns
 * the parameters.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose items can run a grid layout animation: each item is given its row and
 * column under a GridLayoutManager.
 */
public class AnimationRecyclerView extends RecyclerView {

    public AnimationRecyclerView(Context context) {
        super(context);
    }

    public AnimationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        // Without an adapter or with a non-grid layout manager, the default ViewGroup parameters
        // are used.
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            // Reuses parameters already attached to the child when they are of the grid type,
            // instead of allocating new ones on every layout.
            GridLayoutAnimationController.AnimationParameters animationParams =
                    params.layoutAnimationParameters instanceof GridLayoutAnimationController.AnimationParameters
                            ? (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters
                            : new GridLayoutAnimationController.AnimationParameters();
            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Ceiling division, for example 10 items in 3 columns give 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;
            // Items fill rows left to right, so index 7 with 3 columns lands at row 2, column 1.
            animationParams.column = index % columns;
            animationParams.row = index / columns;
            params.layoutAnimationParameters = animationParams;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
