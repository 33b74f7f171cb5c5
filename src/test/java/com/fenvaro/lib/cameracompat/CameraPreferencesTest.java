/*
 * Checks CameraPreferences and PreferenceLoader under Robolectric against the app's own menu XML.
 * The first test switches the local camera id between 0 and 1 and shows that values written
 * through CameraPreference are kept per camera, except the camera id key, which both cameras read.
 * The second loads photo_menu_preferences with filterPreferences overridden to drop the ISO entry
 * and checks the resulting group.
 */
package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvaro.camera10.CameraPreferences;
import com.fenvaro.lib.cameracompat.preferences.CameraPreference;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.fenvaro.lib.cameracompat.preferences.PreferenceLoader;
import com.filter.hdcamera.prok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheCameraIdIsSharedBetweenCameras() {
        CameraPreferences preferences = new CameraPreferences(context);
        // Camera 0 stores the camera id key as 1 and a picture ratio.
        preferences.setLocalId(context, 0);
        new CameraPreference(preferences, "pref_camera_id_key").setValue("1", true);
        new CameraPreference(preferences, "pref_camera_picture_ratio_key").setValue("4000x3000", true);

        // On camera 1 the id key still reads 1 but the ratio is not found; back on camera 0 the
        // ratio reads again.
        preferences.setLocalId(context, 1);
        assertEquals("1", new CameraPreference(preferences, "pref_camera_id_key").getValue());
        assertNull(new CameraPreference(preferences, "pref_camera_picture_ratio_key").getValue());
        preferences.setLocalId(context, 0);
        assertEquals("4000x3000", new CameraPreference(preferences, "pref_camera_picture_ratio_key").getValue());
    }

    @Test
    public void menuLoadsWithoutWhatTheCameraRemoves() {
        // filterPreferences is overridden to remove the ISO entry, so the loaded group shows what
        // a camera without ISO gets.
        PreferenceGroup menu = new PreferenceLoader(new CameraPreferences(context), context) {
            @Override
            public void filterPreferences(PreferenceGroup group, CameraCapabilities capabilities) {
                group.removePreference("pref_camera_iso_key");
            }
        }.load(R.xml.photo_menu_preferences, null);

        assertTrue(menu.findPreference("pref_camera_picture_ratio_key") instanceof IconListPreference);
        // The manual group holds 4 entries.
        assertEquals(4, ((PreferenceGroup) menu.findPreference("pref_camera_manual_key")).size());
        assertNull(menu.findPreference("pref_camera_iso_key"));
    }
}
