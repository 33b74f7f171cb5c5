/*
 * Combines Observable with a DataSource2 of media lists, adding single-item add, remove and
 * update, plus start and reload.
 */
package app.gallery.media;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.List;

import media.sync.DataSource2;

public interface MediaSource extends Observable, DataSource2<List<MediaItem>> {

    void add(MediaItem mediaItem);

    void remove(MediaItem mediaItem);

    void update(MediaItem mediaItem);

    void start();

    void reload();
}
