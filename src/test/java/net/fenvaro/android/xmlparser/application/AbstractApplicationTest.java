/*
 * Checks that AbstractApplication keeps the running application and serves ad unit strings by
 * number. It also checks that AdManager's test device id depends on debug mode. tearDown puts
 * TestApplication's static debug flag back to false so later tests start with debug mode off.
 */
package net.fenvaro.android.xmlparser.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import net.fenvaro.android.xmlparser.TestApplication;
import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class AbstractApplicationTest {

    @After
    public void tearDown() {
        TestApplication.debugMode = false;
    }

    @Test
    public void keepsInstanceServesAdUnitsAndTestModeFollowsDebugMode() {
        assertSame(RuntimeEnvironment.getApplication(), AbstractApplication.getApplication());
        // Neighbouring numbers must give different units, and 4329 must give a string starting
        // with ca-app-pub-; number 1 gives the empty string.
        assertNotEquals(AbstractApplication.get(4320), AbstractApplication.get(4319));
        assertTrue(AbstractApplication.get(4329).startsWith("ca-app-pub-"));
        assertEquals("", AbstractApplication.get(1));

        // Only in test mode does the device ask for test ads, under its hashed id.
        assertEquals("", AdManager.getInstance().getTestDeviceId(RuntimeEnvironment.getApplication()));
        TestApplication.debugMode = true;
        // ANDROID_ID is set first so the id has an input; the result must be exactly 32 uppercase
        // hex digits.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertTrue(AdManager.getInstance().getTestDeviceId(RuntimeEnvironment.getApplication())
                .matches("[0-9A-F]{32}"));
    }
}
