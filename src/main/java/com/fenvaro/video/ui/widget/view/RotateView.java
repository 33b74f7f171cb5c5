/*
 * Draws a dial as a circle with a pointer and turns it by touch. Each touch turns its angle around
 * the centre into degrees clockwise from straight down. setDegree clamps the degrees to
 * minDegree..maxDegree and redraws, and the listener then gets the clamped degree and its fraction
 * of that range.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial turned by dragging around its centre. Degrees run clockwise from straight down and stay
 * within minDegree..maxDegree; the listener gets the degree and its place in that range (0..1).
 */
public class RotateView extends View {
    /**
     * Public range bounds; set them before calling setDegree, since the clamp reads them.
     */
    public float minDegree = 0;
    public float maxDegree = 360;
    /**
     * Always within minDegree..maxDegree after setDegree.
     */
    private float degree;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnChangeListener {
        void onChange(float degree, float progress);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setDegree(float degree) {
        // For example, with a range of 30..330, a touch at 350 degrees is clamped to 330.
        this.degree = Math.max(minDegree, Math.min(maxDegree, degree));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // Swapping the arguments and negating dx makes 0 point straight down and turns clockwise
        // on screen: left of centre is 90, up is 180, and right is -90.
        float touched = (float) Math.toDegrees(Math.atan2(-dx, dy));
        // Negative angles are wrapped into 0..360, so right of centre becomes 270.
        setDegree(touched < 0 ? touched + 360 : touched);
        if (listener != null) {
            // Progress is the clamped degree's share of the range, for example 180 in 30..330
            // gives 0.5.
            listener.onChange(degree, (degree - minDegree) / (maxDegree - minDegree));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        paint.setColor(isEnabled() ? Color.LTGRAY : Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.save();
        // Canvas rotation is clockwise, so the pointer drawn straight down ends up at the current
        // degree.
        canvas.rotate(degree, cx, cy);
        paint.setColor(Color.BLACK);
        canvas.drawLine(cx, cy, cx, cy + radius, paint);
        canvas.restore();
    }
}
