/*
 * Declares the folder storage contract that FolderDaoImpl fulfils. It covers synchronous lookups
 * and writes on the folder table, plus two LiveData reads whose SQL the caller supplies, one of
 * which pairs each folder with its rows from the video table.
 */
package com.fenvaro.video.mediadiscoverer.data.db.dao;

import androidx.lifecycle.LiveData;

import com.fenvaro.video.mediadiscoverer.data.entity.FolderEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.FolderWithVideoEntity;

import java.util.Collection;
import java.util.List;

public interface FolderDao {
    public abstract long insert(FolderEntity folderEntity);

    public abstract LiveData<List<FolderEntity>> observeFolders(androidx.sqlite.db.SupportSQLiteQuery query);

    FolderEntity getFolderById(long folderId);

    List<FolderEntity> getAllFolders();

    /**
     * Matched as a LIKE prefix, so folders nested under the given path are returned too.
     */
    List<FolderEntity> getFoldersByPathPrefix(String folderPath);

    void updateNameAndPath(long folderId, String newName, String newPath);

    void deleteFolders(Collection<FolderEntity> folders);

    void updateFolders(FolderEntity... videoFolders);

    public abstract LiveData<List<FolderWithVideoEntity>> observeFoldersWithVideos(androidx.sqlite.db.SupportSQLiteQuery query);

    FolderEntity getFolderByPath(String folderPath);
}
