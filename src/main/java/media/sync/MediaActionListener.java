/*
 * Declares six callbacks: two with no arguments, and four that each receive one MediaItem.
 */
package media.sync;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

public interface MediaActionListener {
    void initAll();

    void addItem(MediaItem item);

    void startAll();

    void deleteItem(MediaItem item);

    void updateItem(MediaItem item);

    void notifyItem(MediaItem item);
}
