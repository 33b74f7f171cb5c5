/*
 * Turns an AppCompatSeekBar upright by swapping width and height in sizing and measuring and by
 * rotating the canvas −90° before drawing. Touches set progress from the vertical position, with
 * the top at the maximum. The fromUser flag is true only while a touch is setting progress, so a
 * change listener can call getFromUser to tell touch changes from code changes.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright, its maximum at the top. getFromUser tells a change made by a touch
 * from one made by code while the listener runs.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private boolean fromUser;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getFromUser() {
        return fromUser;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass is given swapped sizes, so it lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // After measuring with swapped specs, the result is swapped back into the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // The −90° rotation followed by a shift of one height maps the horizontal bar onto the
        // vertical view, with its end at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            fromUser = true;
            // Progress counts up from the bottom, for example max 100, height 400 and y 100 give
            // 100 − 25 = 75.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            fromUser = false;
            // Re-runs the swapped size change with the current size after the progress change.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            return true;
        }
        // Cancel is consumed without a progress change; other actions are passed on.
        return action == MotionEvent.ACTION_CANCEL;
    }
}
