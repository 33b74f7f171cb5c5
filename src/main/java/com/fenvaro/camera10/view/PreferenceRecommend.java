/*
 * Preference row with its own layout. Each time the row is bound, it shows the PromotionUtils
 * new-gift count in a badge, or hides the badge when it was dismissed or the count is zero or
 * less. getBadgeView asks for a rebind and returns the badge from the last bind, which is null
 * before the first one.
 */
package com.fenvaro.camera10.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.PromotionUtils;

/**
 * Preference whose row shows a numeric badge of the new gifts.
 */
public class PreferenceRecommend extends Preference {
    public PreferenceRecommend(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    @SuppressLint("Recycle")
    public PreferenceRecommend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private TextView badgeView;
    private void init(Context context) {
        setLayoutResource(R.layout.preference_recommend);
    }

    public TextView getBadgeView() {
        // notifyChanged only asks for a rebind, so the returned view is the badge from the
        // previous bind.
        notifyChanged();
        return badgeView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Looked up again on every bind because rows are reused. A layout without this id leaves
        // the badge untouched.
        badgeView = (TextView) holder.findViewById(R.id.tv_badge);
        if (badgeView != null) {
            if (PromotionUtils.isGiftBadgeDismissed()
                    || PromotionUtils.getNewGiftCount() <= 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                // The count is read again here, so the text shows its value at this moment.
                badgeView.setText(String.valueOf(PromotionUtils.getNewGiftCount()));
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
