package com.fenvaro.video.mediadiscoverer.data.entity;

import androidx.room.Entity;

/**
 * A video moved into the app's private folder, a row of the `private` table. Its path is where
 * it goes back to; its private path is where the file is now.
 */
@Entity(tableName = "private")
public class PrivateVideoEntity extends VideoEntity {

    public PrivateVideoEntity() {
    }

    public PrivateVideoEntity(VideoEntity video) {
        super(video);
    }
}
