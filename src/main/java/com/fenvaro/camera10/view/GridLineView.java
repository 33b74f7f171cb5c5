/*
 * Draws a rule-of-thirds grid: two vertical and two horizontal lines at one and two thirds of the
 * view's size. On a 900px-wide view, for example, the vertical lines fall at x = 300 and 600.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds grid drawn over the preview.
 */
public class GridLineView extends View {
    private final Paint paint = new Paint();

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        // The stroke is one dp wide, and the black shadow keeps the translucent white lines
        // visible over light scenes.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setShadowLayer(1, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
