/*
 * Holds one MediaStore row and the gallery's own flags, and moves them between three forms. A
 * subclass constructs the item with its id and then calls readCursor; the constructor and
 * writeToParcel copy a Parcel in one fixed field order; toContentValues builds the columns that
 * applyTo writes back. Subclasses give the table through getContentUri, and getUri appends the
 * current id to it. The per-instance flags drive applyTo: after markUpdated it updates the row
 * once, otherwise it deletes the row and sets deleted, which markInserted clears. equals, hashCode
 * and compareTo all use the id and MediaStore fields, never the gallery's flags.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;

/**
 * A photo or video: its MediaStore row, as the gallery's database keeps it (tables ImageItem and
 * VideoItem), plus the flags the gallery adds: favorite, private (moved to privatePath) and
 * recycled (moved to recyclePath at recycleTime).
 */
public abstract class MediaItem extends TimeLineItem implements Parcelable, Cloneable {
    /**
     * Used by getUri, hashCode, equals and compareTo. Changing it with setId while the item is
     * held in a hash set or map leaves it under its old hash.
     */
    private int id;
    /**
     * The id the item was made with. setId changes id only, clearId goes back to this one.
     */
    private int originalId;
    private String title;
    private String displayName;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    /**
     * May be null; getBucketPath checks for that, while removeFile needs it set.
     */
    private String path;
    private int bucketId;
    private String bucketName;
    private double latitude;
    private double longitude;
    private boolean favorite;
    private boolean isPrivate;
    /**
     * Returned by getThumbnailPath while the item is private and not recycled.
     */
    private String privatePath;
    private boolean recycled;
    private long recycleTime;
    /**
     * Returned by getThumbnailPath while recycled, and deleted by purge.
     */
    private String recyclePath;
    private String originalPath;
    // state of this instance only, neither stored nor parcelled
    private boolean synced;
    private boolean selected;
    /**
     * Set by markUpdated and consumed by the next applyTo, which then updates instead of deleting.
     */
    private boolean updatePending;
    /**
     * Set when applyTo deletes the row; only markInserted clears it.
     */
    private boolean deleted;

    /**
     * Both ids start equal, so clearId can undo any later setId.
     */
    protected MediaItem(int id) {
        this.id = id;
        this.originalId = id;
    }

