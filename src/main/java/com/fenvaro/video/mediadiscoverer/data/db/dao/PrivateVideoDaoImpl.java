package com.fenvaro.video.mediadiscoverer.data.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;
import androidx.room.g_2;
import androidx.room.j;
import androidx.room.p;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import a.s.a.e_2;
import a.s.a.f_2;

/**
 * Maps PrivateVideoEntity to the `private` table. Every write runs between __db.c() and __db.e().
 * __db.l() is reached only when the write itself did not throw.
 */
public class PrivateVideoDaoImpl implements PrivateVideoDao {
    private final j __db;

    private final androidx.room.c_2<PrivateVideoEntity> __insertionAdapterOfPrivateVideoEntity;

    private final b_2<PrivateVideoEntity> __updateAdapterOfPrivateVideoEntity;

    private final p __preparedStmtOfDeleteById;

    public PrivateVideoDaoImpl(j __db) {
        this.__db = __db;
        this.__insertionAdapterOfPrivateVideoEntity = new androidx.room.c_2<PrivateVideoEntity>(__db) {
            @Override
            public String c() {
                // nullif(?, 0) stores a video id of 0 as NULL, while any other id is stored as
                // given (42 stays 42). OR REPLACE means a row that conflicts on a key is replaced
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `private`(`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`,`recycle_bin_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(f_2 stmt, PrivateVideoEntity value) {
                stmt.a(1, value.getVideoId());
                stmt.a(2, value.getFolderId());
                stmt.a(3, value.getVideoSize());
                stmt.a(4, value.getDateModified());
                stmt.a(5, value.getVideoDuration());
                stmt.a(6, value.getLastWatchTime());
                stmt.a(7, value.getLastWatchProgress());
                stmt.a(8, value.getVideoWidth());
                stmt.a(9, value.getVideoHeight());
                stmt.a(10, value.getAudioTrack());
                stmt.a(11, value.getAudioTrackIndex());
                stmt.a(12, value.getThumbnailErrorCount());
                stmt.a(13, value.getPlayCount());
                // A null string goes through the one-argument form at the same index, so the
                // column gets no text value. Only the five path/title strings and recycle_bin_path
                // can take this branch.
                if (value.getTitle() == null) {
                    stmt.a(14);
                } else {
                    stmt.a(14, value.getTitle());
                }
                if (value.getThumbnail() == null) {
                    stmt.a(15);
                } else {
                    stmt.a(15, value.getThumbnail());
                }
                if (value.getVideoPath() == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.getVideoPath());
                }
                if (value.getFolderPath() == null) {
                    stmt.a(17);
                } else {
                    stmt.a(17, value.getFolderPath());
                }
                if (value.getPrivatePath() == null) {
                    stmt.a(18);
                } else {
                    stmt.a(18, value.getPrivatePath());
                }
                final int _tmp;
                // The boolean is stored as an integer: true binds 1 and false binds 0.
                _tmp = value.isPrivate() ? 1 : 0;
                stmt.a(19, _tmp);
                if (value.getRecycleBinPath() == null) {
                    stmt.a(20);
                } else {
                    stmt.a(20, value.getRecycleBinPath());
                }
            }
        };
        // Deletion adapter is built but never kept; nothing uses it.
        new b_2<PrivateVideoEntity>(__db) {
            @Override
            public String c() {
                return "DELETE FROM `private` WHERE `video_id` = ?";
            }

            @Override
            public void a(f_2 stmt, PrivateVideoEntity value) {
                stmt.a(1, value.getVideoId());
            }
        };
        this.__updateAdapterOfPrivateVideoEntity = new b_2<PrivateVideoEntity>(__db) {
            @Override
            public String c() {
                // OR ABORT makes a constraint conflict stop this statement instead of replacing a
                // row. Because SET `video_id` and WHERE `video_id` bind the same getVideoId(),
                // this update never changes a row's id.
                return "UPDATE OR ABORT `private` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ?,`recycle_bin_path` = ? WHERE `video_id` = ?";
            }

            @Override
            public void a(f_2 stmt, PrivateVideoEntity value) {
                stmt.a(1, value.getVideoId());
                stmt.a(2, value.getFolderId());
                stmt.a(3, value.getVideoSize());
                stmt.a(4, value.getDateModified());
                stmt.a(5, value.getVideoDuration());
                stmt.a(6, value.getLastWatchTime());
                stmt.a(7, value.getLastWatchProgress());
                stmt.a(8, value.getVideoWidth());
                stmt.a(9, value.getVideoHeight());
                stmt.a(10, value.getAudioTrack());
                stmt.a(11, value.getAudioTrackIndex());
                stmt.a(12, value.getThumbnailErrorCount());
                stmt.a(13, value.getPlayCount());
                if (value.getTitle() == null) {
                    stmt.a(14);
                } else {
                    stmt.a(14, value.getTitle());
                }
                if (value.getThumbnail() == null) {
                    stmt.a(15);
                } else {
                    stmt.a(15, value.getThumbnail());
                }
                if (value.getVideoPath() == null) {
                    stmt.a(16);
                } else {
                    stmt.a(16, value.getVideoPath());
                }
                if (value.getFolderPath() == null) {
                    stmt.a(17);
                } else {
                    stmt.a(17, value.getFolderPath());
                }
                if (value.getPrivatePath() == null) {
                    stmt.a(18);
                } else {
                    stmt.a(18, value.getPrivatePath());
                }
                final int _tmp;
                _tmp = value.isPrivate() ? 1 : 0;
                stmt.a(19, _tmp);
                if (value.getRecycleBinPath() == null) {
                    stmt.a(20);
                } else {
                    stmt.a(20, value.getRecycleBinPath());
                }
                // Index 21 is the WHERE placeholder. It must stay the entity's own id, so the
                // entity updates the row it was read from.
                stmt.a(21, value.getVideoId());
            }
        };
        this.__preparedStmtOfDeleteById = new p(__db) {
            @Override
            public String c() {
                final String _query = "DELETE FROM private WHERE video_id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(PrivateVideoEntity video) {
        // __db.e() sits in finally so it runs on success and on exception. An exception from
        // b(video) skips __db.l() and propagates after e().
        __db.c();
        try {
            final long _result = __insertionAdapterOfPrivateVideoEntity.b(video);
            __db.l();
            return _result;
        } finally {
            __db.e();
        }
    }

    @Override
    public void update(PrivateVideoEntity... videos) {
        // Every entity in the varargs array is handled inside one c()/e() bracket. If one throws,
        // l() is skipped for the whole call.
        __db.c();
        try {
            __updateAdapterOfPrivateVideoEntity.a(videos);
            __db.l();
        } finally {
            __db.e();
        }
    }

    @Override
    public void deleteById(long id) {
        // The statement is taken before the try and handed back in finally after __db.e(). It is
        // returned even when binding or e() on the statement throws.
        final f_2 _stmt = __preparedStmtOfDeleteById.a();
        __db.c();
        try {
            _stmt.a(1, id);
            _stmt.e();
            __db.l();
        } finally {
            __db.e();
            __preparedStmtOfDeleteById.a(_stmt);
        }
    }

    @Override
    public LiveData<List<PrivateVideoEntity>> observeAll(e_2 query) {
        return new androidx.lifecycle.c_2<List<PrivateVideoEntity>>() {
            private g_2.c_2 _observer;

            @Override
            protected List<PrivateVideoEntity> a() {
                // The observer is created on the first a() call and registered once. Later calls
                // reuse it instead of registering another one.
                if (_observer == null) {
                    // The observer names only the `private` table, whatever tables the caller's
                    // query reads. Its callback calls c() for any change set it receives.
                    _observer = new g_2.c_2("private") {
                        @Override
                        public void a(Set<String> tables) {
                            c();
                        }
                    };
                    __db.g().b(_observer);
                }
                // The cursor is closed in finally, so a failure while reading a row still releases
                // it.
                final Cursor _cursor = __db.a(query);
                try {
                    final List<PrivateVideoEntity> _result = new ArrayList<PrivateVideoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PrivateVideoEntity _item;
                        _item = __PrivateVideoEntity_readEntity(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.b();
    }

    /**
     * Builds one entity from the cursor's current row. The caller moves the cursor; this method
     * does not.
     */
    private PrivateVideoEntity __PrivateVideoEntity_readEntity(Cursor cursor) {
        // getColumnIndex returns -1 for a column the query did not select. Each field below is set
        // only when its column is present, so partial projections do not throw.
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

        // Fields whose column is absent keep whatever value new PrivateVideoEntity() leaves in
        // them.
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
            // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
            // false.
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
