/*
 * Draws a row of slots, auto first and then each shutter speed kept by setTimeRange, and lets a
 * touch pick one. Each slot is the view width divided by the slot count, so a touch position maps
 * straight to an index. initPosition must therefore run after layout and after each range change.
 * Dragging only moves the highlight; the callback fires on ACTION_UP with the time in nanoseconds
 * and its label, or with -1 and null for auto.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.camera10.utils.DensityUtils;
import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal exposure-time selector, a sibling of IsoJudgeView: an "auto" slot followed by the
 * shutter speeds that fall within the camera's range. Times are in nanoseconds; -1 means auto.
 */
public class TimeJudgeView extends View {

    public interface ValueCallback {
        void onTimeChanged(long time, String text);
    }

    private static final long SECOND = 1000000000L;
    /**
     * Denominators of the shutter speeds in seconds, fastest first; 1 stands for a full second.
     */
    private static final int[] DIVISORS = {8000, 4000, 2000, 1000, 500, 250, 125, 60, 30, 15, 8, 4, 2, 1};

    private final List<Long> times = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueCallback callback;
    private float itemWidth;
    private int selectedIndex = -1;

    public TimeJudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.dpToPx(context, 9));
        textPaint.setShadowLayer(DensityUtils.dpToPx(context, 1), 0, 0, Color.BLACK);
        selectedPaint.set(textPaint);
        selectedPaint.setColor(Color.YELLOW);
        // With no limits all fourteen speeds are kept. The view has no width yet, so itemWidth
        // stays 0 until initPosition runs again.
        setTimeRange(0, Long.MAX_VALUE);
    }

    public void setDataCallback(ValueCallback callback) {
        this.callback = callback;
    }

    /** Keeps the shutter speeds from 1/8000 s to 1 s that lie within [min, max]. */
    public void setTimeRange(long min, long max) {
        times.clear();
        labels.clear();
        for (int divisor : DIVISORS) {
            // Times are whole nanoseconds: 1/8000 s is 125000 ns and 1/60 s truncates to 16666666
            // ns.
            long time = SECOND / divisor;
            if (time >= min && time <= max) {
                times.add(time);
                labels.add(divisor == 1 ? "1s" : "1/" + divisor);
            }
        }
        initPosition();
    }

    /** Spaces the slots over the current width; called once the view has been laid out. */
    public void initPosition() {
        // There is one more slot than there are times, for auto: 14 speeds on a 300px view give
        // 20px slots.
        itemWidth = getWidth() / (float) (times.size() + 1);
        invalidate();
    }

    /** Moves the highlight only; -1 is auto. */
    public void setIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    private int indexAt(float x) {
        // Before layout there is no slot width, so touches keep the current selection.
        if (itemWidth <= 0) {
            return selectedIndex;
        }
        // Slot 0 is auto, hence the minus one. With 20px slots, x = 50 gives index 1 (1/4000 when
        // all speeds are kept) and x = 10 gives -1. Touches past the end clamp to the last speed.
        return Math.max(-1, Math.min(times.size() - 1, (int) (x / itemWidth) - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedIndex = indexAt(event.getX());
        invalidate();
        // Only the lift reports a value, so a drag across the strip yields one callback.
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            if (selectedIndex == -1) {
                callback.onTimeChanged(-1L, null);
            } else {
                callback.onTimeChanged(times.get(selectedIndex), labels.get(selectedIndex));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        String auto = getResources().getString(R.string.manual_iso_auto);
        // Labels are centred in their slots: auto at half a slot and speed i at i + 1.5 slots.
        canvas.drawText(auto, itemWidth / 2, y, selectedIndex == -1 ? selectedPaint : textPaint);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), itemWidth * (i + 1.5f), y, i == selectedIndex ? selectedPaint : textPaint);
        }
    }
}
