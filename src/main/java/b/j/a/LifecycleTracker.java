package b.j.a;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps track of which of the app's activities is in the foreground.
 */
public class LifecycleTracker {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }
}
