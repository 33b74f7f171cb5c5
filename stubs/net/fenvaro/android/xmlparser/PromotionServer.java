// Stand-in for the maker's promotion server (the cross-promoted apps of the exit dialog and the gifts), which can't be had: it offers no apps and no gifts, and answers so asynchronously on the main thread.
package net.fenvaro.android.xmlparser;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PromotionServer {

    /**
     * The promoted apps of the list at the path, such as "V2/PhotoAppList.xml": none.
     */
    public static void requestAppList(String path, final AppListCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAppListLoaded(new ArrayList<AppInfo>());
            }
        });
    }

    /**
     * The gifts on offer: none.
     */
    public static void requestGifts(final GiftLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGiftsLoaded(new ArrayList<GiftEntity>());
            }
        });
    }
}
