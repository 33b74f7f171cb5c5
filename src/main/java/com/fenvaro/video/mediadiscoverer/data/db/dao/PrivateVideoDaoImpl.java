/*
 * Stores PrivateVideoEntity objects in the `private` table and reads them back. The constructor
 * builds one adapter or shared statement for each kind of write, all tied to the RoomDatabase
 * passed in, and each write method borrows one of them. Insert replaces a row on a key conflict.
 * Update rewrites all twenty columns for a matching video id. The two delete paths match by video
 * id, taken either from an entity or from a raw long. observeAll runs a query the caller builds,
 * turns each row into an entity through __PrivateVideoEntity_readEntity, and reruns whenever Room
 * reports that the `private` table changed.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps PrivateVideoEntity to the `private` table. Every write runs between __db.beginTransaction()
 * and __db.endTransaction(). __db.setTransactionSuccessful() is reached only when the write itself
 * did not throw.
 */
public class PrivateVideoDaoImpl implements PrivateVideoDao {
    /**
     * The single database handle shared by every adapter, statement and query here; the write
     * transactions and the invalidation tracker used by observeAll both come from it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every insert call; createQuery supplies the
     * INSERT text and bind fills its twenty arguments.
     */
    private final androidx.room.EntityInsertionAdapter<PrivateVideoEntity> __insertionAdapterOfPrivateVideoEntity;

    private final EntityDeletionOrUpdateAdapter<PrivateVideoEntity> __deletionAdapterOfPrivateVideoEntity;

