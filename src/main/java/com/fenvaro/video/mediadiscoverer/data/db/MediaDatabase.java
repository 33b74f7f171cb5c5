package com.fenvaro.video.mediadiscoverer.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.dao.FolderDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.PrivateVideoDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.RecycleBinDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.VideoDao;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

/**
 * The video player's library: the phone's videos and their folders, the private videos and the
 * recycle bin. Room builds MediaDatabase_Impl, which hands out the DAO Impls.
 */
@Database(entities = {VideoEntity.class, FolderEntity.class, PrivateVideoEntity.class, RecycleBinEntity.class},
        version = 1, exportSchema = false)
public abstract class MediaDatabase extends RoomDatabase {
    private static volatile MediaDatabase instance;

    public abstract VideoDao videoDao();

    public abstract FolderDao folderDao();

    public abstract PrivateVideoDao privateVideoDao();

    public abstract RecycleBinDao recycleBinDao();

    public static MediaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MediaDatabase.class, "media.db").build();
                }
            }
        }
        return instance;
    }
}
