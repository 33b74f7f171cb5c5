/*
 * Robolectric tests of the inflated PhotoMenu. Its callback, sent::put, records the latest value
 * sent for each preference key. setUp binds a preference group loaded from photo_menu_preferences,
 * with filterPreferences overridden to give the picture-ratio list fixed 4:3 and 16:9 entries.
 * Each test then clicks or touches menu views and reads back what the menu sent.
 */
package com.fenvaro.camera10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvaro.camera10.view.PhotoMenu;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.fenvaro.lib.cameracompat.preferences.PreferenceLoader;
import com.filter.hdcamera.prok.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    /**
     * HashMap.put overwrites, so after several clicks only the last value per key is checked.
     */
    private final Map<String, Object> sent = new HashMap<>();
    private Activity activity;
    private PhotoMenu menu;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = (PhotoMenu) LayoutInflater.from(activity).inflate(R.layout.view_photo_menu, null);
        menu.setCameraAndCallback(sent::put);
        // the menu as the camera loads it, with the ratios of a 4000x3000 and a 1920x1080 size
        PreferenceGroup group = new PreferenceLoader(new CameraPreferences(activity), activity) {
            @Override
            public void filterPreferences(PreferenceGroup group, CameraCapabilities capabilities) {
                IconListPreference ratio = (IconListPreference) group.findPreference("pref_camera_picture_ratio_key");
                // Entry values are AspectRatio ordinals as strings, while the labels carry the
                // matching picture sizes.
                CharSequence[] ordinals = {"" + AspectRatio.FourThree.ordinal(), "" + AspectRatio.SixteenNine.ordinal()};
                ratio.setEntries(ordinals);
                ratio.setEntryValues(ordinals);
                ratio.setLabels(new CharSequence[]{"4000x3000", "1920x1080"});
                ratio.setIconIds(new int[]{R.drawable.ic_aspect_ratio_43, R.drawable.ic_aspect_ratio_169});
                ratio.setValue("4000x3000", false);
            }
        }.load(R.xml.photo_menu_preferences, null);
        menu.bindPreferences(group, 0);
    }

    @Test
    public void sceneListSendsTheChosenScene() {
        // The scene buttons are the children of the first child of the horizontal list. The
        // asserts fix index 0 as AUTO, 1 as NIGHT and 4 as SUNSET.
        ViewGroup scenes = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.hlv_manual_sense_judge)).getChildAt(0);
        scenes.getChildAt(1).performClick();
        assertEquals(CameraCapabilities.SceneMode.NIGHT, sent.get("pref_camera_scene_mode_key"));
        scenes.getChildAt(4).performClick();
        assertEquals(CameraCapabilities.SceneMode.SUNSET, sent.get("pref_camera_scene_mode_key"));
        scenes.getChildAt(0).performClick();
        assertEquals(CameraCapabilities.SceneMode.AUTO, sent.get("pref_camera_scene_mode_key"));
    }

    @Test
    public void exposureTimesOfferedAreThoseWithinTheCameraRange() {
        // 1/1000 s to 1/30 s: six shutter speeds after the auto slot
        menu.setExposureRange(1000000L, 33333333L);
        // Opens the manual panel, then the time panel, so the exposure-time selector is the one in
        // use.
        menu.findViewById(R.id.iv_main_manual).performClick();
        menu.findViewById(R.id.iv_main_manual_time).performClick();
        // Measuring and laying out at 700x1200 gives the selector a real width, since touches pick
        // a slot by x position. Idling then runs any work posted by layout.
        menu.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 700, 1200);
        shadowOf(Looper.getMainLooper()).idle();
        View times = menu.findViewById(R.id.mdjv_manual_time_judge);
        // Touches are lifted at x=150, x=690 and x=50. The test expects the shortest time, the
        // longest time at the right edge, and the auto value -1 from the leftmost slot, in that
        // order.
        times.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 10, 0));
        assertEquals(1000000L, sent.get("pref_camera_exposure_time_key"));
        times.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 690, 10, 0));
        assertEquals(33333333L, sent.get("pref_camera_exposure_time_key"));
        times.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0));
        assertEquals(-1L, sent.get("pref_camera_exposure_time_key"));
    }
}
