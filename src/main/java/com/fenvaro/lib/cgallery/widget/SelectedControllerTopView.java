/*
 * Inflates the bar, shows the count through a formatted string resource, and forwards select-all
 * and cancel taps to the callback.
 */
package com.fenvaro.lib.cgallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

/**
 * The bar above a grid in selection mode: cancel, the selected count out of all, select all.
 */
public class SelectedControllerTopView extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void onSelectAll();

        void cancel();
    }

    private final TextView countView;
    private Callback callback;

    public SelectedControllerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cgallery_selected_top, this, true);
        countView = findViewById(R.id.cgallery_selected_count);
        findViewById(R.id.cgallery_selected_cancel).setOnClickListener(this);
        findViewById(R.id.cgallery_selected_all).setOnClickListener(this);
        // Shows 0 of 0 until the caller supplies real counts.
        updateCount(0, 0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void updateCount(int selected, int total) {
        // The string takes two format arguments, in order: the selected count, then the total.
        countView.setText(getResources().getString(R.string.cgallery_selected_count, selected, total));
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.cgallery_selected_all) {
            callback.onSelectAll();
        } else {
            callback.cancel();
        }
    }
}
