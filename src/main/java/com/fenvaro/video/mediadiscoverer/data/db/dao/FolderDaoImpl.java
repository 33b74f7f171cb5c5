/*
 * Moves FolderEntity objects between Java and the folder table of a RoomDatabase, and links each
 * folder to its rows in the video table. The constructor builds the statement adapters once. Each
 * write method runs its statement inside a transaction that is marked successful only when the
 * statement returns normally. The plain read methods acquire a pooled RoomSQLiteQuery, read
 * columns by name and release the query in finally. The two observe methods run a caller-built
 * query inside ComputableLiveData and rerun it when the InvalidationTracker reports a change to
 * the watched tables, with readFolder and attachVideos turning cursor rows into entities.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class FolderDaoImpl implements FolderDao {
    /**
     * Database behind every query and transaction here; its InvalidationTracker also drives the
     * refreshes of the two LiveData reads.
     */
    private final RoomDatabase __db;
    /**
     * Binds a whole FolderEntity into the INSERT OR REPLACE statement used by insert.
     */
    private final androidx.room.EntityInsertionAdapter<FolderEntity> __insertionAdapterOfFolderEntity;

    /**
     * Deletes one row per entity, matched by folder_id; deleteFolders feeds it a whole collection.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<FolderEntity> __deletionAdapterOfFolderEntity;

    /**
     * Rewrites every folder column of the row whose folder_id matches the entity; used by
     * updateFolders.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<FolderEntity> __updateAdapterOfFolderEntity;
    /**
     * Lent out through acquire and handed back through release in updateNameAndPath, so repeated
     * renames can reuse one compiled UPDATE.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateNameAndPath;

    /**
     * Builds the statement adapters up front against the same database; each createQuery supplies
     * the SQL its adapter compiles on demand.
     */
    public FolderDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfFolderEntity = new androidx.room.EntityInsertionAdapter<FolderEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores a folderId of 0 as NULL, while any other id is written as
                // given; OR REPLACE means a row that conflicts on a unique constraint is replaced
                // by this one instead of the insert failing.
                return "INSERT OR REPLACE INTO `folder`(`folder_id`,`date_modified`,`video_count`,`folder_name`,`folder_path`,`folder_cover`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FolderEntity folderEntity) {
                // Parameter positions follow the column list in createQuery: 1 id, 2 date, 3
                // count, 4 name, 5 path, 6 cover. Null strings go through bindNull instead of
                // bindString.
                statement.bindLong(1, folderEntity.getFolderId());
                statement.bindLong(2, folderEntity.getDateModified());
                statement.bindLong(3, folderEntity.getVideoCount());
                if (folderEntity.getFolderName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, folderEntity.getFolderName());
                }
                if (folderEntity.getFolderPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, folderEntity.getFolderPath());
                }
                if (folderEntity.getFolderCover() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, folderEntity.getFolderCover());
                }
            }
        };
        this.__deletionAdapterOfFolderEntity = new androidx.room.EntityDeletionOrUpdateAdapter<FolderEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `folder` WHERE `folder_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FolderEntity folderEntity) {
                // Only the id is read from the entity, so other fields being out of date does not
                // change which row is deleted.
                statement.bindLong(1, folderEntity.getFolderId());
            }
        };
        this.__updateAdapterOfFolderEntity = new androidx.room.EntityDeletionOrUpdateAdapter<FolderEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw; in updateFolders that skips
                // setTransactionSuccessful, so the whole batch is rolled back.
                return "UPDATE OR ABORT `folder` SET `folder_id` = ?,`date_modified` = ?,`video_count` = ?,`folder_name` = ?,`folder_path` = ?,`folder_cover` = ? WHERE `folder_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FolderEntity folderEntity) {
                statement.bindLong(1, folderEntity.getFolderId());
                statement.bindLong(2, folderEntity.getDateModified());
                statement.bindLong(3, folderEntity.getVideoCount());
                if (folderEntity.getFolderName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, folderEntity.getFolderName());
                }
                if (folderEntity.getFolderPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, folderEntity.getFolderPath());
                }
                if (folderEntity.getFolderCover() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, folderEntity.getFolderCover());
                }
                // The seventh parameter is the WHERE key and carries the same id as parameter 1,
                // so the SET of folder_id leaves the key unchanged. An entity whose id has no row
                // touches nothing.
                statement.bindLong(7, folderEntity.getFolderId());
            }
        };
        this.__preparedStmtOfUpdateNameAndPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Renames a folder by id and leaves date, count and cover as they are.
                return "UPDATE folder SET folder_name = ?, folder_path = ? WHERE folder_id = ?";
            }
        };
        // This statement is created but never kept or used.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM folder WHERE folder_id = ?";
            }
        };
    }

    /**
     * Builds a FolderEntity from the cursor's current row for observeFolders, whose
     * caller-supplied query may select any subset of columns. getColumnIndex returns -1 for an
     * absent column instead of throwing, so each field is read only when its column exists.
     */
    private FolderEntity readFolder(Cursor cursor) {
        int _folderIdIndex = cursor.getColumnIndex("folder_id");
        int _dateModifiedIndex = cursor.getColumnIndex("date_modified");
        int _videoCountIndex = cursor.getColumnIndex("video_count");
        int _folderNameIndex = cursor.getColumnIndex("folder_name");
        int _folderPathIndex = cursor.getColumnIndex("folder_path");
        int _folderCoverIndex = cursor.getColumnIndex("folder_cover");
        final long _dateModified;
        // Absent columns fall back to 0 for date_modified and to null for name and path, the three
        // constructor arguments.
        if (_dateModifiedIndex == -1) {
            _dateModified = 0;
        } else {
            _dateModified = cursor.getLong(_dateModifiedIndex);
        }
        final String _folderName;
        if (_folderNameIndex == -1) {
            _folderName = null;
        } else {
            _folderName = cursor.getString(_folderNameIndex);
        }
        final String _folderPath;
        if (_folderPathIndex == -1) {
            _folderPath = null;
        } else {
            _folderPath = cursor.getString(_folderPathIndex);
        }
        final FolderEntity _result = new FolderEntity(_dateModified, _folderName, _folderPath);
        // folder_id, video_count and folder_cover are set only when selected; otherwise they keep
        // whatever the constructor assigned.
        if (_folderIdIndex != -1) {
            final long _tmpFolderId;
            _tmpFolderId = cursor.getLong(_folderIdIndex);
                _result.setFolderId(_tmpFolderId);
        }
        if (_videoCountIndex != -1) {
            final int _tmpVideoCount;
            _tmpVideoCount = cursor.getInt(_videoCountIndex);
                _result.setVideoCount(_tmpVideoCount);
        }
        if (_folderCoverIndex != -1) {
            final String _tmpFolderCover;
            _tmpFolderCover = cursor.getString(_folderCoverIndex);
                _result.setFolderCover(_tmpFolderCover);
        }
        return _result;
    }

    /**
     * Fills the lists in contributingVideosMap, keyed by folder_id, with VideoEntity objects read
     * from the video table. The lists are the same objects the caller already put into its result
     * items, so adding to them here updates those items. observeFoldersWithVideos calls it once
     * per compute, after all folder rows have been read.
     */
    private void attachVideos(androidx.collection.ArrayMap<Long, ArrayList<VideoEntity>> contributingVideosMap) {
        final Set<Long> __mapKeySet = contributingVideosMap.keySet();
        // No folder ids means no lists to fill, so no query runs.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Too many keys for one query: load them in batches of 999.
        if (contributingVideosMap.size() > 999) {
            // The 999 cap keeps each IN list within SQLite's long-standing default limit of 999
            // bound parameters. Example: 2500 keys lead to recursive calls with 999, 999 and
            // finally 502 keys.
            androidx.collection.ArrayMap<Long, ArrayList<VideoEntity>> _tmpInnerMap = new androidx.collection.ArrayMap<>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = contributingVideosMap.size();
            while (_mapIndex < _limit) {
                // Each batch map holds the same ArrayList objects as the full map, so videos added
                // during the recursive call reach the caller's lists.
                _tmpInnerMap.put(contributingVideosMap.keyAt(_mapIndex), contributingVideosMap.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // _tmpIndex counts entries in the current batch while _mapIndex walks the full
                // map; a full batch is queried, and then a fresh map starts.
                if (_tmpIndex == 999) {
                    attachVideos(_tmpInnerMap);
                    _tmpInnerMap = new androidx.collection.ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            // Flushes the last partial batch, such as the 502 leftover keys in the 2500 case. With
            // an exact multiple such as 1998 keys it is 0, and no empty batch is queried.
            if (_tmpIndex > 0) {
                attachVideos(_tmpInnerMap);
            }
            // Returning here keeps the oversized map from also being sent as one query.
            return;
        }
        final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // Selects every stored video column so that each matched row can become a full
        // VideoEntity.
        _stringBuilder.append("SELECT `video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`,`recycle_bin_path` FROM `video` WHERE `folder_id` IN (");
        final int _inputSize = __mapKeySet.size();
        // Appends one ? per key, comma separated; for example, three keys give IN (?,?,?).
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : __mapKeySet) {
            // A null key binds NULL, and a NULL entry in an IN list matches no row, so that key's
            // list stays empty.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _itemKeyIndex = _cursor.getColumnIndex("folder_id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Every column here is named in the SELECT above, so getColumnIndexOrThrow finds each
            // one.
            final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
            final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
            final int _cursorIndexOfVideoSize = _cursor.getColumnIndexOrThrow("video_size");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("video_duration");
            final int _cursorIndexOfVideoLastWatchTime = _cursor.getColumnIndexOrThrow("video_last_watch_time");
            final int _cursorIndexOfVideoLastWatchProgress = _cursor.getColumnIndexOrThrow("video_last_watch_progress");
            final int _cursorIndexOfVideoWidth = _cursor.getColumnIndexOrThrow("video_width");
            final int _cursorIndexOfVideoHeight = _cursor.getColumnIndexOrThrow("video_height");
            final int _cursorIndexOfAudioTrack = _cursor.getColumnIndexOrThrow("audio_track");
            final int _cursorIndexOfVideoAudioTrackIndex = _cursor.getColumnIndexOrThrow("video_audio_track_index");
            final int _cursorIndexOfThumbnailErrorCount = _cursor.getColumnIndexOrThrow("thumbnail_error_count");
            final int _cursorIndexOfVideoPlayCount = _cursor.getColumnIndexOrThrow("video_play_count");
            final int _cursorIndexOfVideoTitle = _cursor.getColumnIndexOrThrow("video_title");
            final int _cursorIndexOfVideoThumbnail = _cursor.getColumnIndexOrThrow("video_thumbnail");
            final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
            final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
            final int _cursorIndexOfVideoPrivatePath = _cursor.getColumnIndexOrThrow("video_private_path");
            final int _cursorIndexOfVideoIsPrivate = _cursor.getColumnIndexOrThrow("video_is_private");
            final int _cursorIndexOfRecycleBinPath = _cursor.getColumnIndexOrThrow("recycle_bin_path");
            while (_cursor.moveToNext()) {
                // Rows with a NULL folder_id, or whose id has no list in the map, are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                    ArrayList<VideoEntity> _tmpRelation = contributingVideosMap.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final long _tmpVideoSize;
                        _tmpVideoSize = _cursor.getLong(_cursorIndexOfVideoSize);
                        final long _tmpDateModified;
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        final long _tmpVideoDuration;
                        _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                        final int _tmpVideoWidth;
                        _tmpVideoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                        final int _tmpVideoHeight;
                        _tmpVideoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                        final String _tmpVideoTitle;
                        _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
                        final String _tmpVideoThumbnail;
                        _tmpVideoThumbnail = _cursor.getString(_cursorIndexOfVideoThumbnail);
                        final String _tmpVideoPath;
                        _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
                        final String _tmpFolderPath;
                        _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                        final VideoEntity _videoItem;
                        // Nine columns go through the constructor; the remaining ones are applied
                        // with setters below.
                        _videoItem = new VideoEntity(_tmpVideoSize, _tmpDateModified, _tmpVideoDuration, _tmpVideoWidth, _tmpVideoHeight, _tmpVideoTitle, _tmpVideoThumbnail, _tmpVideoPath, _tmpFolderPath);
                        final long _tmpVideoId;
                        _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                            _videoItem.setVideoId(_tmpVideoId);
                        final long _tmpFolderId;
                        _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                            _videoItem.setFolderId(_tmpFolderId);
                        final long _tmpLastWatchTime;
                        _tmpLastWatchTime = _cursor.getLong(_cursorIndexOfVideoLastWatchTime);
                            _videoItem.setLastWatchTime(_tmpLastWatchTime);
                        final int _tmpLastWatchProgress;
                        _tmpLastWatchProgress = _cursor.getInt(_cursorIndexOfVideoLastWatchProgress);
                            _videoItem.setLastWatchProgress(_tmpLastWatchProgress);
                        final int _tmpAudioTrack;
                        _tmpAudioTrack = _cursor.getInt(_cursorIndexOfAudioTrack);
                            _videoItem.setAudioTrack(_tmpAudioTrack);
                        final int _tmpAudioTrackIndex;
                        _tmpAudioTrackIndex = _cursor.getInt(_cursorIndexOfVideoAudioTrackIndex);
                            _videoItem.setAudioTrackIndex(_tmpAudioTrackIndex);
                        final int _tmpErrorCount;
                        _tmpErrorCount = _cursor.getInt(_cursorIndexOfThumbnailErrorCount);
                            _videoItem.setThumbnailErrorCount(_tmpErrorCount);
                        final int _tmpPlayCount;
                        _tmpPlayCount = _cursor.getInt(_cursorIndexOfVideoPlayCount);
                            _videoItem.setPlayCount(_tmpPlayCount);
                        final String _tmpPrivatePath;
                        _tmpPrivatePath = _cursor.getString(_cursorIndexOfVideoPrivatePath);
                            _videoItem.setPrivatePath(_tmpPrivatePath);
                        final boolean _tmpIsPrivate;
                        final int _tmp;
                        // video_is_private is stored as an integer: any nonzero value reads as
                        // true, and 0 reads as false.
                        _tmp = _cursor.getInt(_cursorIndexOfVideoIsPrivate);
                        _tmpIsPrivate = _tmp != 0;
                            _videoItem.setPrivate(_tmpIsPrivate);
                        final String _tmpRecycleBinPath;
                        _tmpRecycleBinPath = _cursor.getString(_cursorIndexOfRecycleBinPath);
                            _videoItem.setRecycleBinPath(_tmpRecycleBinPath);
                            // Videos are appended in cursor order; the SELECT has no ORDER BY, so
                            // that order is whatever SQLite returns.
                            _tmpRelation.add(_videoItem);
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            _cursor.close();
        }
    }

    /**
     * Writes one folder through the INSERT OR REPLACE adapter and returns the row id that
     * insertAndReturnId reports. An exception from the adapter propagates, and then no id is
     * returned.
     */
    @Override
    public long insert(FolderEntity videoFolder) {
        // setTransactionSuccessful() is reached only when the adapter call returns without throwing.
        // endTransaction() runs in finally either way.
        this.__db.beginTransaction();
        long _result;
        try {
            _result = this.__insertionAdapterOfFolderEntity.insertAndReturnId(videoFolder);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return _result;
    }

    /**
     * Returns LiveData that runs the caller's query off the main thread through ComputableLiveData
     * and maps each row with readFolder. Only changes to the folder table trigger a rerun, even if
     * the query also reads other tables.
     */
    @Override
    public LiveData<List<FolderEntity>> observeFolders(androidx.sqlite.db.SupportSQLiteQuery query) {
        return new androidx.lifecycle.ComputableLiveData<List<FolderEntity>>() {
            // Created on the first compute and reused afterwards, so each returned LiveData
            // registers one observer with the tracker.
            private androidx.room.InvalidationTracker.Observer observer;

            @Override
            protected List<FolderEntity> compute() {
                if (observer == null) {
                    // onInvalidated calls invalidate(), which makes ComputableLiveData run
                    // compute() again and post the fresh list.
                    observer = new androidx.room.InvalidationTracker.Observer("folder") {
                        @Override
                        public void onInvalidated(Set<String> set) {
                            invalidate();
                        }
                    };
                    // addWeakObserver keeps only a weak reference; the observer field is what
                    // holds the observer while this ComputableLiveData is in use.
                    FolderDaoImpl.this.__db.getInvalidationTracker().addWeakObserver(observer);
                }

                // The caller's query is run unchanged, so its projection decides which
                // FolderEntity fields readFolder can fill.
                final Cursor _cursor = FolderDaoImpl.this.__db.query(query);
                try {
                    final List<FolderEntity> _result = new ArrayList<FolderEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FolderEntity _item;
                        _item = FolderDaoImpl.this.readFolder(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * Returns the first folder whose folder_id equals the argument, or null when no row matches.
     */
    @Override
    public FolderEntity getFolderById(long folderId) {
        final String _sql = "SELECT * FROM folder WHERE folder_id = ?";
        // acquire takes a pooled query object sized for one argument. It goes back to the pool
        // through release in finally, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, folderId);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // SELECT * returns every folder column, so the throwing lookup is used; a missing
            // column would raise IllegalArgumentException instead of silently reading defaults.
            final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            final int _cursorIndexOfVideoCount = _cursor.getColumnIndexOrThrow("video_count");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folder_name");
            final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
            final int _cursorIndexOfFolderCover = _cursor.getColumnIndexOrThrow("folder_cover");
            final FolderEntity _result;
            // moveToFirst is false on an empty result, which yields null; rows after the first are
            // not read.
            if (_cursor.moveToFirst()) {
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                // Date, name and path go through the constructor; id, count and cover are applied
                // with setters afterwards.
                _result = new FolderEntity(_tmpDateModified, _tmpFolderName, _tmpFolderPath);
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _result.setFolderId(_tmpFolderId);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _result.setVideoCount(_tmpVideoCount);
                final String _tmpFolderCover;
                _tmpFolderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _result.setFolderCover(_tmpFolderCover);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every folder row into a new list, which is empty when the table is empty. There is no
     * ORDER BY, so the order is SQLite's.
     */
    @Override
    public List<FolderEntity> getAllFolders() {
        final String _sql = "SELECT * FROM folder";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            final int _cursorIndexOfVideoCount = _cursor.getColumnIndexOrThrow("video_count");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folder_name");
            final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
            final int _cursorIndexOfFolderCover = _cursor.getColumnIndexOrThrow("folder_cover");
            final List<FolderEntity> _result = new ArrayList<FolderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FolderEntity _item;
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                _item = new FolderEntity(_tmpDateModified, _tmpFolderName, _tmpFolderPath);
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _item.setFolderId(_tmpFolderId);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpVideoCount);
                final String _tmpFolderCover;
                _tmpFolderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _item.setFolderCover(_tmpFolderCover);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns folders whose folder_path starts with the argument. For example, /a/b matches /a/b
     * and /a/b/c, and also /a/bc, because the test works on characters, not path segments.
     */
    @Override
    public List<FolderEntity> getFoldersByPathPrefix(String folderPath) {
        // The '%' is appended in SQL, so the argument is matched as a LIKE prefix. Any % or _
        // inside the argument also acts as a wildcard, and SQLite's LIKE ignores ASCII case by
        // default.
        final String _sql = "SELECT * FROM folder WHERE folder_path LIKE ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds NULL; NULL || '%' is NULL, and LIKE NULL matches nothing, so the
        // result is an empty list.
        if (folderPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderPath);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            final int _cursorIndexOfVideoCount = _cursor.getColumnIndexOrThrow("video_count");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folder_name");
            final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
            final int _cursorIndexOfFolderCover = _cursor.getColumnIndexOrThrow("folder_cover");
            final List<FolderEntity> _result = new ArrayList<FolderEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FolderEntity _item;
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                _item = new FolderEntity(_tmpDateModified, _tmpFolderName, _tmpFolderPath);
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _item.setFolderId(_tmpFolderId);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _item.setVideoCount(_tmpVideoCount);
                final String _tmpFolderCover;
                _tmpFolderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _item.setFolderCover(_tmpFolderCover);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Renames one folder inside a transaction. An unknown folderId changes no row and raises no
     * error; the affected-row count is not returned.
     */
    @Override
    public void updateNameAndPath(long folderId, String newName, String newPath) {
        // The statement is taken before the try block and handed back in finally, after
        // endTransaction(), whether or not the update succeeds.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateNameAndPath.acquire();
        this.__db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null name or path is stored as SQL NULL.
            if (newName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, newName);
            }
            _argIndex = 2;
            if (newPath == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, newPath);
            }
            _argIndex = 3;
            _stmt.bindLong(_argIndex, folderId);
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateNameAndPath.release(_stmt);
        }
    }

    /**
     * Deletes each given folder by id in one transaction. An empty collection runs no delete, and
     * an id with no row simply deletes nothing.
     */
    @Override
    public void deleteFolders(Collection<FolderEntity> folders) {
        this.__db.beginTransaction();
        try {
            // handleMultiple rebinds the delete statement for each entity and runs it. If one run
            // throws, the transaction is not marked successful, and earlier deletes in this call
            // are rolled back.
            this.__deletionAdapterOfFolderEntity.handleMultiple(folders);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates each given folder by id in one transaction, so either every row is rewritten or, on
     * an exception, none is.
     */
    @Override
    public void updateFolders(FolderEntity... videoFolders) {
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfFolderEntity.handleMultiple(videoFolders);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns LiveData pairing each row of the caller's folder query with that folder's videos.
     * compute() first turns every folder row into a FolderWithVideoEntity holding an empty list,
     * then fills all the lists through attachVideos. Videos therefore cost one extra query per 999
     * folders rather than one per folder.
     */
    @Override
    public LiveData<List<FolderWithVideoEntity>> observeFoldersWithVideos(androidx.sqlite.db.SupportSQLiteQuery query) {
        return new androidx.lifecycle.ComputableLiveData<List<FolderWithVideoEntity>>() {
            private androidx.room.InvalidationTracker.Observer observer;

            @Override
            protected List<FolderWithVideoEntity> compute() {
                if (observer == null) {
                    // Watches both tables because the result mixes folder rows and video rows; a
                    // change in either one reruns compute().
                    observer = new androidx.room.InvalidationTracker.Observer("video", "folder") {
                        @Override
                        public void onInvalidated(Set<String> set) {
                            invalidate();
                        }
                    };
                    FolderDaoImpl.this.__db.getInvalidationTracker().addWeakObserver(observer);
                }

                final Cursor _cursor = FolderDaoImpl.this.__db.query(query);
                try {
                    // Maps folder_id to its video list. Rows sharing a folder_id share one list,
                    // and attachVideos fills the lists after the loop.
                    final androidx.collection.ArrayMap<Long, ArrayList<VideoEntity>> _collectionVideo = new androidx.collection.ArrayMap<>();
                    // getColumnIndex is used instead of the throwing variant because the caller's
                    // query may omit any folder column.
                    final int _itemKeyIndex = _cursor.getColumnIndex("folder_id");
                    final int _cursorIndexOfDateModified = _cursor.getColumnIndex("date_modified");
                    final int _cursorIndexOfVideoCount = _cursor.getColumnIndex("video_count");
                    final int _cursorIndexOfFolderName = _cursor.getColumnIndex("folder_name");
                    final int _cursorIndexOfFolderPath = _cursor.getColumnIndex("folder_path");
                    final int _cursorIndexOfFolderCover = _cursor.getColumnIndex("folder_cover");
                    final List<FolderWithVideoEntity> _result = new ArrayList<FolderWithVideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FolderWithVideoEntity _item;
                        final FolderEntity _tmpEntity;
                        // && binds tighter than ||, so the folder is built when at least one
                        // folder column is both selected and non-null. Example: a row where all
                        // six are NULL or absent gives a null folder but still produces an item.
                        if (_itemKeyIndex != -1 && !_cursor.isNull(_itemKeyIndex) || _cursorIndexOfDateModified != -1 && !_cursor.isNull(_cursorIndexOfDateModified) || _cursorIndexOfVideoCount != -1 && !_cursor.isNull(_cursorIndexOfVideoCount) || _cursorIndexOfFolderName != -1 && !_cursor.isNull(_cursorIndexOfFolderName) || _cursorIndexOfFolderPath != -1 && !_cursor.isNull(_cursorIndexOfFolderPath) || _cursorIndexOfFolderCover != -1 && !_cursor.isNull(_cursorIndexOfFolderCover)) {
                            final long _tmpDateModified;
                            if (_cursorIndexOfDateModified == -1) {
                                _tmpDateModified = 0;
                            } else {
                                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                            }
                            final String _tmpFolderName;
                            if (_cursorIndexOfFolderName == -1) {
                                _tmpFolderName = null;
                            } else {
                                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                            }
                            final String _tmpFolderPath;
                            if (_cursorIndexOfFolderPath == -1) {
                                _tmpFolderPath = null;
                            } else {
                                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                            }
                            _tmpEntity = new FolderEntity(_tmpDateModified, _tmpFolderName, _tmpFolderPath);
                            if (_itemKeyIndex != -1) {
                                final long _tmpFolderId;
                                _tmpFolderId = _cursor.getLong(_itemKeyIndex);
                                _tmpEntity.setFolderId(_tmpFolderId);
                            }
                            if (_cursorIndexOfVideoCount != -1) {
                                final int _tmpVideoCount;
                                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                                _tmpEntity.setVideoCount(_tmpVideoCount);
                            }
                            if (_cursorIndexOfFolderCover != -1) {
                                final String _tmpFolderCover;
                                _tmpFolderCover = _cursor.getString(_cursorIndexOfFolderCover);
                                _tmpEntity.setFolderCover(_tmpFolderCover);
                            }
                        } else {
                            _tmpEntity = null;
                        }
                        _item = new FolderWithVideoEntity();
                        final FolderEntity _tmpVideoFolder;
                        // Without a folder_id the item gets no video list at all. With one, it
                        // gets the list shared through _collectionVideo, which is still empty at
                        // this point.
                        if (_cursor.isNull(_itemKeyIndex)) {
                            _tmpVideoFolder = _tmpEntity;
                        } else {
                            final long _tmpKey = _cursor.getLong(_itemKeyIndex);
                            // Example: two rows with folder_id 7 both receive the same list, so
                            // attachVideos fills it once for both.
                            ArrayList<VideoEntity> _tmpRelation = _collectionVideo.get(_tmpKey);
                            if (_tmpRelation == null) {
                                _tmpRelation = new ArrayList<VideoEntity>();
                                _collectionVideo.put(_tmpKey, _tmpRelation);
                            }
                            _item.setVideos(_tmpRelation);
                            _tmpVideoFolder = _tmpEntity;
                        }
                            _item.setFolder(_tmpVideoFolder);
                            _result.add(_item);
                    }
                    // Runs after the cursor loop so that every folder id is known; videos land in
                    // the lists already attached to the items in _result.
                    FolderDaoImpl.this.attachVideos(_collectionVideo);
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    /**
     * Returns the first folder whose folder_path equals the argument exactly, or null when none
     * matches.
     */
    @Override
    public FolderEntity getFolderByPath(String folderPath) {
        final String _sql = "SELECT * FROM folder WHERE folder_path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // With a null path the WHERE becomes folder_path = NULL, which is never true, so null is
        // returned.
        if (folderPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderPath);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfFolderId = _cursor.getColumnIndexOrThrow("folder_id");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            final int _cursorIndexOfVideoCount = _cursor.getColumnIndexOrThrow("video_count");
            final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folder_name");
            final int _cursorIndexOfFolderPath = _cursor.getColumnIndexOrThrow("folder_path");
            final int _cursorIndexOfFolderCover = _cursor.getColumnIndexOrThrow("folder_cover");
            final FolderEntity _result;
            // Only the first row is read; if several folders share the path, which one comes first
            // is up to SQLite.
            if (_cursor.moveToFirst()) {
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final String _tmpFolderName;
                _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
                final String _tmpFolderPath;
                _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
                _result = new FolderEntity(_tmpDateModified, _tmpFolderName, _tmpFolderPath);
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                _result.setFolderId(_tmpFolderId);
                final int _tmpVideoCount;
                _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
                _result.setVideoCount(_tmpVideoCount);
                final String _tmpFolderCover;
                _tmpFolderCover = _cursor.getString(_cursorIndexOfFolderCover);
                _result.setFolderCover(_tmpFolderCover);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
