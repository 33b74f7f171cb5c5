/*
 * Declares the storage operations on private video records, mixing single-row and varargs batch
 * writes with one read that returns LiveData for a query the caller builds.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface PrivateVideoDao {

    long insert(PrivateVideoEntity video);

    void deleteById(long id);

    LiveData<List<PrivateVideoEntity>> observeAll(SupportSQLiteQuery query);

    void update(PrivateVideoEntity... videos);

    void deleteVideos(PrivateVideoEntity... videos);
}
