package com.fenvaro.lib.cgallery.datas.bean;

import app.util.TimeFormatUtils;

/**
 * Anything the gallery lists: media items, albums and the timeline's day headers. Items compare by
 * the time they were taken; the gallery keeps its lists in descending order of compareTo.
 */
public abstract class BaseItem implements Comparable<BaseItem> {
    private long dateTaken;
    private long dateAdded;
    private long dateModified;

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * The day the item was taken, as the timeline groups and heads it ("LLLL dd, yyyy").
     */
    public String getDay() {
        return TimeFormatUtils.formatDate(dateTaken);
    }

    public String getYear() {
        return TimeFormatUtils.formatYear(dateTaken);
    }

    @Override
    public int compareTo(BaseItem o) {
        return Long.compare(dateTaken, o.dateTaken);
    }
}
