package com.fenvaro.video.mediadiscoverer.data.entity;

import androidx.room.Entity;

/**
 * A video in the recycle bin, a row of the `recycle_bin` table. Its path is where it is restored
 * to; its recycle bin path is where the file is now.
 */
@Entity(tableName = "recycle_bin")
public class RecycleBinEntity extends VideoEntity {

    public RecycleBinEntity() {
    }

    public RecycleBinEntity(VideoEntity video) {
        super(video);
    }
}
