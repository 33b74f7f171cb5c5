package net.fenvaro.android.xmlparser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.PromotionUtils;

/**
 * The action view of the gift menu item: a gift icon with the count of new gifts. A click opens
 * the gift screen, since a menu item with an action view gets no item click of its own.
 */
public class GiftBadgeActionView extends FrameLayout {
    private final ImageView iconView;
    private final TextView badgeView;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_gift_badge, this, true);
        iconView = findViewById(R.id.gift_badge_icon);
        badgeView = findViewById(R.id.gift_badge_count);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GiftActivity.class));
            }
        });
        refreshBadge();
    }

    public void setGiftColor(int color) {
        iconView.setColorFilter(color);
    }

    /**
     * Shows the count of new gifts, or nothing once dismissed or without any.
     */
    public void refreshBadge() {
        if (PromotionUtils.isGiftBadgeDismissed() || PromotionUtils.getNewGiftCount() <= 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setText(String.valueOf(PromotionUtils.getNewGiftCount()));
            badgeView.setVisibility(VISIBLE);
        }
    }
}
