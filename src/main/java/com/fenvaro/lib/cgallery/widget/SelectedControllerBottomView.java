/*
 * Inflates the three action views, enables them from the list passed to setSelectedItems, and
 * forwards each tap to the callback. The constructor applies an empty selection, so all three
 * start disabled.
 */
package com.fenvaro.lib.cgallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.filter.hdcamera.prok.R;

import java.util.List;

/**
 * The bar below a grid in selection mode: collage (edit), share, delete. Share and delete need a
 * selection; the collage editor takes 2 to 9 photos.
 */
public class SelectedControllerBottomView extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void edit();

        void share();

        void delete();
    }

    private final View editView;
    private final View shareView;
    private final View deleteView;
    private Callback callback;

    public SelectedControllerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cgallery_selected_bottom, this, true);
        editView = findViewById(R.id.cgallery_selected_edit);
        shareView = findViewById(R.id.cgallery_selected_share);
        deleteView = findViewById(R.id.cgallery_selected_delete);
        editView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Null counts as an empty selection, so edit, share and delete start disabled.
        setSelectedItems(null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSelectedItems(List<MediaItem> items) {
        int count = items == null ? 0 : items.size();
        // The loop stops at the first item that is not an ImageItem. For example, three photos and
        // a video disable edit but leave share and delete enabled; a single photo also disables
        // edit.
        boolean photos = count >= 2 && count <= 9;
        for (int i = 0; photos && i < count; i++) {
            photos = items.get(i) instanceof ImageItem;
        }
        editView.setEnabled(photos);
        shareView.setEnabled(count > 0);
        deleteView.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v == editView) {
            callback.edit();
        } else if (v == shareView) {
            callback.share();
        } else {
            callback.delete();
        }
    }
}
