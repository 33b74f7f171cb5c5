package media;

import android.content.Context;

/**
 * The application context of the media layer, given at start-up before DataRepository opens its
 * database lazily with it.
 */
public class AppConstants {
    public static Context appContext;
}
