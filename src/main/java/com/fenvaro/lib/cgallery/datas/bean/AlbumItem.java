package com.fenvaro.lib.cgallery.datas.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An album: the media of one MediaStore bucket (folder), with its counts and cover.
 */
public class AlbumItem extends BaseItem implements Parcelable, Cloneable {
    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    private int bucketId;
    private String bucketName;
    private String path;
    private int imageCount;
    private int videoCount;
    private MediaItem cover;

    /**
     * The album of the item's bucket, with the item as cover.
     */
    public AlbumItem(MediaItem item) {
        bucketId = item.getBucketId();
        bucketName = item.getBucketName();
        path = item.getBucketPath();
        cover = item;
    }

    protected AlbumItem(Parcel in) {
        bucketId = in.readInt();
        bucketName = in.readString();
        path = in.readString();
        imageCount = in.readInt();
        videoCount = in.readInt();
        setDateAdded(in.readLong());
        setDateModified(in.readLong());
        cover = in.readParcelable(MediaItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(path);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeLong(getDateAdded());
        dest.writeLong(getDateModified());
        dest.writeParcelable(cover, flags);
    }

    /**
     * A copy of the album as it is now: AlbumManager changes its own albums in place.
     */
    @Override
    public AlbumItem clone() {
        try {
            return (AlbumItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equal when the album lists would show the same: bucket, name, counts and cover.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlbumItem)) {
            return false;
        }
        AlbumItem album = (AlbumItem) o;
        return bucketId == album.bucketId && imageCount == album.imageCount && videoCount == album.videoCount
                && Objects.equals(bucketName, album.bucketName) && Objects.equals(cover, album.cover);
    }

    @Override
    public int hashCode() {
        return bucketId;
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
     * The album's folder.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaItem getCoverItem() {
        return cover;
    }

    public void setCover(MediaItem cover) {
        this.cover = cover;
    }

    public void increaseImageCount() {
        imageCount++;
    }

    public void decreaseImageCount() {
        imageCount--;
    }

    public void increaseVideoCount() {
        videoCount++;
    }

    public void decreaseVideoCount() {
        videoCount--;
    }

    /**
     * Photos, videos and both: the counts that an album list shows for media types 1, 2 and 0.
     */
    public int getPrimaryCount() {
        return imageCount;
    }

    public int getSecondaryCount() {
        return videoCount;
    }

    public int getCount() {
        return imageCount + videoCount;
    }
}
