/*
 * Builds a full-screen interstitial ad in code and runs the countdown that gates its close button.
 * initView first adds the round close button, then a white card placed below it. The card holds
 * the cover, an ad-choices image, an "Ad" badge, the icon, title, advertiser line, rating stars,
 * description and an action button pinned to the bottom. The fields keep the current child views;
 * the getters return them, and showAd fills them from a MonsterAd. showAd swaps in fresh icon and
 * cover views before loading images, then starts the timer, and only the timer's end makes the
 * close button finish the activity.
 */
package com.facebook.adx.ads.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.adx.ads.ImageView9x16;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.ViewUtils;
import com.facebook.adx.commons.ad.MonsterAd;
import com.facebook.adx.commons.lazylist.ImageLoader;
import com.facebook.adx.store.SquareImageView;

import java.util.Random;

public class InterstitialAdViewLayout extends BaseAdView implements Countdown, GradientBackground {

    private ImageView cover;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private TextView advertiser;
    private Button action;
    private TextView cancel;

    /**
     * Runs six seconds and ticks once per second; each tick shows whole seconds left, truncated by
     * integer division (5999 ms gives 5). A final tick under one second yields 0 and shows "X"
     * early. Calling start again restarts the countdown.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(6_000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            long number = millisUntilFinished / 1000L;
            if (number > 0) {
                cancel.setText(Long.toString(number));
            } else {
                cancel.setText("X");
            }
        }

        @Override
        public void onFinish() {
            // The host context must be an Activity, or the cast in the click handler throws
            // ClassCastException. Until this runs, the close button has no click listener, so taps
            // on it do nothing.
            cancel.setText("X");
            // The close button only becomes active once the countdown is over
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.wtf("InterstitialAdViewLayout", "click finish");
                    ((Activity)InterstitialAdViewLayout.this.getContext()).finish();
                }
            });
        }
    };

    public InterstitialAdViewLayout(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // The close button must exist and have an id first, because the card is laid out BELOW it.
        initCancel();
        initAdsLayout();
        setBackgroundColor(Color.parseColor("#A6000000"));
    }

    @Override
    public void showAd(MonsterAd monster) {
        // The advertiser line joins rate and count, so rate 4.5 and count 120 give "4.5 ★ ( 120+
        // )". The timer starts only after all views are filled.
        getAdTitleView().setText(monster.getTitle());
        // The icon and cover are swapped for new views before images load. Each replacement keeps
        // the old id and layout params, so rules that refer to them still resolve (icon BELOW
        // cover, title RIGHT_OF icon, rating BELOW icon). The icon and cover fields are updated to
        // point at the new, attached views.
        ImageLoader.getInstance(getContext()).DisplayImage(monster.getIcon(),
                icon = this.replaceWithAdIconView(getAdIconView()));
        // The returned view replaces the cover field; if the cover had no parent this would store
        // null.
        ImageLoader.getInstance(getContext()).DisplayImage(monster.getBanner(),
                cover = this.replaceWithMediaView(getAdCoverView()));
        getAdDescriptionView().setText(monster.getDescription());
        getAdActionView().setText(monster.getCallAction());
        getAdvertiserView().setText(monster.getRate() + " ★ "
                + String.format("( %s+ )", monster.getRateCount()));
        setBackgroundGradient(0, 0);
        startCountdown();
    }

    private void initCancel() {
        // Starts at "5" as a placeholder; the timer's first tick overwrites it.
        cancel = new TextView(getContext());
        cancel.setId(ViewUtils.createIdView());
        cancel.setTextColor(Color.WHITE);
        cancel.setBackground(createBgCancel());
        cancel.setText("5");
        // A 36dp square, so the oval background from createBgCancel draws as a circle. It sits
        // top-right with 16dp margins.
        LayoutParams layoutParams = new LayoutParams(
                Convert.dpToPx(getContext(), 36),
                Convert.dpToPx(getContext(), 36));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Convert.dpToPx(getContext(), 16);
        layoutParams.rightMargin = Convert.dpToPx(getContext(), 16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setLayoutParams(layoutParams);
        addView(cancel);
    }

    private void initAdsLayout() {
        RelativeLayout adsLayout = new RelativeLayout(getContext());
        // -1 is MATCH_PARENT, so the card fills the space under the close button, inset 16dp on
        // every side.
        LayoutParams adsParams = new LayoutParams(-1, -1);
        adsParams.addRule(BELOW, cancel.getId());
        adsParams.topMargin = Convert.dpToPx(getContext(), 16);
        adsParams.leftMargin = Convert.dpToPx(getContext(), 16);
        adsParams.rightMargin = Convert.dpToPx(getContext(), 16);
        adsParams.bottomMargin = Convert.dpToPx(getContext(), 16);
        adsLayout.setLayoutParams(adsParams);
        adsLayout.setBackgroundColor(Color.WHITE);
        addView(adsLayout);

        // Ids are assigned before any sibling rule refers to them; a rule naming an id with no
        // view in this RelativeLayout is ignored.
        cover = new ImageView9x16(getContext());
        cover.setId(ViewUtils.createIdView());
        cover.setLayoutParams(new LayoutParams(-1, -2));
        adsLayout.addView(cover);

        ImageView imageView = new ImageView(getContext());
        imageView = adChoise(imageView);
        // A 10dp image in the card's top-right corner, drawn over the cover because it is added
        // after it.
        LayoutParams adparams = new LayoutParams(dpToPx(10), dpToPx(10));
        adparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adparams.topMargin = dpToPx(5);
        adparams.rightMargin = dpToPx(5);
        imageView.setLayoutParams(adparams);
        adsLayout.addView(imageView);

        // With no rules the badge sits at the card's top-left, over the cover. These params
        // replace the LinearLayout params set inside getAdText.
        FrameLayout adText = getAdText();
        LayoutParams adLayoutParams = new LayoutParams(
                -2, -2);
        adText.setLayoutParams(adLayoutParams);
        adsLayout.addView(adText);

        icon = new ImageView(getContext());
        icon.setId(ViewUtils.createIdView());
        // 80dp square under the cover with 32dp margins; the title, advertiser and rating row all
        // position against its id.
        LayoutParams iconParams = new LayoutParams(
                Convert.dpToPx(getContext(), 80),
                Convert.dpToPx(getContext(), 80));
        iconParams.addRule(BELOW, cover.getId());
        iconParams.leftMargin = Convert.dpToPx(getContext(), 32);
        iconParams.rightMargin = Convert.dpToPx(getContext(), 32);
        iconParams.topMargin = Convert.dpToPx(getContext(), 32);
        iconParams.bottomMargin = Convert.dpToPx(getContext(), 32);
        icon.setLayoutParams(iconParams);
        adsLayout.addView(icon);

        title = new TextView(getContext());
        title.setId(ViewUtils.createIdView());
        title.setTextColor(getTitleColor());
        title.setTypeface(null, Typeface.BOLD);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(-1, -2);
        titleParams.topMargin = Convert.dpToPx(getContext(), 32);
        titleParams.rightMargin = Convert.dpToPx(getContext(), 32);
        titleParams.addRule(RIGHT_OF, icon.getId());
        titleParams.addRule(BELOW, cover.getId());
        // This later call overrides the getTitleColor value set above, so the title shows black.
        title.setTextColor(Color.BLACK);
        title.setLayoutParams(titleParams);
        adsLayout.addView(title);

        action = new Button(getContext());
        action.setId(ViewUtils.createIdView());
        LayoutParams actionParams = new LayoutParams(-1, -2);
        actionParams.rightMargin = Convert.dpToPx(getContext(), 16);
        actionParams.leftMargin = Convert.dpToPx(getContext(), 16);
        actionParams.bottomMargin = Convert.dpToPx(getContext(), 16);
        actionParams.topMargin = Convert.dpToPx(getContext(), 16);
        // Pinned to the card's bottom, independent of the views above, so long text can run under
        // it rather than push it down.
        actionParams.addRule(ALIGN_PARENT_BOTTOM);
        action.setLayoutParams(actionParams);
        action.setTextColor(Color.WHITE);
        action.setTypeface(null, Typeface.BOLD);
        action.setAllCaps(true);
        action.setBackgroundColor(Color.parseColor("#2466b7"));
        adsLayout.addView(action);

        RelativeLayout rateView = getRatingLayout();
        // Needs an id so the description can be placed BELOW it. The LinearLayout params from
        // getRatingLayout are replaced here.
        rateView.setId(createIdView());
        LayoutParams rateParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rateParams.addRule(BELOW, icon.getId());
        rateParams.addRule(CENTER_HORIZONTAL);
        rateView.setLayoutParams(rateParams);
        adsLayout.addView(rateView);

        description = new TextView(getContext());
        description.setId(ViewUtils.createIdView());
        description.setTextColor(Color.BLACK);
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams descParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        descParams.leftMargin = Convert.dpToPx(getContext(), 32);
        descParams.rightMargin = Convert.dpToPx(getContext(), 32);
        descParams.addRule(BELOW, rateView.getId());
        description.setLayoutParams(descParams);
        adsLayout.addView(description);

        advertiser = new TextView(getContext());
        advertiser.setId(ViewUtils.createIdView());
        // Shares the title's column: right of the icon and 8dp below the title, clipped to one
        // line.
        advertiser.setTextColor(getTitleColor());
        advertiser.setMaxLines(1);
        advertiser.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams advertiserParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        advertiserParams.addRule(BELOW, title.getId());
        advertiserParams.addRule(RIGHT_OF, icon.getId());
        advertiserParams.topMargin = Convert.dpToPx(getContext(), 8);
        advertiser.setLayoutParams(advertiserParams);
        adsLayout.addView(advertiser);
    }

    private Drawable createBgCancel() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor("#333333"));
        return gradientDrawable;
    }

    @Override
    protected RelativeLayout getRatingLayout() {

        RelativeLayout layoutRating = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutRating.setLayoutParams(layoutParams);

        // The indicator style makes the bar display-only. It always shows 4.5 of 5 stars whatever
        // the ad's rate. Scaling shrinks only the drawing, not the measured size, so the row keeps
        // its full-size footprint.
        RatingBar mRatingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleIndicator);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRatingBar.setLayoutParams(params);
        mRatingBar.setScaleX(0.6f);
        mRatingBar.setScaleY(0.6f);
        mRatingBar.setNumStars(5);
        mRatingBar.setRating(4.5f);
        layoutRating.addView(mRatingBar);
        return layoutRating;
    }

    @Override
    protected FrameLayout getAdText() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = dpToPx(3);
        frameLayout.setLayoutParams(params);

        // Fill and 1px stroke share one color, so the border does not show as a separate line.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.parseColor("#F7DC6F"));
        border.setStroke(1, Color.parseColor("#F7DC6F"));
        border.setCornerRadius(2F);
        frameLayout.setBackground(border);

        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(-2, -2);
        tvParams.leftMargin = dpToPx(4);
        tvParams.rightMargin = dpToPx(4);
        textView.setLayoutParams(tvParams);
        textView.setText("Ad");
        // 7sp text with 4dp side margins sets the badge size, since the frame wraps its content.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        textView.setTextColor(Color.DKGRAY);
        frameLayout.addView(textView);

        return frameLayout;
    }

    /**
     * After showAd these return the replacement views, not the ones built in initAdsLayout.
     */
    @Override
    public View getAdIconView() {
        return icon;
    }

