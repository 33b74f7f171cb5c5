/*
 * Stores and reads rows of the Room table named video, converting between VideoEntity objects and
 * SQL. The constructor builds reusable write helpers: an insert-or-replace adapter, a delete-by-id
 * adapter, a full-row update adapter and a shared statement for title and path. Each write method
 * runs inside its own transaction, which rolls back if binding or execution throws. Reads either
 * run a fixed SELECT and map every column strictly, or run a caller-supplied query through
 * readEntity, which tolerates missing columns. The two observe methods return LiveData that reruns
 * the query whenever the invalidation tracker reports a change to the video table.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each instance owns one set of compiled helpers bound to the database passed in, so every write
 * and read goes through that single RoomDatabase.
 */
public class VideoDaoImpl implements VideoDao {
    /**
     * Handle used for transactions, raw queries and the invalidation tracker behind the LiveData
     * methods.
     */
    private final RoomDatabase db;
    /**
     * Deletes rows matched by video_id only; deleteAll and delete both use it.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Insert-or-replace helper whose only caller is insert.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Compiled once and handed out by acquire; updatePaths must release it after each use so later
     * calls can reuse it.
     */
    private final SharedSQLiteStatement updatePathsStatement;
    /**
     * Rewrites every column of a row found by its id; replaceAll and update both use it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public VideoDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new EntityInsertionAdapter<VideoEntity>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity whose id is 0 sends no
                // explicit key, while a nonzero id that matches an existing row makes REPLACE
                // overwrite that row.
                return "INSERT OR REPLACE INTO `video`(`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`,`recycle_bin_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity videoEntity) {
                // Bind positions 1 to 20 must follow the column order in createQuery exactly,
                // since a swap would silently store values in the wrong columns.
                stmt.bindLong(1, videoEntity.getVideoId());
                stmt.bindLong(2, videoEntity.getFolderId());
                stmt.bindLong(3, videoEntity.getVideoSize());
                stmt.bindLong(4, videoEntity.getDateModified());
                stmt.bindLong(5, videoEntity.getDuration());
                stmt.bindLong(6, videoEntity.getLastWatchTime());
                stmt.bindLong(7, videoEntity.getLastWatchProgress());
                stmt.bindLong(8, videoEntity.getWidth());
                stmt.bindLong(9, videoEntity.getHeight());
                stmt.bindLong(10, videoEntity.getAudioTrack());
                stmt.bindLong(11, videoEntity.getAudioTrackIndex());
                stmt.bindLong(12, videoEntity.getThumbnailErrorCount());
                stmt.bindLong(13, videoEntity.getPlayCount());
                // Null strings are bound as SQL NULL explicitly, because bindString does not
                // accept a null value.
                if (videoEntity.getTitle() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, videoEntity.getTitle());
                }
                if (videoEntity.getThumbnail() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, videoEntity.getThumbnail());
                }
                if (videoEntity.getPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, videoEntity.getPath());
                }
                if (videoEntity.getFolderPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, videoEntity.getFolderPath());
                }
                if (videoEntity.getPrivatePath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, videoEntity.getPrivatePath());
                }
                // The boolean is stored as 1 or 0; the readers turn any nonzero value back into
                // true.
                stmt.bindLong(19, videoEntity.isPrivate() ? 1L : 0L);
                if (videoEntity.getRecycleBinPath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, videoEntity.getRecycleBinPath());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<VideoEntity>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so other fields of the passed entity have no effect on
                // which row is removed, and an id with no row deletes nothing.
                return "DELETE FROM `video` WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity videoEntity) {
                stmt.bindLong(1, videoEntity.getVideoId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VideoEntity>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation stops the statement and throws, which
                // rolls back the surrounding transaction in replaceAll or update.
                return "UPDATE OR ABORT `video` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ?,`recycle_bin_path` = ? WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoEntity videoEntity) {
                stmt.bindLong(1, videoEntity.getVideoId());
                stmt.bindLong(2, videoEntity.getFolderId());
                stmt.bindLong(3, videoEntity.getVideoSize());
                stmt.bindLong(4, videoEntity.getDateModified());
                stmt.bindLong(5, videoEntity.getDuration());
                stmt.bindLong(6, videoEntity.getLastWatchTime());
                stmt.bindLong(7, videoEntity.getLastWatchProgress());
                stmt.bindLong(8, videoEntity.getWidth());
                stmt.bindLong(9, videoEntity.getHeight());
                stmt.bindLong(10, videoEntity.getAudioTrack());
                stmt.bindLong(11, videoEntity.getAudioTrackIndex());
                stmt.bindLong(12, videoEntity.getThumbnailErrorCount());
                stmt.bindLong(13, videoEntity.getPlayCount());
                if (videoEntity.getTitle() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, videoEntity.getTitle());
                }
                if (videoEntity.getThumbnail() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, videoEntity.getThumbnail());
                }
                if (videoEntity.getPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, videoEntity.getPath());
                }
                if (videoEntity.getFolderPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, videoEntity.getFolderPath());
                }
                if (videoEntity.getPrivatePath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, videoEntity.getPrivatePath());
                }
                stmt.bindLong(19, videoEntity.isPrivate() ? 1L : 0L);
                if (videoEntity.getRecycleBinPath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, videoEntity.getRecycleBinPath());
                }
                // Parameter 21 fills the WHERE key while parameter 1 writes the same id back, so
                // an entity with id 42 rewrites all twenty columns of row 42 and leaves its key
                // unchanged.
                stmt.bindLong(21, videoEntity.getVideoId());
            }
        };
        this.updatePathsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Only title and path change; every other column of the matched row keeps its
                // value.
                return "UPDATE video SET video_title = ?, video_path = ? WHERE video_id = ?";
            }
        };
        // Delete-by-id statement; no method of this class uses it.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM video WHERE video_id = ?";
            }
        };
    }

    /**
     * Maps the current cursor row into a VideoEntity using getColumnIndex, which yields -1 for an
     * absent column, so caller queries that select only some columns still map without throwing.
     * Fields whose columns are absent get 0 or null for constructor arguments, or are left as the
     * constructor set them.
     */
    private VideoEntity readEntity(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("video_id");
        int columnIndex2 = cursor.getColumnIndex("folder_id");
        int columnIndex3 = cursor.getColumnIndex("video_size");
        int columnIndex4 = cursor.getColumnIndex("date_modified");
        int columnIndex5 = cursor.getColumnIndex("video_duration");
        int columnIndex6 = cursor.getColumnIndex("video_last_watch_time");
        int columnIndex7 = cursor.getColumnIndex("video_last_watch_progress");
        int columnIndex8 = cursor.getColumnIndex("video_width");
        int columnIndex9 = cursor.getColumnIndex("video_height");
        int columnIndex10 = cursor.getColumnIndex("audio_track");
        int columnIndex11 = cursor.getColumnIndex("video_audio_track_index");
        int columnIndex12 = cursor.getColumnIndex("thumbnail_error_count");
        int columnIndex13 = cursor.getColumnIndex("video_play_count");
        int columnIndex14 = cursor.getColumnIndex("video_title");
        int columnIndex15 = cursor.getColumnIndex("video_thumbnail");
        int columnIndex16 = cursor.getColumnIndex("video_path");
        int columnIndex17 = cursor.getColumnIndex("folder_path");
        int columnIndex18 = cursor.getColumnIndex("video_private_path");
        int columnIndex19 = cursor.getColumnIndex("video_is_private");
        int columnIndex20 = cursor.getColumnIndex("recycle_bin_path");
        // For example, a query selecting only video_id and video_path builds an entity with size,
        // date, duration, width and height all 0, and title, thumbnail and folder path null.
        long size = columnIndex3 == -1 ? 0L : cursor.getLong(columnIndex3);
        long dateModified = columnIndex4 == -1 ? 0L : cursor.getLong(columnIndex4);
        long duration = columnIndex5 == -1 ? 0L : cursor.getLong(columnIndex5);
        int width = columnIndex8 == -1 ? 0 : cursor.getInt(columnIndex8);
        int height = columnIndex9 == -1 ? 0 : cursor.getInt(columnIndex9);
        String title = columnIndex14 == -1 ? null : cursor.getString(columnIndex14);
        String thumbnail = columnIndex15 == -1 ? null : cursor.getString(columnIndex15);
        String path = columnIndex16 == -1 ? null : cursor.getString(columnIndex16);
        String folderPath = columnIndex17 == -1 ? null : cursor.getString(columnIndex17);
        // The constructor takes nine of the twenty fields; the remaining ones are applied through
        // setters below, each only when its column is present.
        VideoEntity videoEntity = new VideoEntity(size, dateModified, duration, width, height, title, thumbnail, path, folderPath);
        if (columnIndex != -1) {
            videoEntity.setVideoId(cursor.getLong(columnIndex));
        }
        if (columnIndex2 != -1) {
            videoEntity.setFolderId(cursor.getLong(columnIndex2));
        }
        if (columnIndex6 != -1) {
            videoEntity.setLastWatchTime(cursor.getLong(columnIndex6));
        }
        if (columnIndex7 != -1) {
            videoEntity.setLastWatchProgress(cursor.getInt(columnIndex7));
        }
        if (columnIndex10 != -1) {
            videoEntity.setAudioTrack(cursor.getInt(columnIndex10));
        }
        if (columnIndex11 != -1) {
            videoEntity.setAudioTrackIndex(cursor.getInt(columnIndex11));
        }
        if (columnIndex12 != -1) {
            videoEntity.setThumbnailErrorCount(cursor.getInt(columnIndex12));
        }
        if (columnIndex13 != -1) {
            videoEntity.setPlayCount(cursor.getInt(columnIndex13));
        }
        if (columnIndex18 != -1) {
            videoEntity.setPrivatePath(cursor.getString(columnIndex18));
        }
        if (columnIndex19 != -1) {
            // Reads the stored 1 or 0 back as a boolean, treating any nonzero value as true.
            videoEntity.setPrivate(cursor.getInt(columnIndex19) != 0);
        }
        if (columnIndex20 != -1) {
            videoEntity.setRecycleBinPath(cursor.getString(columnIndex20));
        }
        return videoEntity;
    }

