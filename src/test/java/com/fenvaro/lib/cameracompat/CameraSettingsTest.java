/*
 * Checks, under Robolectric, how CameraSettings writes requested modes and values into legacy
 * Camera.Parameters built from a flattened parameter string. It also checks that each public int
 * in CompatStringIds is the resource id whose entry name equals the field's name.
 */
package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Test
    public void modesTheCameraLacksAreLeftAndZoomTakesTheStepBelow() {
        // Camera.Parameters has no public constructor, so it is made by reflection with a null
        // Camera; the asserts then read back what the settings wrote into it.
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, null));
        parameters.unflatten("flash-mode=off;flash-mode-values=off,on;focus-mode=auto;focus-mode-values=auto;"
                + "zoom-supported=true;zoom=0;max-zoom=3;zoom-ratios=100,150,200,400");
        CameraSettings settings = new CameraSettings(parameters);

        // TORCH is not among flash-mode-values (off,on), so the mode stays off; ON is listed, so
        // it is applied.
        settings.setFlashMode(CameraCapabilities.FlashMode.TORCH);
        assertEquals("off", parameters.getFlashMode());
        settings.setFlashMode(CameraCapabilities.FlashMode.ON);
        assertEquals("on", parameters.getFlashMode());
        // no continuous focus here: single auto focus
        settings.enableAutoFocus();
        assertEquals("auto", parameters.getFocusMode());

        settings.setZoomRatio(1.9f);
        // 1.9 is 190 in zoom-ratios terms; the largest ratio not above it is 150, at index 1,
        // while 4 matches 400 at the last index, 3.
        assertEquals(1, parameters.getZoom());
        settings.setZoomRatio(4f);
        assertEquals(3, parameters.getZoom());
        // automatic exposure time is 0 to Camera1
        settings.setExposureTime(-1L);
        assertEquals("0", parameters.get("exposure-time"));
    }

    @Test
    public void everyStringAliasNamesItsOwnString() throws Exception {
        // Reads each public static int of CompatStringIds and asks the app's resources for that
        // id's entry name.
        for (Field alias : CompatStringIds.class.getFields()) {
            assertEquals(alias.getName(), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(alias.getInt(null)));
        }
    }
}
