package com.fenvaro.lib.grid.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * The photo of one grid cell. It starts centred and covering the cell; the grid's gestures move,
 * rotate and scale it within the cell, and the cell's clip shape, if any, cuts it.
 */
public class EditImageView extends ImageView implements GridCellGestureListener {
    private final Matrix matrix = new Matrix();
    private float scaleTimes = 1f;
    private GridCell cell;

    public EditImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setParam(GridCell cell) {
        this.cell = cell;
    }

    /**
     * A new cell size fits the photo anew: scaled to cover the cell, centred, at scale 1.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        float fit = Math.max((float) w / imageWidth, (float) h / imageHeight);
        matrix.setScale(fit, fit);
        matrix.postTranslate((w - imageWidth * fit) / 2, (h - imageHeight * fit) / 2);
        scaleTimes = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public float getScaleTimes() {
        return scaleTimes;
    }

    @Override
    public void translate(View parent, float x, float y) {
        matrix.postTranslate(x, y);
        setImageMatrix(matrix);
    }

    @Override
    public void rotate(View parent, float angle) {
        matrix.postRotate(angle, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public void scale(View parent, float scaleFactor) {
        scaleTimes *= scaleFactor;
        matrix.postScale(scaleFactor, scaleFactor, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clip = cell == null ? null : cell.buildClipPath(getWidth(), getHeight());
        if (clip != null) {
            canvas.clipPath(clip, cell.isInnerClip() ? Region.Op.INTERSECT : Region.Op.DIFFERENCE);
        }
        super.onDraw(canvas);
    }
}
