/*
 * Gives AbstractApplication fixed test answers: app type 0, no test device ids, no debug
 * geography, and a debug mode that tests switch on.
 */
package net.fenvaro.android.xmlparser;

import com.google.ads.consent.DebugGeography;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/** The tests' application, in MyApp's place until MyApp compiles. */
public class TestApplication extends AbstractApplication {
    /**
     * Static so a test can set it before the application asks; AbstractApplicationTest sets it
     * back to false.
     */
    public static boolean debugMode;

    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public String[] getTestDeviceIds() {
        return new String[0];
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public DebugGeography getDebugGeography() {
        return null;
    }
}
