/*
 * Implements the Room database. It builds the open helper whose callback creates the two item
 * tables and Room's master table, and registers both tables for invalidation tracking. It also
 * empties both tables on demand and hands out one shared MediaItemDaoImpl. Room calls
 * createOpenHelper and createInvalidationTracker while initialising. onOpen stores the database
 * and starts the tracker before any DAO query runs.
 */
package com.fenvaro.lib.cgallery.datas.sync;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * What Room's compiler makes of AppMediaDatabase, written by hand in that shape (the build has no
 * room-compiler). Room.databaseBuilder finds it by its name.
 */
public final class AppMediaDatabase_Impl extends AppMediaDatabase {
    /**
     * volatile so the double-checked locking in mediaItemDao publishes a fully built DAO to other
     * threads.
     */
    private volatile MediaItemDao _mediaItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version, and it must match the version the
        // database is declared with. The hash arguments at the end are compared by Room against
        // the one stored in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names equal MediaStore's, so an item's ContentValues map straight onto a
                // row. The two tables differ only in ImageItem's orientation and VideoItem's
                // duration and resolution.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ImageItem` (`datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `_id` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `VideoItem` (`datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT, `_id` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the hashes passed to RoomOpenHelper below, or Room
                // treats the schema as changed on open.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d34bbcb05bea33d30bf23c1675ceb90')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two data tables are dropped; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `ImageItem`");
                db.execSQL("DROP TABLE IF EXISTS `VideoItem`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room needs mDatabase set and tracking initialised here, on every open, before it
                // can notify observers of table changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1d34bbcb05bea33d30bf23c1675ceb90", "1d34bbcb05bea33d30bf23c1675ceb90");
        // The helper opens the database file named in the configuration, using the factory chosen
        // by the builder.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables and no views; only changes to ImageItem
        // and VideoItem notify observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "ImageItem", "VideoItem");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables end up empty or neither
            // does.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ImageItem`");
            _db.execSQL("DELETE FROM `VideoItem`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction, then checkpoints the WAL and vacuums
            // to reclaim space. VACUUM cannot run inside a transaction, so it is skipped when a
            // caller's outer transaction is still open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MediaItemDao mediaItemDao() {
        // Lock-free fast path once the DAO exists. The synchronized block checks again so that two
        // racing threads still create only one instance.
        if (_mediaItemDao != null) {
            return _mediaItemDao;
        }
        synchronized (this) {
            if (_mediaItemDao == null) {
                _mediaItemDao = new MediaItemDaoImpl(this);
            }
            return _mediaItemDao;
        }
    }
}
