/*
 * Robolectric tests of the settings screen. Each test seeds PreferenceStore values first, then
 * opens a fresh SettingActivity and checks which preferences the SettingsFragment shows and what
 * clicking them stores, toasts, requests or starts. The @After method clears the static gift list
 * so it does not leak into later tests.
 */
package com.fenvaro.camera10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import com.fenvaro.camera10.activity.SettingActivity;
import com.fenvaro.camera10.activity.SettingsFragment;
import com.fenvaro.camera10.utils.PreferenceStore;
import com.filter.hdcamera.prok.R;

import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new activity, so values stored before the call decide which preferences
     * the fragment shows. Idling lets the fragment transaction finish before it is looked up.
     */
    private SettingsFragment open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void listsTheSizesTheCameraStoredPerCamera() {
        // Sizes are stored per camera as one comma-separated string, here for the back camera
        // only.
        PreferenceStore.putString(app, "pictureBackSizeValue", "4000x3000,1920x1080");
        PreferenceStore.putString(app, "videoBackSizesValue", "1920x1080");
        SettingsFragment settings = open();

        ListPreference picture = settings.findPreference("pref_photo_size_back");
        assertArrayEquals(new CharSequence[]{"4000x3000", "1920x1080"}, picture.getEntryValues());
        // Each entry label is the size, two spaces, and its ratio in parentheses. For example,
        // 1920x1080 is shown as "1920x1080  (16:9)".
        assertEquals("1920x1080  (16:9)", picture.getEntries()[1]);
        picture.setValue("1920x1080");
        // Choosing an entry writes the value to PreferenceStore under the same key.
        assertEquals("1920x1080", PreferenceStore.getString(app, "pref_photo_size_back", null));
        // nothing stored for the front camera: its sizes and the mirror switch go
        assertNull(settings.findPreference("category_camera_front"));
        assertNull(settings.findPreference("pref_mirror"));
    }

    @Test
    public void mirrorIsStoredWhereTheCameraReadsIt() {
        // Storing a front-camera size makes the mirror switch appear, and it shows checked when
        // nothing is stored.
        PreferenceStore.putString(app, "pictureFrontSizeValue", "1280x720");
        SwitchPreference mirror = open().findPreference("pref_mirror");
        assertTrue(mirror.isChecked());
        mirror.performClick();
        // The read defaults to true, so false proves the click wrote the new value.
        assertFalse(PreferenceStore.getBoolean(app, "pref_mirror", true));
    }

    @Test
    public void noSaveFolderToChooseUnderScopedStorage() {
        // SDK 35: photos go to DCIM/Camera through MediaStore, so the folder entry is taken away
        assertTrue(com.fenvaro.lib.cameracompat.CameraStorage.isScopedStorage);
        assertNull(open().findPreference("pref_picture_save"));
    }

    @Test
    public void locationSwitchNeedsFineLocationAndAsksForIt() {
        // approximate location alone is not enough for the camera's location tracker
        PreferenceStore.putBoolean(app, "pref_camera_location_key", true);
        // The stored flag is true, but with only coarse location granted the switch is expected to
        // show unchecked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsFragment settings = open();
        SwitchPreference location = settings.findPreference("pref_camera_location_key");
        assertFalse(location.isChecked());

        location.performClick();
        // The click asks for coarse and fine location together, in that order.
        String[] asked = shadowOf(settings.getActivity()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // The test delivers the grant itself, with request code 1, and expects both the switch and
        // the stored flag to turn on.
        settings.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(location.isChecked());
        assertTrue(PreferenceStore.getBoolean(app, "pref_camera_location_key", false));
    }

    @Test
    public void removeAdsStaysUnpaid() {
        SettingsFragment settings = open();
        settings.findPreference("pref_no_ad").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Billing is unavailable in the test, so the click is expected to show a toast with
        // billing_unavailable and leave the entry in place.
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertNotNull(settings.findPreference("pref_no_ad"));
    }

    @After
    public void noGifts() {
        // PromotionUtils keeps the gifts statically, so each test ends with none.
        PromotionUtils.setGifts(null);
    }

    @Test
    public void giftsPrivacyAndRateOpenTheirScreens() {
        // no gifts: no entry for them
        assertNull(open().findPreference("pref_PreferenceRecommend_key"));

        PromotionUtils.setGifts(new ArrayList<>(Collections.singletonList(new GiftEntity("Editor", "com.example.editor"))));
        SettingsFragment settings = open();
        settings.findPreference("pref_PreferenceRecommend_key").performClick();
        // getNextStartedActivity returns started intents one at a time, so each click's intent is
        // checked right after that click.
        assertEquals(GiftActivity.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference("pref_privacy_policy").performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(settings.getActivity()).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference("pref_score").performClick();
        Intent rate = shadowOf(settings.getActivity()).getNextStartedActivity();
        // Rating opens a market details URI for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }
}
