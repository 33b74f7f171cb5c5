// Stand-in for the house ads, which the app's own ad server hands out: that server can't be had, so there are no house ads and next() answers none.
package com.facebook.adx.commons.ad;

import android.content.Context;

public abstract class MonsterAd {
    public abstract String getTitle();

    public abstract String getIcon();

    public abstract String getBanner();

    public abstract String getDescription();

    public abstract String getCallAction();

    public abstract String getRate();

    public abstract String getRateCount();

    /**
     * The next house ad to show, or null when there is none.
     */
    public static MonsterAd next(Context context) {
        return null;
    }
}
