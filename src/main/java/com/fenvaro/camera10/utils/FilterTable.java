/*
 * Builds a static table of 35 filter entries keyed 0 to 34, in a static initializer that runs once
 * when the class is first used. Each entry is a three-element list: a string resource for the
 * name, a drawable resource for the thumbnail and a plain integer code. The list adapters look
 * entries up by grid or list position. This works because the keys run without gaps from 0, so a
 * count of 35 maps every position to an entry.
 */
package com.fenvaro.camera10.utils;

import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterTable {
    /**
     * Public, static and mutable. Every adapter given this map shares the same instance, so a
     * change made through one is seen by all. Lookups go by key, so HashMap iteration order plays
     * no part.
     */
    public static HashMap<Integer, ArrayList<Integer>> filterTable = new HashMap<>();

    static {
        // Element order is the same in every entry: index 0 is the name string, index 1 the
        // thumbnail drawable and index 2 the integer code. Code that reads by index relies on this
        // order.
        ArrayList<Integer> filter_original = new ArrayList<>();
        filter_original.add(R.string.filter_original);
        filter_original.add(R.drawable.filter_img25_original);
        // This entry's code is 0 and the next entry uses 2, so the codes do not form a run without
        // gaps.
        filter_original.add(0);

        ArrayList<Integer> filter_beauty = new ArrayList<>();
        filter_beauty.add(R.string.filter_beauty);
        filter_beauty.add(R.drawable.filter_img26_beauty);
        filter_beauty.add(2);

        ArrayList<Integer> filter_sketch = new ArrayList<>();
        filter_sketch.add(R.string.filter_sketch);
        filter_sketch.add(R.drawable.filter_img27_sketch);
        filter_sketch.add(3);

        // This group's codes start at 257 and rise, but they do not follow key order everywhere;
        // see the latte and litho entries.
        ArrayList<Integer> filter_vintage = new ArrayList<>();
        filter_vintage.add(R.string.filter_vintage);
        filter_vintage.add(R.drawable.filter_img28_vintage);
        filter_vintage.add(257);

        ArrayList<Integer> filter_instant = new ArrayList<>();
        filter_instant.add(R.string.filter_instant);
        filter_instant.add(R.drawable.filter_img29_instant);
        filter_instant.add(258);

        ArrayList<Integer> filter_bleach = new ArrayList<>();
        filter_bleach.add(R.string.filter_bleach);
        filter_bleach.add(R.drawable.filter_img30_bleach);
        filter_bleach.add(259);

        ArrayList<Integer> filter_blue = new ArrayList<>();
        filter_blue.add(R.string.filter_blue);
        filter_blue.add(R.drawable.filter_img31_blue);
        filter_blue.add(260);

        ArrayList<Integer> filter_b_w = new ArrayList<>();
        filter_b_w.add(R.string.filter_b_w);
        filter_b_w.add(R.drawable.filter_img32_b_w);
        filter_b_w.add(261);

        ArrayList<Integer> filter_punch = new ArrayList<>();
        filter_punch.add(R.string.filter_punch);
        filter_punch.add(R.drawable.filter_img33_punch);
        filter_punch.add(262);

        ArrayList<Integer> filter_xprocess = new ArrayList<>();
        filter_xprocess.add(R.string.filter_xprocess);
        filter_xprocess.add(R.drawable.filter_img34_xprocess);
        filter_xprocess.add(263);

        // Latte carries 265 and litho below carries 264, yet latte gets key 10 and litho key 11. A
        // code therefore cannot be found by adding an offset to a key.
        ArrayList<Integer> filter_latte = new ArrayList<>();
        filter_latte.add(R.string.filter_latte);
        filter_latte.add(R.drawable.filter_img35_latte);
        filter_latte.add(265);

        ArrayList<Integer> filter_litho = new ArrayList<>();
        filter_litho.add(R.string.filter_litho);
        filter_litho.add(R.drawable.filter_img36_litho);
        filter_litho.add(264);

        // The second group's codes start at 65537 and rise by one from yellow0 to yellow11,
        // reaching 65548.
        ArrayList<Integer> filter_yellow0 = new ArrayList<>();
        filter_yellow0.add(R.string.filter_yellow0);
        filter_yellow0.add(R.drawable.filter_img2_yellow);
        filter_yellow0.add(65537);

        ArrayList<Integer> filter_yellow1 = new ArrayList<>();
        filter_yellow1.add(R.string.filter_yellow1);
        filter_yellow1.add(R.drawable.filter_img3_yellow);
        filter_yellow1.add(65538);


        ArrayList<Integer> filter_yellow2 = new ArrayList<>();
        filter_yellow2.add(R.string.filter_yellow2);
        filter_yellow2.add(R.drawable.filter_img4_yellow);
        filter_yellow2.add(65539);

        ArrayList<Integer> filter_yellow3 = new ArrayList<>();
        filter_yellow3.add(R.string.filter_yellow3);
        filter_yellow3.add(R.drawable.filter_img5_yellow);
        filter_yellow3.add(65540);

        ArrayList<Integer> filter_yellow4 = new ArrayList<>();
        filter_yellow4.add(R.string.filter_yellow4);
        filter_yellow4.add(R.drawable.filter_img6_yellow);
        filter_yellow4.add(65541);

        ArrayList<Integer> filter_yellow5 = new ArrayList<>();
        filter_yellow5.add(R.string.filter_yellow5);
        filter_yellow5.add(R.drawable.filter_img7_yellow);
        filter_yellow5.add(65542);

        ArrayList<Integer> filter_yellow6 = new ArrayList<>();
        filter_yellow6.add(R.string.filter_yellow6);
        filter_yellow6.add(R.drawable.filter_img8_yellow);
        filter_yellow6.add(65543);

        ArrayList<Integer> filter_yellow7 = new ArrayList<>();
        filter_yellow7.add(R.string.filter_yellow7);
        filter_yellow7.add(R.drawable.filter_img9_yellow);
        filter_yellow7.add(65544);

        ArrayList<Integer> filter_yellow8 = new ArrayList<>();
        filter_yellow8.add(R.string.filter_yellow8);
        filter_yellow8.add(R.drawable.filter_img10_yellow);
        filter_yellow8.add(65545);

        ArrayList<Integer> filter_yellow9 = new ArrayList<>();
        filter_yellow9.add(R.string.filter_yellow9);
        filter_yellow9.add(R.drawable.filter_img11_yellow);
        filter_yellow9.add(65546);

        ArrayList<Integer> filter_yellow10 = new ArrayList<>();
        filter_yellow10.add(R.string.filter_yellow10);
        filter_yellow10.add(R.drawable.filter_img12_yellow);
        filter_yellow10.add(65547);

        ArrayList<Integer> filter_yellow11 = new ArrayList<>();
        filter_yellow11.add(R.string.filter_yellow11);
        filter_yellow11.add(R.drawable.filter_img13_yellow);
        filter_yellow11.add(65548);

        // The run jumps here: yellow12 to yellow17 take 65554 to 65559, while yellow18 to yellow22
        // below take 65549 to 65553. Code order differs from key order in this group as well.
        ArrayList<Integer> filter_yellow12 = new ArrayList<>();
        filter_yellow12.add(R.string.filter_yellow12);
        filter_yellow12.add(R.drawable.filter_img14_yellow);
        filter_yellow12.add(65554);

        ArrayList<Integer> filter_yellow13 = new ArrayList<>();
        filter_yellow13.add(R.string.filter_yellow13);
        filter_yellow13.add(R.drawable.filter_img15_yellow);
        filter_yellow13.add(65555);

        ArrayList<Integer> filter_yellow14 = new ArrayList<>();
        filter_yellow14.add(R.string.filter_yellow14);
        filter_yellow14.add(R.drawable.filter_img16_yellow);
        filter_yellow14.add(65556);

        ArrayList<Integer> filter_yellow15 = new ArrayList<>();
        filter_yellow15.add(R.string.filter_yellow15);
        filter_yellow15.add(R.drawable.filter_img17_yellow);
        filter_yellow15.add(65557);

        ArrayList<Integer> filter_yellow16 = new ArrayList<>();
        filter_yellow16.add(R.string.filter_yellow16);
        filter_yellow16.add(R.drawable.filter_img18_yellow);
        filter_yellow16.add(65558);

        ArrayList<Integer> filter_yellow17 = new ArrayList<>();
        filter_yellow17.add(R.string.filter_yellow17);
        filter_yellow17.add(R.drawable.filter_img19_yellow);
        filter_yellow17.add(65559);

        // Picks up the 65549 run skipped above. Together the group covers 65537 to 65559 with no
        // gaps or repeats.
        ArrayList<Integer> filter_yellow18 = new ArrayList<>();
        filter_yellow18.add(R.string.filter_yellow18);
        filter_yellow18.add(R.drawable.filter_img20_yellow);
        filter_yellow18.add(65549);

        ArrayList<Integer> filter_yellow19 = new ArrayList<>();
        filter_yellow19.add(R.string.filter_yellow19);
        filter_yellow19.add(R.drawable.filter_img21_yellow);
        filter_yellow19.add(65550);

        ArrayList<Integer> filter_yellow20 = new ArrayList<>();
        filter_yellow20.add(R.string.filter_yellow20);
        filter_yellow20.add(R.drawable.filter_img22_yellow);
        filter_yellow20.add(65551);

        ArrayList<Integer> filter_yellow21 = new ArrayList<>();
        filter_yellow21.add(R.string.filter_yellow21);
        filter_yellow21.add(R.drawable.filter_img23_yellow);
        filter_yellow21.add(65552);

        ArrayList<Integer> filter_yellow22 = new ArrayList<>();
        filter_yellow22.add(R.string.filter_yellow22);
        filter_yellow22.add(R.drawable.filter_img24_yellow);
        filter_yellow22.add(65553);

        // Keys are the positions the adapters use, and the put order matches position order. A
        // repeated key would replace the earlier entry and shrink the count.
        filterTable.put(0, filter_original);
        filterTable.put(1, filter_beauty);
        filterTable.put(2, filter_sketch);
        filterTable.put(3, filter_vintage);
        filterTable.put(4, filter_instant);
        filterTable.put(5, filter_bleach);
        filterTable.put(6, filter_blue);
        filterTable.put(7, filter_b_w);
        filterTable.put(8, filter_punch);
        filterTable.put(9, filter_xprocess);
        filterTable.put(10, filter_latte);
        filterTable.put(11, filter_litho);


        // The second group continues at 12, right after litho at 11, so the keys stay gap-free
        // through 34. Its thumbnails are filter_img2 to filter_img24 and its names filter_yellow0
        // to filter_yellow22.
        filterTable.put(12, filter_yellow0);
        filterTable.put(13, filter_yellow1);
        filterTable.put(14, filter_yellow2);
        filterTable.put(15, filter_yellow3);
        filterTable.put(16, filter_yellow4);
        filterTable.put(17, filter_yellow5);
        filterTable.put(18, filter_yellow6);
        filterTable.put(19, filter_yellow7);
        filterTable.put(20, filter_yellow8);
        filterTable.put(21, filter_yellow9);
        filterTable.put(22, filter_yellow10);
        filterTable.put(23, filter_yellow11);
        filterTable.put(24, filter_yellow12);
        filterTable.put(25, filter_yellow13);
        filterTable.put(26, filter_yellow14);
        filterTable.put(27, filter_yellow15);
        filterTable.put(28, filter_yellow16);
        filterTable.put(29, filter_yellow17);
        filterTable.put(30, filter_yellow18);
        filterTable.put(31, filter_yellow19);
        filterTable.put(32, filter_yellow20);
        filterTable.put(33, filter_yellow21);
        filterTable.put(34, filter_yellow22);
    }
}
