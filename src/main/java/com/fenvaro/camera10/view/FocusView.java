/*
 * Draws a focus marker and sets its colour and visibility from FocusManager.FocusUI callbacks. The
 * marker is a small circle inside a rounded square, with four tick marks. setFocusPosition only
 * stores the touch point, and onFocusStarted then copies it into the drawing centre, so the
 * position has to be set before the start call; onCenterFocusStarted uses the middle of the view
 * instead. Each start runs an animator from 1.5 to 1 through setScale, which repaints the marker.
 * Success paints it green, failure red, and clearFocus hides it; onDraw reads the centre, scale,
 * hidden flag and paint colour that these callbacks set.
 */
package com.fenvaro.camera10.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.lib.cameracompat.FocusManager;

public class FocusView extends View implements FocusManager.FocusUI {
    public interface FocusCallback {
        void onFocused();
    }

    private int centerX;
    private int centerY;
    private int touchX;
    private int touchY;

    private float scale = 1f;
    private boolean hidden = false;
    private Paint paint;

    private RectF focusRect;
    private ObjectAnimator scaleAnimator;

    private FocusCallback focusCallback;

    /**
     * Created with the Looper of the thread that builds the view. onFocusSucceeded uses it to
     * deliver onFocused later rather than inside the callback.
     */
    private Handler handler = new Handler();

    /**
     * Kept in a field so that every start, cancel and clear can remove a pending delayed hide with
     * removeCallbacks.
     */
    private Runnable clearFocusRunnable = new Runnable() {
        @Override
        public void run() {
            clearFocus();
        }
    };

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The property name "Scale" resolves to setScale. The marker starts at 1.5 (150 px
        // half-side) and shrinks to 1 (100 px). Auto-cancel stops a running animation of the same
        // property when a new focus starts.
        scaleAnimator = ObjectAnimator.ofFloat(this, "Scale", 1.5f, 1f);
        scaleAnimator.setAutoCancel(true);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        focusRect = new RectF();
    }

    @Override
    public void onFocusStarted() {
        // Drops any hide queued by an earlier success, so it cannot blank this new marker while it
        // animates.
        removeCallbacks(clearFocusRunnable);
        hidden = false;
        paint.setColor(Color.WHITE);
        centerX = touchX;
        centerY = touchY;
        scaleAnimator.start();

    }

    @Override
    public void setFocusPosition(float x, float y) {
        // Only stored here; the marker moves there on the next onFocusStarted.
        touchX = (int) x;
        touchY = (int) y;
    }

    @Override
    public void onFocusFailed(boolean timeout) {
        // Timeout and plain failure both turn the marker red. Nothing schedules a hide, so the red
        // marker stays until clearFocus or the next start.
        paint.setColor(Color.RED);
        postInvalidate();
    }

    @Override
    public void onCenterFocusStarted() {
        hidden = false;
        removeCallbacks(clearFocusRunnable);
        paint.setColor(Color.WHITE);
        // Before the first layout, getWidth() and getHeight() are 0, so the marker would centre at
        // (0, 0).
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        scaleAnimator.start();
    }

    @Override
    public void onFocusSucceeded(boolean autoClear) {
        paint.setColor(Color.GREEN);
        postInvalidate();
        // With autoClear the marker hides after 1000 ms unless a start, cancelFocus or clearFocus
        // removes the runnable first.
        if (autoClear) {
            postDelayed(clearFocusRunnable, 1000);
        }
        // The callback is read when the posted runnable runs, so a callback set or cleared in
        // between is the one that counts.
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                if (focusCallback != null) focusCallback.onFocused();
            }
        });
    }

    @Override
    public void cancelFocus() {
        removeCallbacks(clearFocusRunnable);
        // Stops the shrink at its current scale. The marker stays visible in its current colour.
        scaleAnimator.cancel();
    }

    @Override
    public void clearFocus() {
        // Only the flag is set; onFocusStarted and onCenterFocusStarted set it back to false.
        hidden = true;
        removeCallbacks(clearFocusRunnable);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hidden) {
            //width=3.
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, 15 * scale, paint);

            // The half-side of the square grows with scale: at 1 it spans centerX−100 to
            // centerX+100, at 1.5 it spans ±150, and the circle radius goes from 15 to 22.5.
            float length = scale * 100;
            focusRect.left = centerX - length;
            focusRect.right = centerX + length;
            focusRect.top = centerY - length;
            focusRect.bottom = centerY + length;

            canvas.drawRoundRect(focusRect, 5, 5, paint);

            // Tick length truncates: scale 1 gives 15 px, scale 1.5 gives 22 px. Each tick runs
            // inward from the middle of one side.
            int w = (int) (scale * 15);
            //left+
            canvas.drawLine(focusRect.left, centerY, focusRect.left + w, centerY, paint);
            //right-
            canvas.drawLine(focusRect.right - w, centerY, focusRect.right, centerY, paint);

            canvas.drawLine(centerX, focusRect.top, centerX, focusRect.top + w, paint);
            canvas.drawLine(centerX, focusRect.bottom - w, centerX, focusRect.bottom, paint);

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout pass moves the centre back to the middle of the view, including after a
        // touch-placed focus.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * Called by the animator on each frame. postInvalidate lets the repaint be requested from any
     * thread.
     */
    public void setScale(float scale) {
        this.scale = scale;
        postInvalidate();
    }
}
