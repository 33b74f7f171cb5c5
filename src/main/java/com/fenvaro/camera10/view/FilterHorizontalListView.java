package com.fenvaro.camera10.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The filter strip, which can be scrolled to a filter's offset.
 */
public class FilterHorizontalListView extends HorizontalListView {

    public FilterHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToOffset(int offset) {
        smoothScrollTo(offset, 0);
    }
}