    @Override
    public long insert(VideoEntity videoEntity) {
        // The begin, mark-successful, end pattern commits only when setTransactionSuccessful was
        // reached; an exception skips it and endTransaction rolls back.
        this.db.beginTransaction();
        try {
            // Returns the row id of the inserted row, which the table assigns when the bound id
            // was 0; for a replaced row it is the existing id.
            long id = this.insertionAdapter.insertAndReturnId(videoEntity);
            // Marked before returning so the finally block commits instead of rolling back.
            this.db.setTransactionSuccessful();
            return id;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<VideoEntity>> observeVideos(final SupportSQLiteQuery query) {
        return new ComputableLiveData<List<VideoEntity>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<VideoEntity> compute() {
                // The observer is created on the first compute only, so later recomputations do
                // not register duplicates.
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("video") {
                        @Override
                        public void onInvalidated(Set<String> set) {
                            // Marks the LiveData stale, which schedules compute to run again and
                            // push a fresh list.
                            invalidate();
                        }
                    };
                    // The tracker holds this observer only weakly; the field keeps it reachable
                    // for as long as this LiveData object lives, so notifications keep arriving.
                    VideoDaoImpl.this.db.getInvalidationTracker().addWeakObserver(this.observer);
                }
                // The same query object is rerun on every recompute and never released here, so it
                // stays owned by the caller.
                Cursor cursor = VideoDaoImpl.this.db.query(query);
                try {
                    // Sizing the list to the row count avoids regrowing it while rows are added;
                    // an empty result yields an empty list, not null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(VideoDaoImpl.this.readEntity(cursor));
                    }
                    return arrayList;
                } finally {
                    // The cursor closes even if mapping a row throws, releasing its database
                    // window.
                    cursor.close();
                }
            }
        }.getLiveData();
    }

    @Override
    public List<VideoEntity> getAll() {
        ArrayList arrayList;
        // Borrows a pooled query object with zero bind arguments; it must be released once the
        // cursor is done.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video", 0);
        Cursor cursor = this.db.query(query);
        try {
            // getColumnIndexOrThrow throws when a column is absent; with SELECT * on this table,
            // each column named below is present.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("video_id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("folder_id");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("video_size");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("date_modified");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("video_duration");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("video_last_watch_time");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("video_last_watch_progress");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("video_width");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("video_height");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("audio_track");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("video_audio_track_index");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("thumbnail_error_count");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("video_play_count");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("video_title");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("video_thumbnail");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("video_path");
            int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("folder_path");
            int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("video_private_path");
            int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("video_is_private");
            int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("recycle_bin_path");
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Unlike readEntity, every column is read unconditionally, so a NULL in a numeric
                // column reads as 0 through getLong or getInt.
                VideoEntity videoEntity = new VideoEntity(cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow8), cursor.getInt(columnIndexOrThrow9), cursor.getString(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.getString(columnIndexOrThrow16), cursor.getString(columnIndexOrThrow17));
                videoEntity.setVideoId(cursor.getLong(columnIndexOrThrow));
                videoEntity.setFolderId(cursor.getLong(columnIndexOrThrow2));
                videoEntity.setLastWatchTime(cursor.getLong(columnIndexOrThrow6));
                videoEntity.setLastWatchProgress(cursor.getInt(columnIndexOrThrow7));
                videoEntity.setAudioTrack(cursor.getInt(columnIndexOrThrow10));
                videoEntity.setAudioTrackIndex(cursor.getInt(columnIndexOrThrow11));
                videoEntity.setThumbnailErrorCount(cursor.getInt(columnIndexOrThrow12));
                videoEntity.setPlayCount(cursor.getInt(columnIndexOrThrow13));
                videoEntity.setPrivatePath(cursor.getString(columnIndexOrThrow18));
                videoEntity.setPrivate(cursor.getInt(columnIndexOrThrow19) != 0);
                videoEntity.setRecycleBinPath(cursor.getString(columnIndexOrThrow20));
                arrayList.add(videoEntity);
            }
        } finally {
            // The cursor is closed before the query is released back to the pool, and both run
            // even if mapping throws.
            cursor.close();
            query.release();
        }
        // Returns an empty list when the table has no rows.
        return arrayList;
    }

    @Override
    public List<VideoEntity> getByFolderId(long folderId) {
        ArrayList arrayList;
        // One bind slot for the folder id; a folderId with no matching rows yields an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM video WHERE folder_id = ?", 1);
        query.bindLong(1, folderId);
        Cursor cursor = this.db.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("video_id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("folder_id");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("video_size");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("date_modified");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("video_duration");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("video_last_watch_time");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("video_last_watch_progress");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("video_width");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("video_height");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("audio_track");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("video_audio_track_index");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("thumbnail_error_count");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("video_play_count");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("video_title");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("video_thumbnail");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("video_path");
            int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("folder_path");
            int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("video_private_path");
            int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("video_is_private");
            int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("recycle_bin_path");
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                VideoEntity videoEntity = new VideoEntity(cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow8), cursor.getInt(columnIndexOrThrow9), cursor.getString(columnIndexOrThrow14), cursor.getString(columnIndexOrThrow15), cursor.getString(columnIndexOrThrow16), cursor.getString(columnIndexOrThrow17));
                videoEntity.setVideoId(cursor.getLong(columnIndexOrThrow));
                videoEntity.setFolderId(cursor.getLong(columnIndexOrThrow2));
                videoEntity.setLastWatchTime(cursor.getLong(columnIndexOrThrow6));
                videoEntity.setLastWatchProgress(cursor.getInt(columnIndexOrThrow7));
                videoEntity.setAudioTrack(cursor.getInt(columnIndexOrThrow10));
                videoEntity.setAudioTrackIndex(cursor.getInt(columnIndexOrThrow11));
                videoEntity.setThumbnailErrorCount(cursor.getInt(columnIndexOrThrow12));
                videoEntity.setPlayCount(cursor.getInt(columnIndexOrThrow13));
                videoEntity.setPrivatePath(cursor.getString(columnIndexOrThrow18));
                videoEntity.setPrivate(cursor.getInt(columnIndexOrThrow19) != 0);
                videoEntity.setRecycleBinPath(cursor.getString(columnIndexOrThrow20));
                arrayList.add(videoEntity);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return arrayList;
    }

    @Override
    public void updatePaths(long videoId, String title, String path) {
        // The statement is acquired before the transaction starts and released in the finally
        // block, so it returns to the pool on both success and failure.
        SupportSQLiteStatement stmt = this.updatePathsStatement.acquire();
        this.db.beginTransaction();
        try {
            if (title == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, title);
            }
            if (path == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, path);
            }
            stmt.bindLong(3, videoId);
            // The affected-row count is ignored; an unknown videoId changes nothing and still
            // commits.
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.updatePathsStatement.release(stmt);
        }
    }

    @Override
    public void deleteAll(Collection<VideoEntity> collection) {
        this.db.beginTransaction();
        try {
            // Runs the delete once per entity inside this one transaction, so either all deletions
            // commit or, on a throw, none do; the returned count is ignored.
            this.deletionAdapter.handleMultiple(collection);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void replaceAll(List<VideoEntity> list) {
        this.db.beginTransaction();
        try {
            // Each entity is updated in turn; an abort on any one rolls back all earlier updates
            // in this call.
            this.updateAdapter.handleMultiple(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(VideoEntity... videoEntityArr) {
        this.db.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(videoEntityArr);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<VideoEntity>> observeRecent(final SupportSQLiteQuery query) {
        return new ComputableLiveData<List<VideoEntity>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<VideoEntity> compute() {
                if (this.observer == null) {
                    // Watches only the video table, so changes to other tables never trigger a
                    // recompute.
                    this.observer = new InvalidationTracker.Observer("video") {
                        @Override
                        public void onInvalidated(Set<String> set) {
                            invalidate();
                        }
                    };
                    // Registered weakly like in observeVideos; the field holds the strong
                    // reference that keeps it alive.
                    VideoDaoImpl.this.db.getInvalidationTracker().addWeakObserver(this.observer);
                }
                Cursor cursor = VideoDaoImpl.this.db.query(query);
                try {
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(VideoDaoImpl.this.readEntity(cursor));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        }.getLiveData();
    }

    @Override
    public void delete(VideoEntity... videoEntityArr) {
        this.db.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(videoEntityArr);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
