package com.fenvaro.lib.cgallery.datas.sync;

import androidx.room.RoomDatabase;

/**
 * The gallery's Room database ("cgallery-db"): tables ImageItem and VideoItem, version 1. Room
 * builds it as AppMediaDatabase_Impl.
 */
public abstract class AppMediaDatabase extends RoomDatabase {

    public abstract MediaItemDao mediaItemDao();
}
