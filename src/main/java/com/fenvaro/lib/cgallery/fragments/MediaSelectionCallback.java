package com.fenvaro.lib.cgallery.fragments;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

/**
 * Selection callbacks for a media grid.
 */
public interface MediaSelectionCallback {

    void selectItem(MediaItem item);

    /**
     * Implementations may leave this empty, as AlbumChildrenFragment2 does.
     */
    void deselectItem(MediaItem item);

    void clear();

}
