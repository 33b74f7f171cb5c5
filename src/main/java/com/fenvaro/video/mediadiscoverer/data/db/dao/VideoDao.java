/*
 * Declares the video storage operations for VideoEntity objects: synchronous writes and reads,
 * plus two LiveData streams. The observe methods take a SupportSQLiteQuery built by the caller, so
 * the SQL they run is chosen outside this interface.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.Collection;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface VideoDao {

    void deleteAll(Collection<VideoEntity> videos);

    void replaceAll(List<VideoEntity> videos);

    void update(VideoEntity... videos);

    void delete(VideoEntity... videos);

    LiveData<List<VideoEntity>> observeRecent(SupportSQLiteQuery query);

    LiveData<List<VideoEntity>> observeVideos(SupportSQLiteQuery query);

    List<VideoEntity> getAll();

    long insert(VideoEntity video);

    List<VideoEntity> getByFolderId(long folderId);

    void updatePaths(long videoId, String videoPath, String folderPath);
}
