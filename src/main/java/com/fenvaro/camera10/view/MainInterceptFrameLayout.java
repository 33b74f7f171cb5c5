/*
 * FrameLayout that, while its flag is true (the default), takes every gesture from its children
 * and handles it in its own onTouchEvent. setIsIntercept(false) lets events reach the children
 * again.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MainInterceptFrameLayout extends FrameLayout {
    public MainInterceptFrameLayout(Context context) {
        this(context, null);
    }

    public MainInterceptFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainInterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    private boolean intercepting = true;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("MainFrameLayout", "onInterceptTouchEvent: " + intercepting);
        // Once this returns true, the child that had the gesture gets ACTION_CANCEL, and the rest
        // of that gesture comes straight to onTouchEvent.
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.d("MainFrameLayout", "onTouchEvent: ");
        // The default handling consumes the event only when this layout is clickable; otherwise
        // the event goes back up to the parent.
        return super.onTouchEvent(event);
    }

    public void setIsIntercept(boolean isIntercept) {
        Log.d("MainFrameLayout", "setIsIntercept: " + isIntercept);
        intercepting = isIntercept;
    }
}
