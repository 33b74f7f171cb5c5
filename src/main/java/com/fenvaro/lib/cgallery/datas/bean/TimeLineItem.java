package com.fenvaro.lib.cgallery.datas.bean;

/**
 * A row of the timeline: a media item or the header of its day.
 */
public abstract class TimeLineItem extends BaseItem {
}
