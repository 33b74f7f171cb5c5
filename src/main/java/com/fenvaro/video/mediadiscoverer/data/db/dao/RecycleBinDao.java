/*
 * Declares recycle-bin storage for RecycleBinEntity: an insert returning a long, a delete taking
 * any number of entities, and a LiveData list.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;

import java.util.List;

public interface RecycleBinDao {

    long insert(RecycleBinEntity video);

    void delete(RecycleBinEntity... recycleBinEntities);

    LiveData<List<RecycleBinEntity>> observeAll();

}
