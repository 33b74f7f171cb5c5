package b.c.e;

import android.content.Context;

/**
 * Holds the application context and the name of the app's media module, set once at start-up.
 */
public class DeviceUtils {
    private static Context appContext;
    private static String moduleName;

    public static void init(Context context, String module) {
        appContext = context.getApplicationContext();
        moduleName = module;
    }
}
