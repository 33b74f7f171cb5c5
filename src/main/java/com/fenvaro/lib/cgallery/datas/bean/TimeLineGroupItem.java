package com.fenvaro.lib.cgallery.datas.bean;

/**
 * The header of one day of the timeline, made from the first item filed under that day.
 */
public class TimeLineGroupItem extends GroupItem {

    public TimeLineGroupItem(MediaItem item) {
        super(-1L - item.getId());
    }
}
