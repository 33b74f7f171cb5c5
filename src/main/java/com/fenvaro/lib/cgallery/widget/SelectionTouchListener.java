package com.fenvaro.lib.cgallery.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a grid. After startSelection(position), moving the finger selects every item
 * from that position to the one under the finger; moving back unselects what the range no longer
 * covers. Lifting the finger ends it. Added to the RecyclerView as an OnItemTouchListener.
 */
public class SelectionTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * The grid that drag selection acts on.
     */
    public interface OnDragSelectListener {
        void selectItemAt(int position);

        /**
         * Both ends inclusive.
         */
        void selectRange(int from, int to, boolean selected);

        void onItemMoved(int position);
    }

    private final OnDragSelectListener adapter;
    private boolean selecting;
    private int startPosition;
    private int lastPosition;

    private SelectionTouchListener(OnDragSelectListener adapter) {
        this.adapter = adapter;
    }

    public void startSelection(int position) {
        selecting = true;
        startPosition = position;
        lastPosition = position;
        adapter.selectItemAt(position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (!selecting) {
            return false;
        }
        onTouchEvent(recyclerView, event);
        return selecting;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                moveTo(position);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selecting = false;
        }
    }

    private void moveTo(int position) {
        int oldFrom = Math.min(startPosition, lastPosition);
        int oldTo = Math.max(startPosition, lastPosition);
        int from = Math.min(startPosition, position);
        int to = Math.max(startPosition, position);
        // the part of the old range that the new one leaves out
        if (oldFrom < from) {
            adapter.selectRange(oldFrom, from - 1, false);
        }
        if (oldTo > to) {
            adapter.selectRange(to + 1, oldTo, false);
        }
        adapter.selectRange(from, to, true);
        lastPosition = position;
        adapter.onItemMoved(position);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public static class Builder {
        private OnDragSelectListener adapter;

        public Builder(Context context) {
        }

        public Builder setAdapter(OnDragSelectListener adapter) {
            this.adapter = adapter;
            return this;
        }

        public SelectionTouchListener build() {
            return new SelectionTouchListener(adapter);
        }
    }
}
