/*
 * Draws a horizontal focus scale and turns taps and drags on it into an index from -1 to 100,
 * reported through DataCallback. The scale is laid out from the view's center: index 0 sits
 * stepWidth*50 left of centerX and index 100 the same distance right, with an icon left of index 0
 * standing for -1. onSizeChanged sets the center, and onTouchEvent passes every event to a
 * GestureDetector whose listener maps the touch x to currentIndex, calls the callback and requests
 * a redraw. onDraw then paints dots, labels, end icons and the selection from currentIndex, and
 * setIndex changes the selection without calling the callback.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvaro.camera10.utils.DensityUtils;
import com.filter.hdcamera.prok.R;

public class AFJudgeView extends View {

    private Paint tickPaint;
    private Paint highlightPaint;
    private GestureDetector gestureDetector;
    private Paint valuePaint;
    private Paint labelPaint;
    private Typeface typeface;
    private Paint bitmapPaint;

    private Bitmap af1Bitmap;
    private Bitmap af1OnBitmap;
    private Bitmap af2Bitmap;
    private Bitmap af2OnBitmap;
    private Bitmap isoAutoOnBitmap;
    private Bitmap isoAutoBitmap;

    private static String TAG = "AFJudgeView";

    private float centerX;
    private float centerY;
    private float baseOffset = 9F;
    private int minValue;
    private int maxValue;
    private int iconSize;

    /**
     * -1 selects the icon left of the scale and 0 to 100 a point on it; touches clamp to this
     * range, but setIndex accepts any int.
     */
    private int currentIndex = -1;
    private int offsetX; // 选中点的水平偏移 ,单位px
    private int stepWidth;//底部刻度之间的距离 ,单位px

    /**
     * Hit area of the -1 icon, set in onDraw only on frames where -1 is not selected; it is null
     * until the first such frame, and taps then skip the icon check.
     */
    private Rect touchRect;

    /**
     * Must be set with setDataCallback before the first tap or drag, since setCameraV2data calls
     * it without a null check.
     */
    private DataCallback dataCallback;

    private Context context;

    public AFJudgeView(@NonNull Context context) {
        this(context, null);
    }

    public AFJudgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AFJudgeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context is stored before setup runs because setup reads this field for every dp
        // conversion and resource lookup.
        this.context = context;
        DensityUtils.dpToPx(context, 5F);
        baseOffset = DensityUtils.dpToPx(context, 8F);
        offsetX = DensityUtils.dpToPx(context, 2.7F);
        // Two 1.3dp units per step, so 100 steps span twice the dp(1.3)*100 that is subtracted
        // from centerX, which centers the scale on the view.
        stepWidth = 2 * DensityUtils.dpToPx(context, 1.3F);

        // Sets the range onDraw loops over to -1 through 100.
        setup(-1, 100, 10);
    }



    private void setCameraV2data(int listIndex){
        dataCallback.onIndexChanged(listIndex);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress: ");
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d(TAG, "onShowPress: ");
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap inside the -1 icon takes priority over the position math, which gives 0 or -1
            // for points left of the scale.
            if (touchRect != null && touchRect.contains((int) (e.getX()), (int) (e.getY()))) {
                currentIndex = -1;
                setCameraV2data(currentIndex);
                postInvalidate();
                return true;
            }

            // Example with dpToPx(1.3) returning 4: stepWidth is 8, the scale starts at
            // centerX-400, and a tap at centerX gives 400/8 = 50. The int cast truncates toward
            // zero, so a tap less than one step left of the start still gives 0 rather than -1.
            int index = (int) ((e.getX() - ((int) centerX - DensityUtils.dpToPx(context, 1.3F) * 100)) / stepWidth);

            // Anything past the right end clamps to 100, and anything below 0 becomes -1.
            if (index > 100) {
                currentIndex = 100;
            } else if (index >= 0) {
                currentIndex = index;
            } else {
                currentIndex = -1;
            }

            setCameraV2data(currentIndex);
            postInvalidate();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int minX = (int) centerX - DensityUtils.dpToPx(context, 1.3F) * 100;

            // Drags at or beyond one step past index 100 (minX+808 in the example above) return
            // early and leave the index unchanged; the left side has no such stop, and the index
            // falls to -1 there.
            if (minX + stepWidth * 101 <= (int) ((e2.getX()))) {
                return true;
            }

            int index = (int) (((e2.getX()) - ((int) centerX - DensityUtils.dpToPx(context, 1.3F) * 100)) / stepWidth);
            if (index > 100 ) {
                currentIndex = 100;
            } else if (index >=0){

                currentIndex = index;
            } else{
                currentIndex = -1;
            }

            setCameraV2data(currentIndex);
            postInvalidate();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

    };


    public void setup(int minValue, int maxValue, int defaultIndex) {

        // Each call builds a new GestureDetector, new paints and new bitmaps, replacing the
        // previous ones.
        iconSize = DensityUtils.dpToPx(context, 24);
        this.minValue = minValue;
        this.maxValue = maxValue;

        gestureDetector = new GestureDetector(context, gestureListener);

        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setShadowLayer(DensityUtils.dpToPx(context, 1), 0, 0, Color.BLACK);

        tickPaint = new Paint();
        tickPaint.setShadowLayer(DensityUtils.dpToPx(context, 1), 0, 0, Color.BLACK);
        tickPaint.setColor(Color.YELLOW);
        tickPaint.setAntiAlias(true);
        tickPaint.setTextAlign(Paint.Align.CENTER);
        // Stroke style makes the selection circle drawn with this paint a 10dp ring instead of a
        // filled disc.
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setTextSize(DensityUtils.dpToPx(context, 9));

        valuePaint = new Paint();
        valuePaint.setColor(Color.YELLOW);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setShadowLayer(DensityUtils.dpToPx(context, 1), 0, 0, Color.BLACK);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(DensityUtils.dpToPx(context, 9));
        valuePaint.setTypeface(typeface);
        valuePaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setShadowLayer(DensityUtils.dpToPx(context, 1), 0, 0, Color.BLACK);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(DensityUtils.dpToPx(context, 9));
        labelPaint.setStrokeWidth(3);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        // Each drawable is cast to BitmapDrawable, so these resources must be bitmap images; any
        // other drawable type throws ClassCastException here.
        af1Bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.af_ic_1)).getBitmap();
        af1OnBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.af_ic_1_on)).getBitmap();
        af2Bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.af_ic_2)).getBitmap();
        af2OnBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.af_ic_2_on)).getBitmap();
        isoAutoOnBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.iso_ic_auto_on)).getBitmap();
        isoAutoBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.iso_ic_auto)).getBitmap();
    }

    public int getIndex() {
        return currentIndex;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // count equals index minus minValue, so with the default range it is 41 at index 40; the
        // selection ring and number labels are placed by count, while the dots are placed by
        // index.
        int count = 0;

        for (int index = minValue; index <= maxValue; index++) {
            // start, the x of index 0, depends only on centerX; before onSizeChanged runs, centerX
            // is 0 and start is negative.
            int start = (int) centerX - DensityUtils.dpToPx(context, 1.3F) * 100;
            // These two limits bound a window about 10dp on each side of the selected x, with 3dp
            // more on the right; an even-index dot inside it is drawn as a 1px highlight dot at
            // the selected x plus offsetX instead.
            int rightLeftLimit = start + stepWidth * currentIndex - DensityUtils.dpToPx(context, 10F);
            int rightRightLimit = start + DensityUtils.dpToPx(context, 3) + stepWidth * currentIndex + DensityUtils.dpToPx(context, 10F);
            int pos = start + stepWidth * index;
            int young = count;


            // 画底部长短刻度
            if (index % 2 == 0) {
                // The window is ignored when -1, 0 or 100 is selected, because those selections
                // are shown by icons instead of a ring.
                if (pos > rightLeftLimit && pos < rightRightLimit && currentIndex != 100 && currentIndex != 0 && currentIndex != -1) {
                    canvas.drawCircle(offsetX + start + stepWidth * currentIndex, centerY + baseOffset, 1F, highlightPaint);
                } else {
                    canvas.drawCircle(start + stepWidth * index, centerY + baseOffset, DensityUtils.dpToPx(context, 1f), labelPaint);
                }
            }

            // 画选中项
            if (index == currentIndex) {
                // Indices -1, 0 and 100 draw icons in both branches, using the On bitmaps when
                // selected.
                if (index == -1) {
                    // The -1 icon runs from 28dp to 4dp left of start, 24dp wide like iconSize,
                    // and is centered vertically on the dot row at centerY + baseOffset.
                    Rect rect = new Rect((int) (start - DensityUtils.dpToPx(context, 28F)), (int) (centerY - iconSize / 2 + baseOffset), (int) (start - DensityUtils.dpToPx(context, 4F)), (int) (centerY + iconSize / 2 + baseOffset));

                    canvas.drawBitmap(isoAutoOnBitmap, null, rect, bitmapPaint);
                } else if (index == 0) {
                    // The 0 and 100 icons sit above the scale, from 26dp to 7dp above centerY; the
                    // 100 icon reaches 2dp further to the right.
                    Rect rect = new Rect((int) (start - DensityUtils.dpToPx(context, 10F)), (int) (centerY - DensityUtils.dpToPx(context, 26F)), (int) (start + DensityUtils.dpToPx(context, 10F)), (int) centerY - DensityUtils.dpToPx(context, 7F));

                    canvas.drawBitmap(af1OnBitmap, null, rect, bitmapPaint);
                } else if (index == 100) {
                    Rect rect = new Rect((int) (start + stepWidth * 100 - DensityUtils.dpToPx(context, 10F)), (int) (centerY - DensityUtils.dpToPx(context, 26F)), (int) (start + stepWidth * 100 + DensityUtils.dpToPx(context, 12F)), (int) centerY - DensityUtils.dpToPx(context, 7F));

                    canvas.drawBitmap(af2OnBitmap, null, rect, bitmapPaint);

                } else {
                    // A selected interior index shows its number only when it is a multiple of 20;
                    // every other selected index shows only the ring.
                    if (index % 20 == 0) {
                        String text = String.valueOf(index);
                        canvas.drawText(text, stepWidth * young + start, centerY - DensityUtils.dpToPx(context, 15F), valuePaint);
                    }
                    canvas.drawCircle(start + stepWidth * young, centerY + baseOffset, DensityUtils.dpToPx(context, 10F), tickPaint);
                }
            } else {
                if (index == -1) {
                    int left = (int) (start - DensityUtils.dpToPx(context, 28F));
                    int top = (int) (centerY - iconSize / 2 + baseOffset);
                    int right = (int) (start - DensityUtils.dpToPx(context, 4F));
                    int bottom = (int) (centerY + iconSize / 2 + baseOffset);
                    // Rebuilt on every frame where -1 is unselected, so the hit area follows size
                    // changes; onSingleTapUp reads it.
                    touchRect = new Rect(left, top, right, bottom);

                    canvas.drawBitmap(isoAutoBitmap, null, touchRect, bitmapPaint);
                } else if (index == 0) {
                    Rect rect = new Rect((int) (start - DensityUtils.dpToPx(context, 10F)), (int) (centerY - DensityUtils.dpToPx(context, 26F)), (int) (start + DensityUtils.dpToPx(context, 10F)), (int) centerY - DensityUtils.dpToPx(context, 7F));

                    canvas.drawBitmap(af1Bitmap, null, rect, bitmapPaint);
                } else if (index == 100) {
                    Rect rect = new Rect((int) (start + stepWidth * 100 - DensityUtils.dpToPx(context, 10F)), (int) (centerY - DensityUtils.dpToPx(context, 26F)), (int) (start + stepWidth * 100 + DensityUtils.dpToPx(context, 12F)), (int) centerY - DensityUtils.dpToPx(context, 7F));
                    canvas.drawBitmap(af2Bitmap, null, rect, bitmapPaint);

                } else if (index % 20 == 0) {
                    String text = String.valueOf(index);
                    canvas.drawText(text, start + stepWidth * young, centerY - DensityUtils.dpToPx(context, 15F), labelPaint);
                }
            }
            count++;
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division drops half a pixel on odd sizes; all layout in onDraw and all touch
        // math derive from these two values.
        centerX = (w / 2);
        centerY = (h / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the whole gesture in this view, so the detector receives the move
        // and up events that produce scroll and tap callbacks.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Receives -1, or a value from 0 to 100, after each tap and each accepted drag step.
     */
    public interface DataCallback {
        void onIndexChanged(int currentIndex);
    }


    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Unlike touch input, this neither clamps the value nor calls dataCallback.
     */
    public void setIndex(int index) {
        this.currentIndex = index;
        this.invalidate();
    }
}
