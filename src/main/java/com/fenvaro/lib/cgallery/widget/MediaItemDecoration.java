/*
 * Draws a sticky header over the list. It finds the header of the first visible child by walking
 * back through adapter positions, binds it into one reused holder, measures it to the list's inner
 * width and draws it at the top padding. When the next section's header row is visible, the drawn
 * header shifts up so its bottom meets that row's top.
 */
package com.fenvaro.lib.cgallery.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section at the top of the list over the list (a sticky header). The
 * next section's header pushes it up as it arrives.
 */
public class MediaItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter<RecyclerView.ViewHolder> adapter;
    /**
     * Created lazily once and rebound on every frame.
     */
    private RecyclerView.ViewHolder header;

    public MediaItemDecoration(StickyHeaderAdapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // The first child may report NO_POSITION (-1), for example during removal animations; the
        // loop then does not run and the method returns without drawing.
        int headerPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        // Walks back one position at a time, so the cost grows with the number of items above the
        // first visible one in its section.
        while (headerPosition >= 0 && !adapter.isHeader(headerPosition)) {
            headerPosition--;
        }
        if (headerPosition < 0) {
            return;
        }
        if (header == null) {
            header = adapter.createHeaderViewHolder(parent);
        }
        adapter.bindHeaderViewHolder(header, headerPosition);
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Exact width and unspecified height give the header its natural height. It is laid out at
        // the origin because its position comes from the canvas translation.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && adapter.isHeader(position)) {
                // For example, with header height 60, top padding 0 and the next header's top at
                // 40, top becomes min(0, 40 - 60) = -20, so the drawn header ends exactly where
                // the next one begins.
                top = Math.min(top, child.getTop() - view.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        view.draw(canvas);
        canvas.restore();
    }
}
