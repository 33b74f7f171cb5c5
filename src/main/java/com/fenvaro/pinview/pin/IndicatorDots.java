package com.fenvaro.pinview.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.filter.hdcamera.prok.R;

/**
 * One dot per PIN digit, filled (selected) for each digit typed. Type 0 shows every dot, any
 * other type only the filled ones.
 */
public class IndicatorDots extends LinearLayout {
    private int indicatorType;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPinLength(int pinLength) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.cgallery_pin_dot_size);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.cgallery_pin_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        updateDot(0);
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        updateDot(0);
    }

    public void updateDot(int filled) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i < filled);
            dot.setVisibility(indicatorType == 0 || i < filled ? VISIBLE : GONE);
        }
    }
}
