package com.fenvaro.video.mediadiscoverer.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenvaro.video.mediadiscoverer.data.db.dao.FolderDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.FolderDaoImpl;
import com.fenvaro.video.mediadiscoverer.data.db.dao.PrivateVideoDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.PrivateVideoDaoImpl;
import com.fenvaro.video.mediadiscoverer.data.db.dao.RecycleBinDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.RecycleBinDaoImpl;
import com.fenvaro.video.mediadiscoverer.data.db.dao.VideoDao;
import com.fenvaro.video.mediadiscoverer.data.db.dao.VideoDaoImpl;

import java.util.HashMap;

/**
 * Room's implementation of MediaDatabase, in the shape its compiler generates: the schema of the
 * four tables and the DAO Impls.
 */
public final class MediaDatabase_Impl extends MediaDatabase {
    private static final String[] TABLES = {"video", "folder", "private", "recycle_bin"};
    // video, private and recycle_bin share the columns of VideoEntity.
    private static final String VIDEO_COLUMNS = "(`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL, `recycle_bin_path` TEXT)";

    private volatile VideoDao _videoDao;
    private volatile FolderDao _folderDao;
    private volatile PrivateVideoDao _privateVideoDao;
    private volatile RecycleBinDao _recycleBinDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video` " + VIDEO_COLUMNS);
                _db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `private` " + VIDEO_COLUMNS);
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recycle_bin` " + VIDEO_COLUMNS);
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, "5b1f0c3e9d7a4c26a8e4f1b2d6c9e037", "5b1f0c3e9d7a4c26a8e4f1b2d6c9e037");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public VideoDao videoDao() {
        if (_videoDao == null) {
            synchronized (this) {
                if (_videoDao == null) {
                    _videoDao = new VideoDaoImpl(this);
                }
            }
        }
        return _videoDao;
    }

    @Override
    public FolderDao folderDao() {
        if (_folderDao == null) {
            synchronized (this) {
                if (_folderDao == null) {
                    _folderDao = new FolderDaoImpl(this);
                }
            }
        }
        return _folderDao;
    }

    @Override
    public PrivateVideoDao privateVideoDao() {
        if (_privateVideoDao == null) {
            synchronized (this) {
                if (_privateVideoDao == null) {
                    _privateVideoDao = new PrivateVideoDaoImpl(this);
                }
            }
        }
        return _privateVideoDao;
    }

    @Override
    public RecycleBinDao recycleBinDao() {
        if (_recycleBinDao == null) {
            synchronized (this) {
                if (_recycleBinDao == null) {
                    _recycleBinDao = new RecycleBinDaoImpl(this);
                }
            }
        }
        return _recycleBinDao;
    }
}
