/*
 * Builds two static lookup tables for camera2 controls, each keyed by a display position starting
 * at 0. Every entry is a four-element list: the camera2 mode constant, a drawable id, a second
 * drawable id, and a string id for the label. awbModes is filled by the first static block and
 * sceneModes is created and filled by the second. Java runs static blocks in source order when the
 * class loads, so both maps are complete before any outside code reads them.
 */
package com.fenvaro.camera10.utils;

import android.hardware.camera2.CameraCharacteristics;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShootingModeConfig {

    /**
     * Keys 0 to 5 hold, in order, auto, incandescent, fluorescent, daylight, twilight and cloudy
     * daylight; the keys come from the put calls, not from the variable numbering.
     */
    public static HashMap<Integer, ArrayList<Integer>> awbModes = new HashMap<>();
    /**
     * Assigned only in the second static block, so it stays null while the first block runs.
     */
    public static HashMap<Integer, ArrayList<Integer>> sceneModes;


    // 白平衡模式
    static {
        {
            // 自动
            ArrayList<Integer> params = new ArrayList<>();
            // Element order is the same in every list of both maps: index 0 the mode constant, 1
            // and 2 the drawables, 3 the label string.
            params.add(CameraCharacteristics.CONTROL_AWB_MODE_AUTO);
            params.add(R.drawable.wb_ic_auto);
            params.add(R.drawable.wb_ic_auto_on);
            params.add(R.string.manual_awb_auto);

            // 白炽灯
            ArrayList<Integer> params2 = new ArrayList<>();
            params2.add(CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT);
            params2.add(R.drawable.we_ic_incandescent);
            params2.add(R.drawable.we_ic_incandescent_on);
            params2.add(R.string.manual_awb_incandescent);

            // 荧光灯
            ArrayList<Integer> params3 = new ArrayList<>();
            params3.add(CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT);
            params3.add(R.drawable.we_ic_fluorescence);
            params3.add(R.drawable.we_ic_fluorescence_on);
            params3.add(R.string.manual_awb_fluorescent);

            // 日光
            ArrayList<Integer> params5 = new ArrayList<>();
            params5.add(CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT);
            params5.add(R.drawable.we_ic_daylight);
            params5.add(R.drawable.we_ic_daylight_on);
            params5.add(R.string.manual_awb_daylight);

            // 暮光
            ArrayList<Integer> params6 = new ArrayList<>();
            params6.add(CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT);
            params6.add(R.drawable.we_ic_twilight);
            params6.add(R.drawable.we_ic_twilight_on);
            params6.add(R.string.manual_awb_twilight);

            // 多云
            ArrayList<Integer> params4 = new ArrayList<>();
            params4.add(CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
            params4.add(R.drawable.we_ic_cloudy);
            params4.add(R.drawable.we_ic_cloudy_on);
            params4.add(R.string.manual_awb_cloudy_daylight);

            // 阴影
            ArrayList<Integer> params7 = new ArrayList<>();
            params7.add(CameraCharacteristics.CONTROL_AWB_MODE_SHADE);
            params7.add(R.drawable.we_ic_shade);
            params7.add(R.drawable.we_ic_shade_on);
            params7.add(R.string.manual_awb_shade);

            // The put order sets display position; for example key 3 is the daylight list held in
            // params5, and key 5 is the cloudy list held in params4.
            awbModes.put(0, params);
            awbModes.put(1, params2);
            awbModes.put(2, params3);
            awbModes.put(3, params5);
            awbModes.put(4, params6);
            awbModes.put(5, params4);
        }
    }

// 场景模式
    static {
        sceneModes = new HashMap<>();

        // 自动
        ArrayList<Integer> params = new ArrayList<>();
        // CONTROL_SCENE_MODE_DISABLED fills the automatic slot at key 0, meaning no scene mode is
        // applied.
        params.add(CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
        params.add(R.drawable.sce_ic_auto);
        params.add(R.drawable.sce_ic_auto_on);
        params.add(R.string.manual_sense_auto);

        // 夜景
        ArrayList<Integer> params2 = new ArrayList<>();
        params2.add(CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT);
        params2.add(R.drawable.sce_ic_night);
        params2.add(R.drawable.sce_ic_night_on);
        params2.add(R.string.manual_sense_night);

        // 运动
        ArrayList<Integer> params3 = new ArrayList<>();
        params3.add(CameraCharacteristics.CONTROL_SCENE_MODE_SPORTS);
        params3.add(R.drawable.sce_ic_sport);
        params3.add(R.drawable.sce_ic_sport_on);
        params3.add(R.string.manual_sense_sports);

        // 聚会
        ArrayList<Integer> params5 = new ArrayList<>();
        params5.add(CameraCharacteristics.CONTROL_SCENE_MODE_PARTY);
        params5.add(R.drawable.sce_ic_party);
        params5.add(R.drawable.sce_ic_party_on);
        params5.add(R.string.manual_sense_party);

        // 日落
        ArrayList<Integer> params4 = new ArrayList<>();
        params4.add(CameraCharacteristics.CONTROL_SCENE_MODE_SUNSET);
        params4.add(R.drawable.sce_ic_sunset);
        params4.add(R.drawable.sce_ic_sunset_on);
        params4.add(R.string.manual_sense_sunset);

        // HDR动态范围
        ArrayList<Integer> params6 = new ArrayList<>();
        params6.add(CameraCharacteristics.CONTROL_SCENE_MODE_HDR);
        params6.add(R.drawable.sce_ic_hdr);
        params6.add(R.drawable.sce_ic_hdr_on);
        params6.add(R.string.manual_sense_hdr);

        // Keys 0 to 5 map to disabled, night, sports, party, sunset and HDR; as in the white
        // balance table, key 3 uses params5 and key 4 uses params4.
        sceneModes.put(0, params);
        sceneModes.put(1, params2);
        sceneModes.put(2, params3);
        sceneModes.put(3, params5);
        sceneModes.put(4, params4);
        sceneModes.put(5, params6);

    }
}
