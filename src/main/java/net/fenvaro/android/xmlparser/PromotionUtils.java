package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.view.GiftSwitchView;

/**
 * Holds the gifts (other apps offered to the user) and the state of their badge, and opens store
 * pages. The gift list comes from the promotion server (loadGifts); until a GiftLoadListener
 * passes one to setGifts, there are none.
 */
public class PromotionUtils {
    private static ArrayList<GiftEntity> gifts = new ArrayList<>();
    private static boolean giftBadgeDismissed;

    /**
     * Asks the promotion server for the gifts; the listener gets them on the main thread.
     */
    public static void loadGifts(GiftLoadListener listener) {
        PromotionServer.requestGifts(listener);
    }

    public static void setGifts(ArrayList<GiftEntity> list) {
        gifts = list != null ? list : new ArrayList<GiftEntity>();
        // A new list brings the badge back.
        giftBadgeDismissed = false;
    }

    public static ArrayList<GiftEntity> getGifts() {
        return gifts;
    }

    public static boolean hasGifts(Context context) {
        return !gifts.isEmpty();
    }

    public static int getNewGiftCount() {
        return gifts.size();
    }

    public static boolean isGiftBadgeDismissed() {
        return giftBadgeDismissed;
    }

    /**
     * Called once the user has seen the gifts.
     */
    public static void dismissGiftBadge() {
        giftBadgeDismissed = true;
    }

    /**
     * Shows the gifts in the view, which opens the gift screen on a click, or hides it when there
     * are none.
     */
    public static void setupGiftSwitchView(final Activity activity, GiftSwitchView view) {
        if (view == null) {
            return;
        }
        if (!hasGifts(activity)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setGifts(gifts);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, GiftActivity.class));
            }
        });
    }

    /**
     * Brings the activity's gift view up to date with the gifts held.
     */
    public static void refreshGifts(Activity activity) {
        View view = activity.findViewById(R.id.iv_gift_cover);
        if (view instanceof GiftSwitchView) {
            setupGiftSwitchView(activity, (GiftSwitchView) view);
        }
    }

    public static void rateApp(Activity activity) {
        if (activity != null) {
            openStorePage(activity, activity.getPackageName());
        }
    }

    /**
     * Opens the app's page in the store app, or on the store's web site without one.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
