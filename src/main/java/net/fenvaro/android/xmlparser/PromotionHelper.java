package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The exit dialog and the list of promoted apps it offers.
 */
public class PromotionHelper {
    private static ArrayList<AppInfo> appList = new ArrayList<>();
    private static AlertDialog exitDialog;
    private static boolean exitDialogPending;

    /**
     * Asks the promotion server for the app list at the path; the callback gets it on the main
     * thread.
     */
    public static void loadAppList(final AppListCallback callback, Activity activity, String path) {
        PromotionServer.requestAppList(path, callback);
    }

    public static void setAppList(ArrayList<AppInfo> list) {
        appList = list != null ? list : new ArrayList<AppInfo>();
    }

    /**
     * Drops the apps that are installed by now.
     */
    public static void refresh(Context context) {
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        Iterator<AppInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
            try {
                packageManager.getPackageInfo(iterator.next().getPackageName(), 0);
                iterator.remove();
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: still offered.
            }
        }
    }

    /**
     * Asks whether to leave, offering the promoted apps, and finishes the activity on yes.
     */
    public static void showExitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_dialog_message)
                .setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.exit_dialog_no, null);
        if (!appList.isEmpty()) {
            final ArrayList<AppInfo> apps = new ArrayList<>(appList);
            String[] names = new String[apps.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = apps.get(i).getName();
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PromotionUtils.openStorePage(activity, apps.get(which).getPackageName());
                }
            });
        }
        exitDialog = builder.show();
    }

    /**
     * True when release closed an open exit dialog, which the next screen shows again.
     */
    public static boolean hasPendingDialog() {
        return exitDialogPending;
    }

    public static void showPendingDialog(Activity activity) {
        exitDialogPending = false;
        showExitDialog(activity);
    }

    /**
     * Closes the exit dialog with its screen; an open one stays pending.
     */
    public static void release() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialogPending = true;
        }
        exitDialog = null;
    }
}
