package com.fenvaro.video.mediadiscoverer.data.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A directory that holds videos, a row of the `folder` table. The folder list calls the name
 * its title, the path its path and the cover its thumbnail.
 */
@Entity(tableName = "folder")
public class FolderEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "folder_id")
    private long folderId;
    @ColumnInfo(name = "date_modified")
    private long dateModified;
    @ColumnInfo(name = "video_count")
    private int videoCount;
    @ColumnInfo(name = "folder_name")
    private String folderName;
    @ColumnInfo(name = "folder_path")
    private String folderPath;
    @ColumnInfo(name = "folder_cover")
    private String folderCover;

    public FolderEntity(long dateModified, String folderName, String folderPath) {
        this.dateModified = dateModified;
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getTitle() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getPath() {
        return folderPath;
    }

    public String getFolderCover() {
        return folderCover;
    }

    public String getThumbnail() {
        return folderCover;
    }

    public void setFolderCover(String folderCover) {
        this.folderCover = folderCover;
    }
}
