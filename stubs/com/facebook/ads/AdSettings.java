// Stand-in for Audience Network's AdSettings (the SDK is not served): there is no SDK to put in test mode, so the settings change nothing.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public static boolean isTestMode(Context context) {
        return false;
    }

    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }
}
