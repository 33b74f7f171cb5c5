package com.fenvaro.lib.cgallery.datas.bean;

/**
 * A header row between media items. Its id is negative, so it never equals a media id.
 */
public abstract class GroupItem extends TimeLineItem {
    private final long itemId;

    protected GroupItem(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }
}
