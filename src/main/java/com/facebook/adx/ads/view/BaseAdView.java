package com.facebook.adx.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.wrapper.AdSize;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.ViewUtils;
import com.facebook.adx.commons.ad.MonsterAd;
import com.facebook.adx.commons.lazylist.ImageLoader;
import com.filter.hdcamera.prok.R;

/**
 * An in-house layout for a native ad. A subclass makes its views in initView, from a layout
 * (res/layout/adx_native_*.xml) or in code; the network wrappers fill them through the getters,
 * which give null for a view the layout has no room for. The content stays hidden behind a
 * progress bar until stopLoading.
 */
public abstract class BaseAdView extends RelativeLayout {
    private int titleColor = Color.BLACK;

    public BaseAdView(Context context) {
        super(context);
        initView();
    }

    protected abstract void initView();

    /**
     * Fills the layout from a house ad.
     */
    public void showAd(MonsterAd monsterAd) {
        setText(getAdTitleView(), monsterAd.getTitle());
        setText(getAdDescriptionView(), monsterAd.getDescription());
        setText(getAdActionView(), monsterAd.getCallAction());
        if (getAdIconView() instanceof ImageView) {
            ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getIcon(), (ImageView) getAdIconView());
        }
        if (getAdCoverView() instanceof ImageView) {
            ImageLoader.getInstance(getContext()).DisplayImage(monsterAd.getBanner(), (ImageView) getAdCoverView());
        }
        stopLoading();
    }

    private void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    public View getAdIconView() {
        return findViewById(R.id.adx_icon);
    }

    public View getAdCoverView() {
        return findViewById(R.id.adx_cover);
    }

    public Button getAdActionView() {
        return findViewById(R.id.adx_action);
    }

    public TextView getAdTitleView() {
        return findViewById(R.id.adx_title);
    }

    public TextView getAdDescriptionView() {
        return findViewById(R.id.adx_description);
    }

    public TextView getAdvertiserView() {
        return findViewById(R.id.adx_advertiser);
    }

    public RatingBar getAdRating() {
        return findViewById(R.id.adx_rating);
    }

    public View getStoreView() {
        return findViewById(R.id.adx_store);
    }

    public ViewGroup getAdChoiceView() {
        return findViewById(R.id.adx_choice);
    }

    public View getAdContainer() {
        return findViewById(R.id.adx_container);
    }

    /**
     * The rating block of a layout made in code; the XML layouts hold their rating bar as it is.
     */
    protected RelativeLayout getRatingLayout() {
        return null;
    }

    /**
     * The "Ad" label of a layout made in code; the XML layouts hold their own.
     */
    protected FrameLayout getAdText() {
        return null;
    }

    /**
     * Makes the image view the ad choices mark.
     */
    public ImageView adChoise(ImageView imageView) {
        imageView.setImageResource(R.drawable.adx_ad_choices);
        return imageView;
    }

    public int dpToPx(int dp) {
        return Convert.dpToPx(getContext(), dp);
    }

    public int createIdView() {
        return ViewUtils.createIdView();
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTextColor(int color) {
        titleColor = color;
        for (TextView view : new TextView[]{getAdTitleView(), getAdDescriptionView(), getAdvertiserView()}) {
            if (view != null) view.setTextColor(color);
        }
    }

    /**
     * The layout class already fits its size (BaseNativeAdView picks it by size).
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setButtonColor(int color) {
        getAdActionView().setBackgroundColor(color);
    }

    public void setButtonTextColor(int color) {
        getAdActionView().setTextColor(color);
    }

    public void stopLoading() {
        findViewById(R.id.adx_loading).setVisibility(GONE);
        getAdContainer().setVisibility(VISIBLE);
    }
}
