package app.gallery.data;

import androidx.room.RoomDatabase;

import com.fenvaro.lib.cgallery.datas.sync.MediaItemDao;

import media.sync.DataRepository;

/**
 * The database side of DataRepository: its Room database and DAO, opened (with the sync) on first
 * use.
 */
public class MediaDatabase {
    private static final MediaDatabase instance = new MediaDatabase();

    public static MediaDatabase getInstance() {
        return instance;
    }

    public MediaItemDao getMediaItemDao() {
        return DataRepository.getInstance().initAll();
    }

    public RoomDatabase getDatabase() {
        return DataRepository.getInstance().startAll();
    }
}
