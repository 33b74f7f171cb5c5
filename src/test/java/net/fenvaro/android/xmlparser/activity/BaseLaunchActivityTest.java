package net.fenvaro.android.xmlparser.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.filter.hdcamera.prok.PlainActivity;

import net.fenvaro.android.xmlparser.TestApplication;
import net.fenvaro.android.xmlparser.ads.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseLaunchActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    /** Stands for LaunchActivity until CameraActivity compiles. */
    public static class TestLaunchActivity extends BaseLaunchActivity {
        @Override
        protected Class getMainActivityClass() {
            return PlainActivity.class;
        }

        @Override
        protected boolean isSplashEnabled() {
            return true;
        }

        @Override
        protected String[] getLaunchPermissions() {
            return PERMISSIONS;
        }

        @Override
        protected void initTimings() {
            delayTime = 1000;
            intervalTime = 500;
            maxCount = 5;
        }
    }

    @After
    public void tearDown() {
        AdManager.getInstance().release();
    }

    @Test
    public void asksPermissionsThenWaitsDelayAndMaxCountPollsBeforeStartingMain() {
        TestLaunchActivity activity = Robolectric.buildActivity(TestLaunchActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(activity.hasAllPermissions());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        shadow.getNextStartedActivity(); // the system's permission dialog

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(activity.hasAllPermissions());
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // No ad gets ready: the delay, then five polls 500 ms apart, the last at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(PlainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