    /**
     * Reads must follow writeToParcel's order exactly; one field out of order shifts every value
     * after it.
     */
    protected MediaItem(Parcel in) {
        id = in.readInt();
        originalId = in.readInt();
        setDateTaken(in.readLong());
        setDateAdded(in.readLong());
        setDateModified(in.readLong());
        title = in.readString();
        displayName = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        path = in.readString();
        bucketId = in.readInt();
        bucketName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Booleans travel as ints: favorite written as 1 reads back as 1 != 0, which is true.
        favorite = in.readInt() != 0;
        isPrivate = in.readInt() != 0;
        privatePath = in.readString();
        recycled = in.readInt() != 0;
        recycleTime = in.readLong();
        recyclePath = in.readString();
        originalPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four instance-only flags are not written, so an unparcelled item starts with all of
        // them false.
        dest.writeInt(id);
        dest.writeInt(originalId);
        dest.writeLong(getDateTaken());
        dest.writeLong(getDateAdded());
        dest.writeLong(getDateModified());
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeString(privatePath);
        dest.writeInt(recycled ? 1 : 0);
        dest.writeLong(recycleTime);
        dest.writeString(recyclePath);
        dest.writeString(originalPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the MediaStore columns that the subclass's PROJECTION names.
     */
    protected void readCursor(Cursor cursor) {
        // Throws IllegalArgumentException for any missing column; latitude and longitude are
        // looked up by their literal names.
        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
        displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
        height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID));
        bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        setDateTaken(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN)));
        setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)));
        setDateModified(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));
    }

    /**
     * The MediaStore columns of this item, _ID and BUCKET_ID included.
     */
    public ContentValues toContentValues() {
        // Only these columns are written: orientation comes from ImageItem, and latitude,
        // longitude and the gallery's flags are left out.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns._ID, id);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, getDateTaken());
        values.put(MediaStore.MediaColumns.DATE_ADDED, getDateAdded());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, getDateModified());
        return values;
    }

    /**
     * The MediaStore table of this kind of item.
     */
    public abstract Uri getContentUri();

    /**
     * The item's own MediaStore row.
     */
    public Uri getUri() {
        // Uses the current id, so after setId the Uri names the new row, and after clearId the
        // original one.
        return ContentUris.withAppendedId(getContentUri(), id);
    }

    /**
     * Clears only deleted; a pending update is left as it is.
     */
    public void markInserted() {
        deleted = false;
    }

    public void markUpdated() {
        updatePending = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Writes the item to its MediaStore row after markUpdated; otherwise deletes the row.
     */
    public void applyTo(ContentResolver resolver) {
        // The flag is reset before the update, so one markUpdated gives one update; a second
        // applyTo with no new markUpdated deletes the row.
        if (updatePending) {
            updatePending = false;
            resolver.update(getUri(), toContentValues(), null, null);
        } else {
            // Reached whenever no update is pending, including on the first call on a fresh item.
            resolver.delete(getUri(), null, null);
            deleted = true;
        }
    }

    public void removeFile() {
        // The result of File.delete is not read, and a null path makes the File constructor throw
        // NullPointerException.
        new File(path).delete();
    }

    /**
     * Deletes the copy in the recycle bin.
     */
    public void purge() {
        // Does nothing for an item never given a recycle path.
        if (recyclePath != null) {
            new File(recyclePath).delete();
        }
    }

    /**
     * Glide's key for the picture: it changes when the file does.
     */
    public Key getSignature() {
        // Glide's key changes whenever the mime type or the modification time does; the
        // orientation part is fixed at 0.
        return new MediaStoreSignature(mimeType, getDateModified(), 0);
    }

    /**
     * No thumbnail file is kept for an item: a grid loads it from getPath(), which Glide scales,
     * or from its private or recycle-bin path where the file was moved.
     */
    public boolean hasMiniThumbnailPath() {
        return false;
    }

    public String getMiniThumbnailPath() {
        return null;
    }

    public boolean hasThumbnailPath() {
        return getThumbnailPath() != null;
    }

    public String getThumbnailPath() {
        // Recycled wins over private: an item that is both gives recyclePath, one that is neither
        // gives null, so hasThumbnailPath is false.
        return recycled ? recyclePath : isPrivate ? privatePath : null;
    }

    @Override
    public MediaItem clone() {
        try {
            // Object.clone copies the fields shallowly; every field here is a primitive or a
            // String, and the instance-only flags are copied with the rest.
            return (MediaItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taken time first, then id, as MediaStore is queried (DATE_TAKEN DESC, _ID DESC).
     */
    @Override
    public int compareTo(BaseItem o) {
        // Ties on the taken time are broken by id when both are media items. For example, equal
        // times with ids 5 and 9 give -1. Against a non-media item with the same time, the result
        // stays 0.
        int result = super.compareTo(o);
        if (result == 0 && o instanceof MediaItem) {
            result = Integer.compare(id, ((MediaItem) o).id);
        }
        return result;
    }

    /**
     * Equal when the MediaStore side of the row is: the gallery's own flags (favorite, private,
     * recycled) don't count, so a sync against MediaStore keeps them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes keeps an ImageItem from ever equalling an item of another subclass
        // with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MediaItem item = (MediaItem) o;
        // Title, display name, mime type, size in pixels and location are not compared, so an item
        // changed only in those fields still counts as equal.
        return id == item.id && size == item.size && bucketId == item.bucketId
                && getDateTaken() == item.getDateTaken() && getDateModified() == item.getDateModified()
                && TextUtils.equals(path, item.path);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because items that are equal share an id.
        return id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOriginalId() {
        return originalId;
    }

    public void clearId() {
        id = originalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The folder that holds the file.
     */
    public String getBucketPath() {
        // For "/sdcard/DCIM/a.jpg" this gives "/sdcard/DCIM"; a path with no separator gives null.
        return path == null ? null : new File(path).getParent();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public long getRecycleTime() {
        return recycleTime;
    }

    public void setRecycleTime(long recycleTime) {
        this.recycleTime = recycleTime;
    }

    public String getRecyclePath() {
        return recyclePath;
    }

    public void setRecyclePath(String recyclePath) {
        this.recyclePath = recyclePath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
