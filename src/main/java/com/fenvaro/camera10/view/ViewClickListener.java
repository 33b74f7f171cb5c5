/*
 * Callback that receives the view clicked in a dialog.
 */
package com.fenvaro.camera10.view;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(View v);
}
