/*
 * Represents one video as a MediaStore row, a Parcelable and a row of the gallery table. Each
 * conversion lets MediaItem handle the shared fields first and then adds only duration and
 * resolution. Cursor reading, parcelling and ContentValues all follow that order.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

/**
 * A video: a row of MediaStore's video and of the gallery's table VideoItem.
 */
public class VideoItem extends MediaItem {
    /**
     * The MediaStore columns that fromCursor reads.
     */
    public static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "latitude", "longitude",
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.RESOLUTION};

    /**
     * Android uses this to rebuild items sent through an Intent or Bundle; it routes to the Parcel
     * constructor below.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    private long duration;
    private String resolution;

    public VideoItem(int id) {
        super(id);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: superclass fields, then the
     * long duration, then resolution. Changing one side without the other shifts every later
     * field.
     */
    protected VideoItem(Parcel in) {
        super(in);
        duration = in.readLong();
        resolution = in.readString();
    }

    /**
     * The item of the cursor's current row, which holds the PROJECTION columns.
     */
    public static VideoItem fromCursor(Cursor cursor) {
        // The id is read first because the constructor needs it. getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column, so the cursor must have been queried with
        // PROJECTION or a superset of it.
        VideoItem item = new VideoItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
        item.readCursor(cursor);
        item.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
        item.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RESOLUTION));
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, matching the read order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
        dest.writeString(resolution);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        // Keys are the MediaStore column names, which are also the duration and resolution columns
        // of the VideoItem table created in AppMediaDatabase_Impl.
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.RESOLUTION, resolution);
        return values;
    }

    @Override
    public Uri getContentUri() {
        // Every video resolves against the external video collection.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
