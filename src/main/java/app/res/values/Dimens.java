/*
 * Holds the R dimension id for the banner's maximum height.
 */
package app.res.values;

import com.filter.hdcamera.prok.R;

public final class Dimens {
    public static final int ad_banner_max_height = R.dimen.ad_banner_max_height;
}
