/*
 * Callbacks for the item menu and tap actions of EditGridView, each identified by the cell's
 * adapter position.
 */
package com.fenvaro.lib.grid.simple;

import android.net.Uri;
import android.view.View;

public interface GridItemActionListener {
    void onImagePicked(Uri uri, int position);

    void onItemDeleted(int position);

    void onItemDuplicated(int position);

    void onItemEdited(View view, int position, GridLayoutConfig configuration);
}
