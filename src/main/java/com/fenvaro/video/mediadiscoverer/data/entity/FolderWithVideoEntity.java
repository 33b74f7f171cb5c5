/*
 * Room fills this pairing from a folder query. It reads the folder's columns in place and puts the
 * rows of the video table whose folder_id equals the folder's into the list.
 */
package com.fenvaro.video.mediadiscoverer.data.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder with the videos whose folder_id is its id.
 */
public class FolderWithVideoEntity {
    @Embedded
    private FolderEntity folder;
    /**
     * The list starts empty, so an instance built by hand never hands out a null list.
     */
    @Relation(parentColumn = "folder_id", entityColumn = "folder_id")
    private List<VideoEntity> videos = new ArrayList<>();

    public FolderEntity getFolder() {
        return folder;
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoEntity> videos) {
        this.videos = videos;
    }
}
