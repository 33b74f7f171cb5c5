package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown only in the sector from straight down clockwise to the degree (RotateView's
 * degrees), a dial's level.
 */
public class ArcProgressView extends AppCompatImageView {
    private float degree;
    private final Path sector = new Path();
    private final RectF bounds = new RectF();

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image, tinted with color. */
    public void setProgressImage(int drawable, int color) {
        setImageResource(drawable);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (float) Math.hypot(cx, cy);
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        sector.reset();
        sector.moveTo(cx, cy);
        // Canvas angles start at 3 o'clock; straight down is 90.
        sector.arcTo(bounds, 90, degree);
        sector.close();
        canvas.save();
        canvas.clipPath(sector);
        super.onDraw(canvas);
        canvas.restore();
    }
}
