/*
 * A photo: MediaItem plus orientation, carried through all three of the base class's forms
 * (cursor, Parcel and ContentValues). getContentUri points at MediaStore's external images table,
 * from which getUri builds each row's Uri. Every path handles the base fields first and
 * orientation last, so Parcel reads stay in the same order as writes.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

/**
 * A photo: a row of MediaStore's images and of the gallery's table ImageItem.
 */
public class ImageItem extends MediaItem {
    /**
     * The MediaStore columns that fromCursor reads.
     */
    public static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "latitude", "longitude",
            MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.ORIENTATION};

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    private int orientation;

    public ImageItem(int id) {
        super(id);
    }

    /**
     * super(in) consumes every MediaItem field first; orientation is read last because
     * writeToParcel writes it after them.
     */
    protected ImageItem(Parcel in) {
        super(in);
        orientation = in.readInt();
    }

    /**
     * The item of the cursor's current row, which holds the PROJECTION columns.
     */
    public static ImageItem fromCursor(Cursor cursor) {
        // The id is read first because the constructor needs it. getColumnIndexOrThrow throws
        // IllegalArgumentException when a column is absent, so the cursor must come from a query
        // that uses PROJECTION.
        ImageItem item = new ImageItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
        item.readCursor(cursor);
        // readCursor fills every base field except orientation, which this subclass reads itself.
        item.orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION));
        return item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
    }

    @Override
    public ContentValues toContentValues() {
        // Orientation is added to the base class's columns, so an update through applyTo writes it
        // to the images row too.
        ContentValues values = super.toContentValues();
        values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        return values;
    }

    @Override
    public Uri getContentUri() {
        // Shared by every ImageItem. getUri appends the id, so id 42 gives this table's Uri
        // followed by "/42".
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
