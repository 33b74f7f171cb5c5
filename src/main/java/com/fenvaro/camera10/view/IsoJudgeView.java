/*
 * Horizontal ISO picker that draws nine fixed values, 100 to 25600, as labelled dots, with an auto
 * icon to their left, and reports the chosen index to a ValueCallback. onSizeChanged sets the base
 * point at the middle of the view. onDraw and all three touch paths use the same geometry: the row
 * begins at baseX minus 15 dp per value, and each cell is 30 dp wide. Dragging only moves the
 * highlight. A single tap (onSingleTapUp) or any finger lift the gesture detector does not consume
 * (onTouchEvent) also reports the index, where -1 means auto. setDataCallback must be called
 * before the first tap, because setCameraV2data calls the callback directly.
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
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.camera10.utils.DensityUtils;
import com.filter.hdcamera.prok.R;

import java.util.ArrayList;

public class IsoJudgeView extends View {

    private static String TAG = "TimeJudgeView";
    private float itemWidth;
    /**
     * loadIsoValues sets both bounds. The -1 lower bound gives onDraw a leading auto slot, and
     * maxIndex caps indices from touches far to the right.
     */
    private int maxIndex = 0;
    private int minIndex = 0;
    private GestureDetector gestureDetector;
    /**
     * Starts at -1, so auto is the selection until the user or setIndex picks a value.
     */
    private int selectedIndex = -1;
    private ArrayList<String> values = new ArrayList<>();
    private ValueCallback valueCallback;
    private Paint selectedTextPaint;
    /**
     * Set to half the view width. onDraw uses it only to decide whether the unselected auto icon
     * fits. It is 0 before onSizeChanged, so that icon is not drawn then.
     */
    private float offsetX;
    private float baseY;
    private float baseX;
    private Paint ringPaint;
    private Paint indicatorPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    private Bitmap autoOnIcon;
    private Bitmap autoIcon;
    private Rect autoRect;
    private Context context;
    private Typeface typeface;
    private int iconHeight;

    public interface ValueCallback {
        //index:-1is auto
        void onValueChanged(int index, String value);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public IsoJudgeView(Context context) {
        this(context, null);
    }

    public IsoJudgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IsoJudgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Cell width is 2 × 15 dp = 30 dp. It matches the 15 dp per value that the row start is
        // shifted by.
        itemWidth = DensityUtils.dpToPx(this.context, 15) * 2;

        initPaints();

        loadIsoValues();
    }

    private void initPaints() {
        iconHeight = DensityUtils.dpToPx(this.context, 24);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // The casts need both icons to be bitmap drawables; any other drawable type throws
        // ClassCastException here.
        autoOnIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.iso_ic_auto_on)).getBitmap();
        autoIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.iso_ic_auto)).getBitmap();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        gestureDetector = new GestureDetector(context, gestureListener);

        selectedTextPaint = new Paint();
        selectedTextPaint.setColor(Color.YELLOW);
        selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        selectedTextPaint.setTextSize(DensityUtils.dpToPx(this.context, 9));
        selectedTextPaint.setStrokeWidth(3);
        selectedTextPaint.setShadowLayer(DensityUtils.dpToPx(this.context, 1), 0, 0, Color.BLACK);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.dpToPx(this.context, 9));
        textPaint.setStrokeWidth(3);
        textPaint.setShadowLayer(DensityUtils.dpToPx(this.context, 1), 0, 0, Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.YELLOW);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(DensityUtils.dpToPx(this.context, 1), 0, 0, Color.BLACK);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(DensityUtils.dpToPx(this.context, 9));
        labelPaint.setTypeface(typeface);
        labelPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.YELLOW);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setShadowLayer(DensityUtils.dpToPx(this.context, 1), 0, 0, Color.BLACK);

        ringPaint = new Paint();
        ringPaint.setShadowLayer(DensityUtils.dpToPx(this.context, 1), 0, 0, Color.BLACK);
        ringPaint.setColor(Color.YELLOW);
        ringPaint.setAntiAlias(true);
        ringPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setTextSize(DensityUtils.dpToPx(this.context, 9));
    }

    /**
     * Maps -1 to auto with a null label and an in-range index to its label. Any other index is
     * dropped without a call.
     */
    private void setCameraV2data(int value) {
        if (value == -1) {
            valueCallback.onValueChanged(-1, null);
        } else if (value >= 0 && value < values.size()) {
            valueCallback.onValueChanged(value, values.get(value));
        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
            // Maps the finger x to a cell index, each cell centred on its value. Anything left of
            // the first value's cell gives a negative value, which becomes auto. Indices past
            // maxIndex clamp to the last value.
            int currentIndex = (int) Math.floor((currentEvent.getX() - ((int) baseX - DensityUtils.dpToPx(context, 15) * (values.size())) - itemWidth / 2) / itemWidth);

            // Example: a touch far right that computes 12 is clamped to maxIndex 8. Any negative
            // result becomes -1, meaning auto.
            if (maxIndex >= currentIndex) {
                selectedIndex = currentIndex >= 0 ? currentIndex : -1;
            } else {
                selectedIndex = maxIndex;
            }

            // Nothing is reported here. The value is reported on finger lift by onTouchEvent's
            // ACTION_UP branch, because the detector does not consume the lift that ends a scroll.
            postInvalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "onLongPress: ");
            super.onLongPress(e);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // autoRect is set in onDraw when the auto icon is drawn, so it is null before the
            // first draw.
            if (autoRect != null && autoRect.contains((int) e.getX(), (int) e.getY())) {
                selectedIndex = -1;
                setCameraV2data(selectedIndex);
                postInvalidate();
                return true;
            }
            // Example: with 9 values the row starts at offSet = baseX − 135 dp. A tap at offSet +
            // 100 dp gives floor((100 − 15) / 30) = 2, which is "400".
            int currentIndex = (int) Math.floor((e.getX() - ((int) baseX - DensityUtils.dpToPx(context, 15) * values.size()) - itemWidth / 2) / itemWidth);
            if (maxIndex >= currentIndex) {
                selectedIndex = currentIndex >= 0 ? currentIndex : -1;
            } else {
                selectedIndex = maxIndex;
            }
            setCameraV2data(selectedIndex);
            postInvalidate();
            // For a value tap this returns false, so onTouchEvent's ACTION_UP branch also runs; it
            // works out the same index from the same x and reports it again. An auto tap returns
            // true above and avoids that.
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Fills the fixed list and its index bounds. Calling it again rebuilds the same nine entries.
     * The constructor calls it, so values are present before the first draw or touch.
     */
    public void loadIsoValues() {
        values.clear();
        values.add("100");
        values.add("200");
        values.add("400");
        values.add("800");
        values.add("1600");
        values.add("3200");
        values.add("6400");
        values.add("12800");
        values.add("25600");
        minIndex = -1;
        maxIndex = values.size() - 1;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawIndex = 0;

        // drawIndex is i + 1. Slot 0 holds auto, and value i is centred at offSet + (i + 1) · 30
        // dp. For example, "100" is at baseX − 105 dp and "25600" at baseX + 135 dp.
        for (int i = minIndex; i < values.size(); i++) {
            // Recomputed every pass with the same result; the int truncation of baseX matches the
            // touch formulas.
            int offSet = (int) baseX - DensityUtils.dpToPx(this.context, 15) * (values.size());
            if (i == selectedIndex) {
                if (selectedIndex != -1) {
                    //selected
                    canvas.drawText("" + values.get(i), offSet + (itemWidth * drawIndex), baseY - 10, labelPaint);
                    // The selected value gets a 3 dp filled dot inside an 8 dp ring; unselected
                    // values get a 1 dp dot.
                    canvas.drawCircle(offSet + (itemWidth * drawIndex), baseY + DensityUtils.dpToPx(this.context, 20), DensityUtils.dpToPx(this.context, 3), indicatorPaint);
                    canvas.drawCircle(offSet + (itemWidth * drawIndex), baseY + DensityUtils.dpToPx(this.context, 20), DensityUtils.dpToPx(this.context, 8), ringPaint);
                } else {
                    // The selected auto icon uses the same bounds as autoRect and updates it, so
                    // hit-testing also works while auto is selected.
                    autoRect = new Rect(offSet - DensityUtils.dpToPx(context, 28), (int) baseY - iconHeight / 2 + DensityUtils.dpToPx(this.context, 20), offSet - DensityUtils.dpToPx(context, 4),
                            (int) baseY + iconHeight / 2 + DensityUtils.dpToPx(this.context, 20));
                    canvas.drawBitmap(autoOnIcon, null, autoRect, bitmapPaint);

                }
            } else {
                if (i != -1) {
                    canvas.drawText("" + values.get(i), offSet + (itemWidth * drawIndex), baseY - 10, textPaint);
                    canvas.drawCircle(offSet + (itemWidth * drawIndex), baseY + DensityUtils.dpToPx(this.context, 20), DensityUtils.dpToPx(this.context, 1), textPaint);
                } else {
                    // The unselected auto icon is drawn, and autoRect refreshed, only when offsetX
                    // exceeds the 24 dp icon height. Otherwise autoRect keeps its last bounds, or
                    // stays null.
                    if ((int) (offsetX - iconHeight) > 0) {
                        autoRect = new Rect(offSet - DensityUtils.dpToPx(context, 28), (int) baseY - iconHeight / 2 + DensityUtils.dpToPx(this.context, 20), offSet - DensityUtils.dpToPx(context, 4),
                                (int) baseY + iconHeight / 2 + DensityUtils.dpToPx(this.context, 20));
                        canvas.drawBitmap(autoIcon, null, autoRect, bitmapPaint);
                    }
                }
            }
            drawIndex++;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a width of 1081 px puts baseX at 540.
        baseX = offsetX = w / 2;
        baseY = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so scroll and tap handling above run before the
        // fallback below.
        boolean detectorConsumed = gestureDetector.onTouchEvent(event);
        boolean eventConsumed = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            eventConsumed = true;
        }
        // Only a lift the detector did not consume is handled here, such as the end of a scroll,
        // fling or long press, or a value tap.
        if (!detectorConsumed && eventConsumed) {
            int currentIndex = (int) Math.floor((event.getX() - ((int) baseX - DensityUtils.dpToPx(context, 15) * values.size()) - itemWidth / 2) / itemWidth);
            if (maxIndex >= currentIndex) {
                selectedIndex = currentIndex >= 0 ? currentIndex : -1;
            } else {
                selectedIndex = maxIndex;
            }

            setCameraV2data(selectedIndex);
            postInvalidate();
        }
        // Always true, so this view keeps getting the whole gesture after ACTION_DOWN.
        return true;
    }

    public void setDataCallback(ValueCallback valueCallback) {
        this.valueCallback = valueCallback;
    }

    /**
     * Sets the highlight without calling the callback and without a range check. An index outside
     * 0..8 other than -1 matches no slot, so nothing is highlighted. invalidate() must run on the
     * UI thread.
     */
    public void setIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        offsetX = baseX;
        invalidate();
    }
}