    @Override
    public View getAdCoverView() {
        return cover;
    }

    @Override
    public Button getAdActionView() {
        return action;
    }

    @Override
    public TextView getAdTitleView() {
        return title;
    }

    @Override
    public TextView getAdDescriptionView() {
        return description;
    }

    @Override
    public TextView getAdvertiserView() {
        return advertiser;
    }

    @Override
    public void startCountdown() {
        countDownTimer.start();
    }

    @Override
    public void setBackgroundGradient(int startColor, int endColor) {
    }

    private int randomDarkColor() {
        Random random = new Random();
        int r = random.nextInt(100);
        int g = random.nextInt(100);
        int b = random.nextInt(100);

        return Color.rgb(r, g, b);
    }

    /**
     * The icon must be attached, or getParent returns null and indexOfChild throws. Reinserting at
     * the same index keeps drawing order among siblings, and the copied id and params keep sibling
     * rules valid.
     */
    private ImageView replaceWithAdIconView(View icon) {
        ViewGroup parent = (ViewGroup) icon.getParent();
        int index = parent.indexOfChild(icon);
        SquareImageView adIconView = new SquareImageView(getContext());
        adIconView.setId(icon.getId());
        adIconView.setLayoutParams(icon.getLayoutParams());
        parent.removeView(icon);
        parent.addView(adIconView, index);
        return adIconView;
    }


    /**
     * Unlike the icon version, a detached cover returns null rather than throwing. The replacement
     * crops its image to fill the view.
     */
    private ImageView replaceWithMediaView(View cover) {
        ViewGroup parent = (ViewGroup) cover.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(cover);
            ImageView mediaView = new ImageView9x16(getContext());
            mediaView.setId(cover.getId());
            mediaView.setLayoutParams(cover.getLayoutParams());
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parent.removeView(cover);
            parent.addView(mediaView, index);
            return mediaView;
        }
        return null;
    }


}
