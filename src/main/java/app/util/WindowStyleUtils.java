/*
 * Switches status bar icon colour through two vendor-specific window extensions reached by
 * reflection, trying both on every call. Each helper swallows every exception, so on a device
 * lacking the looked-up class, method or field the call does nothing and reports nothing.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowStyleUtils {
    @TargetApi(23)
    public static void setLightStatusBar(Activity activity) {
        setMiuiStatusBarMode(activity, false);
        setMeizuStatusBarMode(activity, false);
    }

    /**
     * Loads a vendor LayoutParams class by name, reads its public static flag, and calls the
     * window's setExtraFlags with the flag twice to set it, or with 0 and the flag to clear it.
     */
    private static void setMiuiStatusBarMode(Activity activity, boolean dark) {
        final Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Sets the dark-icon flag in both schemes.
     */
    @TargetApi(23)
    public static void setDarkStatusBar(Activity activity) {
        setMiuiStatusBarMode(activity, true);
        setMeizuStatusBarMode(activity, true);
    }

    /**
     * 设置魅族状态栏图标颜色
     *
     * @param dark true为深色，false为浅色
     */
    private static void setMeizuStatusBarMode(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // getDeclaredField with setAccessible reaches non-public fields; the flag is static
            // and is read with a null object.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            // Read-modify-write of the flag word: OR sets only the dark bit and AND with its
            // complement clears only that bit, leaving other bits alone; setAttributes then
            // reapplies the changed parameters to the window.
            int value = meizuFlags.getInt(params);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(params, value);
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {

        }
    }

}
