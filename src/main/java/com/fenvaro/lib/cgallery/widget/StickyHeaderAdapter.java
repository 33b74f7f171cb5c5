package com.fenvaro.lib.cgallery.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose header rows MediaItemDecoration keeps at the top while their section scrolls.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {
    VH createHeaderViewHolder(ViewGroup parent);

    void bindHeaderViewHolder(VH holder, int position);

    boolean isHeader(int itemPosition);
}
