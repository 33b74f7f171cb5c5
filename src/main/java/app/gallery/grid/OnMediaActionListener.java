/*
 * Callbacks a grid adapter sends for a tap on a view with its items, and for a long press.
 */
package app.gallery.grid;

import android.view.View;

import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

public interface OnMediaActionListener {
    void onViewClick(View view, BaseItem... items);

    void onItemLongClick(MediaItem item, int position);
}
