/*
 * Receives the promoted-app list that PromotionHelper.loadAppList requests.
 */
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface AppListCallback {
    void onAppListLoaded(ArrayList<AppInfo> appList);
}
