package app.gallery.listener;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import java.util.List;

/**
 * A grid whose items can be selected, as a selection manager drives it.
 */
public interface SelectionListener {
    void setSelectionMode(boolean selectionMode);

    boolean isSelectionMode();

    List<MediaItem> getSelectedItems();

    void setCountListener(CountListener listener);

    /**
     * Selects every item; the listener hears of it once the new selection is published.
     */
    void setDataListener(DataChangeListener listener);
}