    /**
     * Reused by update for each entity; its WHERE clause matches on video id, so an entity whose
     * id has no row changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<PrivateVideoEntity> __updateAdapterOfPrivateVideoEntity;

    /**
     * Backs deleteById, which acquires it before the transaction and releases it afterwards so the
     * compiled DELETE can be shared between calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public PrivateVideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPrivateVideoEntity = new androidx.room.EntityInsertionAdapter<PrivateVideoEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes a video id of 0 as SQL NULL, while an id such as 42 is
                // written as 42. OR REPLACE makes a key conflict replace the existing row instead
                // of failing the insert.
                return "INSERT OR REPLACE INTO `private`(`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`,`recycle_bin_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                // Bind positions 1 to 20 follow the column order in createQuery one for one, so
                // adding or moving a column means changing both in step.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getFolderId());
                stmt.bindLong(3, value.getVideoSize());
                stmt.bindLong(4, value.getDateModified());
                stmt.bindLong(5, value.getVideoDuration());
                stmt.bindLong(6, value.getLastWatchTime());
                stmt.bindLong(7, value.getLastWatchProgress());
                stmt.bindLong(8, value.getVideoWidth());
                stmt.bindLong(9, value.getVideoHeight());
                stmt.bindLong(10, value.getAudioTrack());
                stmt.bindLong(11, value.getAudioTrackIndex());
                stmt.bindLong(12, value.getThumbnailErrorCount());
                stmt.bindLong(13, value.getPlayCount());
                // Each nullable String column goes through bindNull when its getter returns null,
                // so a missing title, thumbnail or path is stored as SQL NULL.
                if (value.getTitle() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getTitle());
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getThumbnail());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getVideoPath());
                }
                if (value.getFolderPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFolderPath());
                }
                if (value.getPrivatePath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPrivatePath());
                }
                final int _tmp;
                // The boolean is stored as an integer, 1 for true and 0 for false; readEntity
                // turns any nonzero value back into true.
                _tmp = value.isPrivate() ? 1 : 0;
                stmt.bindLong(19, _tmp);
                if (value.getRecycleBinPath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getRecycleBinPath());
                }
            }
        };
        // Rows are deleted by video id alone; deleteVideos uses this adapter.
        this.__deletionAdapterOfPrivateVideoEntity = new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the video id is bound, so the other fields of an entity passed to
                // deleteVideos play no part in which row is removed.
                return "DELETE FROM `private` WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                stmt.bindLong(1, value.getVideoId());
            }
        };
        this.__updateAdapterOfPrivateVideoEntity = new EntityDeletionOrUpdateAdapter<PrivateVideoEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint failure during the update aborts the statement and
                // throws, which skips setTransactionSuccessful in update.
                return "UPDATE OR ABORT `private` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ?,`recycle_bin_path` = ? WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PrivateVideoEntity value) {
                // Position 1 sets video_id to the same value that position 21 uses in the WHERE
                // clause, so this update never moves a row to a different id.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getFolderId());
                stmt.bindLong(3, value.getVideoSize());
                stmt.bindLong(4, value.getDateModified());
                stmt.bindLong(5, value.getVideoDuration());
                stmt.bindLong(6, value.getLastWatchTime());
                stmt.bindLong(7, value.getLastWatchProgress());
                stmt.bindLong(8, value.getVideoWidth());
                stmt.bindLong(9, value.getVideoHeight());
                stmt.bindLong(10, value.getAudioTrack());
                stmt.bindLong(11, value.getAudioTrackIndex());
                stmt.bindLong(12, value.getThumbnailErrorCount());
                stmt.bindLong(13, value.getPlayCount());
                if (value.getTitle() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getTitle());
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getThumbnail());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getVideoPath());
                }
                if (value.getFolderPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFolderPath());
                }
                if (value.getPrivatePath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPrivatePath());
                }
                final int _tmp;
                _tmp = value.isPrivate() ? 1 : 0;
                stmt.bindLong(19, _tmp);
                if (value.getRecycleBinPath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getRecycleBinPath());
                }
                // The 21st argument feeds WHERE `video_id` = ?; for an entity with id 7, positions
                // 1 and 21 both get 7.
                stmt.bindLong(21, value.getVideoId());
            }
        };
        // Unlike the adapters, this statement has no bind method; deleteById binds the id itself
        // before executing.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM private WHERE video_id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(PrivateVideoEntity video) {
        // __db.endTransaction() sits in finally so it runs on success and on exception. An exception
        // from insertAndReturnId(video) skips __db.setTransactionSuccessful() and propagates after
        // endTransaction().
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfPrivateVideoEntity.insertAndReturnId(video);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(PrivateVideoEntity... videos) {
        // Every entity in the varargs array is handled inside one beginTransaction()/endTransaction()
        // bracket. If one throws, setTransactionSuccessful() is skipped for the whole call.
        __db.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per array element, with that element bound; an
            // empty array executes nothing and the empty transaction still commits.
            __updateAdapterOfPrivateVideoEntity.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteVideos(PrivateVideoEntity... videos) {
        // The deletes for every entity in the array share one transaction, so a failure on the
        // third entity also keeps the first two deletes from being committed.
        __db.beginTransaction();
        try {
            __deletionAdapterOfPrivateVideoEntity.handleMultiple(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        // The statement is taken before the try and handed back in finally after
        // __db.endTransaction(). It is returned even when binding or executing the statement throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, id);
            // The count of deleted rows is discarded, so an id with no matching row finishes
            // normally with nothing removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public LiveData<List<PrivateVideoEntity>> observeAll(SupportSQLiteQuery query) {
        // ComputableLiveData calls compute to produce each list, and calling invalidate makes it
        // compute again; this is how changes to the table reach observers of the returned
        // LiveData.
        return new androidx.lifecycle.ComputableLiveData<List<PrivateVideoEntity>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<PrivateVideoEntity> compute() {
                // The observer is created on the first compute() call and registered once. Later calls
                // reuse it instead of registering another one.
                if (_observer == null) {
                    // The observer names only the `private` table, whatever tables the caller's
                    // query reads. Its callback calls invalidate() for any change set it receives.
                    _observer = new InvalidationTracker.Observer("private") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // addWeakObserver holds the observer weakly, so storing it in the _observer
                    // field is what keeps it reachable for as long as this LiveData object lives.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The query object belongs to the caller and is run afresh on every compute; the
                // columns it selects decide which fields readEntity can fill.
                final Cursor _cursor = __db.query(query);
                try {
                    // The list is sized from the cursor's row count; a query that matches nothing
                    // yields an empty list, not null.
                    final List<PrivateVideoEntity> _result = new ArrayList<PrivateVideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PrivateVideoEntity _item;
                        // Each row goes through the same helper, which looks up its column indexes
                        // again for every row.
                        _item = __PrivateVideoEntity_readEntity(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * Looks up each column by name and sets a field only when getColumnIndex found it, meaning any
     * index other than -1; an absent column leaves its field as new PrivateVideoEntity() set it.
     * For example, a query selecting only video_id and video_title gives entities with id and
     * title filled and every other field at its constructor value. This lets observeAll accept
     * queries that select any subset of the columns.
     */
    private PrivateVideoEntity __PrivateVideoEntity_readEntity(Cursor cursor) {
        final int _indexOfId = cursor.getColumnIndex("video_id");
        final int _indexOfFolderId = cursor.getColumnIndex("folder_id");
        final int _indexOfSize = cursor.getColumnIndex("video_size");
        final int _indexOfDateModified = cursor.getColumnIndex("date_modified");
        final int _indexOfDuration = cursor.getColumnIndex("video_duration");
        final int _indexOfLastWatchTime = cursor.getColumnIndex("video_last_watch_time");
        final int _indexOfLastWatchProgress = cursor.getColumnIndex("video_last_watch_progress");
        final int _indexOfWidth = cursor.getColumnIndex("video_width");
        final int _indexOfHeight = cursor.getColumnIndex("video_height");
        final int _indexOfAudioTrack = cursor.getColumnIndex("audio_track");
        final int _indexOfAudioTrackIndex = cursor.getColumnIndex("video_audio_track_index");
        final int _indexOfThumbnailErrorCount = cursor.getColumnIndex("thumbnail_error_count");
        final int _indexOfPlayCount = cursor.getColumnIndex("video_play_count");
        final int _indexOfTitle = cursor.getColumnIndex("video_title");
        final int _indexOfThumbnail = cursor.getColumnIndex("video_thumbnail");
        final int _indexOfVideoPath = cursor.getColumnIndex("video_path");
        final int _indexOfFolderPath = cursor.getColumnIndex("folder_path");
        final int _indexOfVideoPrivatePath = cursor.getColumnIndex("video_private_path");
        final int _indexOfVideoIsPrivate = cursor.getColumnIndex("video_is_private");
        final int _indexOfRecycleBinPath = cursor.getColumnIndex("recycle_bin_path");

        final PrivateVideoEntity _item = new PrivateVideoEntity();
        if (_indexOfId != -1){
            final long _tmpId;
            _tmpId = cursor.getLong(_indexOfId);
            _item.setVideoId(_tmpId);
        }
        if (_indexOfFolderId != -1){
            final long _tmpFolderId;
            _tmpFolderId = cursor.getLong(_indexOfFolderId);
            _item.setFolderId(_tmpFolderId);
        }
        if (_indexOfSize != -1){
            final long _tmpSize;
            _tmpSize = cursor.getLong(_indexOfSize);
            _item.setVideoSize(_tmpSize);
        }
        if (_indexOfDateModified != -1){
            final long _tmpDateModified;
            _tmpDateModified = cursor.getLong(_indexOfDateModified);
            _item.setDateModified(_tmpDateModified);
        }
        if (_indexOfDuration != -1){
            final long _tmpDuration;
            _tmpDuration = cursor.getLong(_indexOfDuration);
            _item.setVideoDuration(_tmpDuration);
        }
        if (_indexOfLastWatchTime != -1){
            final long _tmpLastWatchTime;
            _tmpLastWatchTime = cursor.getLong(_indexOfLastWatchTime);
            _item.setLastWatchTime(_tmpLastWatchTime);
        }
        if (_indexOfLastWatchProgress != -1){
            final int _tmpLastWatchProgress;
            _tmpLastWatchProgress = cursor.getInt(_indexOfLastWatchProgress);
            _item.setLastWatchProgress(_tmpLastWatchProgress);
        }
        if (_indexOfWidth != -1){
            final int _tmpWidth;
            _tmpWidth = cursor.getInt(_indexOfWidth);
            _item.setVideoWidth(_tmpWidth);
        }
        if (_indexOfHeight != -1){
            final int _tmpHeight;
            _tmpHeight = cursor.getInt(_indexOfHeight);
            _item.setVideoHeight(_tmpHeight);
        }
        if (_indexOfAudioTrack != -1){
            final int _tmpAudio_track;
            _tmpAudio_track = cursor.getInt(_indexOfAudioTrack);
            _item.setAudioTrack(_tmpAudio_track);
        }
        if (_indexOfAudioTrackIndex != -1){
            final int _tmpVideoAudioTrackIndex;
            _tmpVideoAudioTrackIndex = cursor.getInt(_indexOfAudioTrackIndex);
            _item.setAudioTrackIndex(_tmpVideoAudioTrackIndex);
        }
        if (_indexOfThumbnailErrorCount != -1){
            final int _tmpThumbnailErrorCount;
            _tmpThumbnailErrorCount = cursor.getInt(_indexOfThumbnailErrorCount);
            _item.setThumbnailErrorCount(_tmpThumbnailErrorCount);
        }
        if (_indexOfPlayCount != -1){
            final int _tmpPlayCount;
            _tmpPlayCount = cursor.getInt(_indexOfPlayCount);
            _item.setPlayCount(_tmpPlayCount);
        }
        if (_indexOfTitle != -1){
            final String _tmpTitle;
            _tmpTitle = cursor.getString(_indexOfTitle);
            _item.setTitle(_tmpTitle);
        }
        if (_indexOfThumbnail != -1){
            final String _tmpThumbnail;
            _tmpThumbnail = cursor.getString(_indexOfThumbnail);
            _item.setThumbnail(_tmpThumbnail);
        }
        if (_indexOfVideoPath != -1){
            final String _tmpData;
            _tmpData = cursor.getString(_indexOfVideoPath);
            _item.setVideoPath(_tmpData);
        }
        if (_indexOfFolderPath != -1){
            final String _tmpFolderPath;
            _tmpFolderPath = cursor.getString(_indexOfFolderPath);
            _item.setFolderPath(_tmpFolderPath);
        }
        if (_indexOfVideoPrivatePath != -1){
            final String _tmpVideoPrivatePath;
            _tmpVideoPrivatePath = cursor.getString(_indexOfVideoPrivatePath);
            _item.setPrivatePath(_tmpVideoPrivatePath);
        }
        if (_indexOfVideoIsPrivate != -1){
            final boolean _tmpIsPrivate;
            // Any nonzero stored integer reads as true: 1 or 2 give true, 0 gives false.
            _tmpIsPrivate = cursor.getInt(_indexOfVideoIsPrivate) != 0;
            _item.setPrivate(_tmpIsPrivate);
        }
        if (_indexOfRecycleBinPath != -1){
            final String _tmpVideoRecycleBinPath;
            _tmpVideoRecycleBinPath = cursor.getString(_indexOfRecycleBinPath);
            _item.setRecycleBinPath(_tmpVideoRecycleBinPath);
        }

        return _item;
    }
}
