package com.fenvaro.camera10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical exposure-compensation slider: a thin track with a round thumb. The owner feeds touch
 * positions to setIndex, hears the position through the balance listener and moves the thumb
 * with setProgress.
 */
public class VerticalSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbWidth;
    private int thumbHeight;
    private int progress = 50;
    private BalanceView.OnBalanceChangeListener balanceListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.YELLOW);
        setThumbSize(25, 25);
        setmInnerProgressWidthPx(2);
    }

    /** In dp. */
    public void setThumbSize(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = (int) (width * density);
        thumbHeight = (int) (height * density);
        invalidate();
    }

    public void setmInnerProgressWidthPx(int width) {
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setJudgeBalance(BalanceView.OnBalanceChangeListener listener) {
        this.balanceListener = listener;
    }

    /** 0 puts the thumb at the bottom, 100 at the top. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Reports the position of a touch at y: the top of the track is 100, the bottom 0.
     */
    public void setIndex(float y) {
        int track = getHeight() - thumbHeight;
        if (track <= 0) {
            return;
        }
        float value = 100f * (track - (y - thumbHeight / 2f)) / track;
        value = Math.max(0f, Math.min(100f, value));
        if (balanceListener != null) {
            balanceListener.onBalanceChanged(value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        canvas.drawLine(x, thumbHeight / 2f, x, getHeight() - thumbHeight / 2f, trackPaint);
        float y = thumbHeight / 2f + (getHeight() - thumbHeight) * (100 - progress) / 100f;
        canvas.drawCircle(x, y, Math.min(thumbWidth, thumbHeight) / 2f, thumbPaint);
    }
}
