/*
 * Keeps RecycleBinEntity records in the `recycle_bin` table through an insert that replaces on a
 * key conflict, a delete matched by video id, and a LiveData list of every row. Both writes go
 * through adapters built once in the constructor on the shared RoomDatabase, and each wraps its
 * work in a transaction. observeAll ties one pooled SELECT to a ComputableLiveData that rereads
 * the whole table each time Room reports that `recycle_bin` changed. That pooled query is released
 * when the LiveData wrapper is finalized.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteStatement;

public class RecycleBinDaoImpl implements RecycleBinDao {
    /**
     * The database handle that every adapter, transaction and query in this class goes through.
     */
    private final RoomDatabase __db;

    /**
     * Created once and reused by insert; its createQuery and bind define the row that is written.
     */
    private final androidx.room.EntityInsertionAdapter<RecycleBinEntity> __insertionAdapterOfRecycleBinEntity_1;

    /**
     * Used by delete; it binds only the video id, so the other fields of a passed entity do not
     * affect which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<RecycleBinEntity> __deletionAdapterOfRecycleBinEntity_1;

    public RecycleBinDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecycleBinEntity_1 = new androidx.room.EntityInsertionAdapter<RecycleBinEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes a video id of 0 as SQL NULL and any other id as given, so 0
                // becomes NULL and 12 stays 12. OR REPLACE makes an insert that conflicts on a key
                // overwrite the existing row instead of throwing. The column list and its order
                // match the insert into the `private` table.
                return "INSERT OR REPLACE INTO `recycle_bin`(`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`,`recycle_bin_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecycleBinEntity value) {
                // The twenty bind positions follow the column list in createQuery in order, so a
                // column change must be made in both places.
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
                // Null strings are bound with bindNull, so they are stored as SQL NULL instead of
                // being passed to bindString.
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
                // isPrivate is stored as 1 or 0; observeAll maps any nonzero value back to true.
                _tmp = value.isPrivate() ? 1 : 0;
                stmt.bindLong(19, _tmp);
                if (value.getRecycleBinPath() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getRecycleBinPath());
                }
            }
        };
        this.__deletionAdapterOfRecycleBinEntity_1 = new EntityDeletionOrUpdateAdapter<RecycleBinEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recycle_bin` WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecycleBinEntity value) {
                stmt.bindLong(1, value.getVideoId());
            }
        };
    }

    @Override
    public long insert(RecycleBinEntity recycleBinEntity) {
        // __db.endTransaction() runs in finally on both paths. __db.setTransactionSuccessful() is
        // reached only when insertAndReturnId(recycleBinEntity) returns.
        __db.beginTransaction();
        try {
            // The returned long is the row id reported for this insert and is handed straight back
            // to the caller.
            final long _result = __insertionAdapterOfRecycleBinEntity_1.insertAndReturnId(recycleBinEntity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(RecycleBinEntity... recycleBinEntities) {
        // The whole array shares one beginTransaction()/endTransaction() bracket. An exception on any
        // entity skips setTransactionSuccessful() for all of them.
        __db.beginTransaction();
        try {
            // handleMultiple executes the DELETE once for each array element; an empty array
            // deletes nothing and still commits.
            __deletionAdapterOfRecycleBinEntity_1.handleMultiple(recycleBinEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<RecycleBinEntity>> observeAll() {
        // Reads every column of every row with no WHERE or ORDER BY, so the list order is whatever
        // SQLite returns.
        final String _sql = "SELECT * FROM recycle_bin";
        // The pooled query has zero bind arguments and is acquired once per observeAll call. Every
        // compute of the returned LiveData then reuses it until finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new androidx.lifecycle.ComputableLiveData<List<RecycleBinEntity>>() {
            // Stays null until the first compute; storing the observer here keeps the weakly
            // registered observer reachable for as long as this LiveData object is.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<RecycleBinEntity> compute() {
                // The observer is built on the first compute() call and registered once. Its
                // callback calls invalidate() when `recycle_bin` is reported.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("recycle_bin") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Each compute reruns the same SELECT, so every invalidation reloads the full
                // table rather than only the changed rows.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // getColumnIndexOrThrow ends the compute with an exception if a column is
                    // missing, whereas PrivateVideoDaoImpl checks for -1 and skips absent columns.
                    // The indexes are found once per compute and reused for every row.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("video_id");
                    final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("video_size");
                    final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("video_duration");
                    final int _cursorIndexOfLastWatchTime = _cursor.getColumnIndexOrThrow("video_last_watch_time");
                    final int _cursorIndexOfLastWatchProgress = _cursor.getColumnIndexOrThrow("video_last_watch_progress");
                    final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("video_width");
                    final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("video_height");
                    final int _cursorIndexOfAudioTrack = _cursor.getColumnIndexOrThrow("audio_track");
                    final int _cursorIndexOfAudioTrackIndex = _cursor.getColumnIndexOrThrow("video_audio_track_index");
                    final int _cursorIndexOfThumbnailErrorCount = _cursor.getColumnIndexOrThrow("thumbnail_error_count");
                    final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("video_play_count");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("video_title");
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("video_thumbnail");
                    final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
                    final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
                    final int _cursorIndexOfVideoPrivatePath = _cursor.getColumnIndexOrThrow("video_private_path");
                    final int _cursorIndexOfVideoIsPrivate = _cursor.getColumnIndexOrThrow("video_is_private");
                    final int _cursorIndexOfRecycleBinPath = _cursor.getColumnIndexOrThrow("recycle_bin_path");
                    // The capacity comes from the row count; an empty table yields an empty list,
                    // not null.
                    final List<RecycleBinEntity> _result = new ArrayList<RecycleBinEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecycleBinEntity _item;
                        // Each row produces a fresh entity, filled field by field from the cursor
                        // using the indexes found above.
                        _item = new RecycleBinEntity();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setVideoId(_tmpId);
                        final long _tmpFolderId;
                        _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                        _item.setFolderId(_tmpFolderId);
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        _item.setVideoSize(_tmpSize);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        _item.setDateModified(_tmpDateModified);
                        final long _tmpDuration;
                        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        _item.setVideoDuration(_tmpDuration);
                        final long _tmpVideo_last_watch_time;
                        _tmpVideo_last_watch_time = _cursor.getLong(_cursorIndexOfLastWatchTime);
                        _item.setLastWatchTime(_tmpVideo_last_watch_time);
                        final int _tmpVideo_last_watch_progress;
                        _tmpVideo_last_watch_progress = _cursor.getInt(_cursorIndexOfLastWatchProgress);
                        _item.setLastWatchProgress(_tmpVideo_last_watch_progress);
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setVideoWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setVideoHeight(_tmpHeight);
                        final int _tmpAudio_track;
                        _tmpAudio_track = _cursor.getInt(_cursorIndexOfAudioTrack);
                        _item.setAudioTrack(_tmpAudio_track);
                        final int _tmpVideo_audio_track_index;
                        _tmpVideo_audio_track_index = _cursor.getInt(_cursorIndexOfAudioTrackIndex);
                        _item.setAudioTrackIndex(_tmpVideo_audio_track_index);
                        final int _tmpThumbnail_error_count;
                        _tmpThumbnail_error_count = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                        _item.setThumbnailErrorCount(_tmpThumbnail_error_count);
                        final int _tmpVideo_play_count;
                        _tmpVideo_play_count = _cursor.getInt(_cursorIndexOfPlayCount);
                        _item.setPlayCount(_tmpVideo_play_count);
                        final String _tmpVideo_title;
                        _tmpVideo_title = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpVideo_title);
                        final String _tmpVideo_thumbnail;
                        _tmpVideo_thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
                        _item.setThumbnail(_tmpVideo_thumbnail);
                        final String _tmpVideo_path;
                        _tmpVideo_path = _cursor.getString(_cursorIndexOfVideoPath);
                        _item.setVideoPath(_tmpVideo_path);
                        final String _tmpFolder_path;
                        _tmpFolder_path = _cursor.getString(_cursorIndexOfFolderPath);
                        _item.setFolderPath(_tmpFolder_path);
                        final String _tmpVideo_private_path;
                        _tmpVideo_private_path = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                        _item.setPrivatePath(_tmpVideo_private_path);
                        final boolean _tmpVideo_is_private;
                        // The integer column reads as true for any nonzero value: 1 gives true and
                        // 0 gives false.
                        _tmpVideo_is_private = _cursor.getInt(_cursorIndexOfVideoIsPrivate) != 0;
                        _item.setPrivate(_tmpVideo_is_private);
                        final String _tmpRecycle_bin_path;
                        _tmpRecycle_bin_path = _cursor.getString(_cursorIndexOfRecycleBinPath);
                        _item.setRecycleBinPath(_tmpRecycle_bin_path);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor closes in finally even when reading a row throws, while the
                    // pooled _statement stays open for later computes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when this ComputableLiveData is garbage
                // collected, because compute needs it for every reload until then.
                _statement.release();
            }
        }.getLiveData();
    }
}
