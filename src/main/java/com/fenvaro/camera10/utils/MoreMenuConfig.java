/*
 * Holds static lookup tables for a five-position menu, filled once by the static initializer when
 * the class loads. menuItems maps positions 0 to 4 to lists whose first element is a string
 * resource id and whose other elements are drawable resource ids. itemStates keeps one boolean per
 * position, all false at start.
 */
package com.fenvaro.camera10.utils;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreMenuConfig {

    public static boolean[] itemStates = new boolean[]{false, false, false, false, false};
    public static boolean[] defaultStates = new boolean[]{true, false, false, false};

    public static HashMap<Integer, ArrayList<Integer>> menuItems = new HashMap<>();
    static {

        // 定时
        ArrayList<Integer> timer = new ArrayList<>();
        // The timer list holds four drawables after its label, so its size is 5 while each of the
        // other lists has size 3; readers of these lists cannot assume one fixed length.
        timer.add(R.string.more_ic_time);
        timer.add(R.drawable.more_ic_time);
        timer.add(R.drawable.more_ic_time_3);
        timer.add(R.drawable.more_ic_time_6);
        timer.add(R.drawable.more_ic_time_9);

        // 网格
        ArrayList<Integer> grid = new ArrayList<>();
        grid.add(R.string.more_ic_grid);
        grid.add(R.drawable.more_ic_grid);
        grid.add(R.drawable.more_ic_grid_on);

        // 拍照声
        ArrayList<Integer> sound = new ArrayList<>();
        sound.add(R.string.more_ic_sound_close);
        sound.add(R.drawable.more_ic_sound_close);
        sound.add(R.drawable.more_ic_sound);

        // 触屏
        ArrayList<Integer> take = new ArrayList<>();
        take.add(R.string.more_ic_touch);
        take.add(R.drawable.more_ic_touch_close);
        take.add(R.drawable.more_ic_touch);

        // 设置
        ArrayList<Integer> texts = new ArrayList<>();
        texts.add(R.string.more_ic_setting);
        texts.add(R.drawable.more_ic_setting);
        texts.add(R.drawable.more_ic_setting_on);

        // The integer key is the menu position, so key 3 is the touch list and key 4 the settings
        // list, in the order of these put calls.
        menuItems.put(0, timer);
        menuItems.put(1, grid);
        menuItems.put(2, sound);
        menuItems.put(3, take);
        menuItems.put(4, texts);
    }
}
