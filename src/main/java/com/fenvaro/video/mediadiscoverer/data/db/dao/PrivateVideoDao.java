package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import java.util.List;

public interface PrivateVideoDao {
    public abstract long insert(PrivateVideoEntity videoEntity);

    /**
     * The caller builds this query, so the columns returned depend on that query.
     */
    public abstract LiveData<List<PrivateVideoEntity>> observeAll(a.s.a.e_2 query);

    void deleteById(long id);

    void deleteVideos(PrivateVideoEntity... videos);
}
