/*
 * Lays out one child view per adapter position into the cell rectangles of a GridLayoutConfig and
 * lets the user move the touched cell. A cell's touch listener records that cell as selectedCell
 * on touch-down. dispatchTouchEvent, which sees each event before the children, then turns
 * one-finger moves into translate and two-finger moves into rotate, and feeds pinches through
 * ScaleListener to scale. dispatchDraw outlines the selected cell, and resetTouch clears the
 * selection when no touch arrived since its last call. Short taps open a popup whose four entries
 * call GridItemActionListener, or switch the layout through the host SimpleGridEditActivity when a
 * layout change is pending.
 */
package com.fenvaro.lib.grid.simple;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvaro.lib.grid.simple.utils.DisplayUtils;

public class EditGridView extends ViewGroup implements GridDrawable {
    private SimpleGridEditActivity.GridItemAdapter adapter;
    private GridLayoutConfig layoutConfig;
    /**
     * Set by every dispatched touch event and cleared by resetTouch, which deselects only while
     * this is still false.
     */
    private boolean touchActive;
    /**
     * Cell under the most recent touch-down; while null no outline is drawn and gestures move
     * nothing.
     */
    private GridCellGestureListener selectedCell = null;
    /**
     * Bounds of the selected cell in this view's coordinates, captured at touch-down and stroked
     * by dispatchDraw.
     */
    private Rect hitRect = new Rect();
    private ScaleGestureDetector scaleDetector;
    private Paint paint;
    /**
     * Last position of pointer 0, with -1 meaning no gesture is in progress; each move reads it
     * and then overwrites it, so offsets are per event.
     */
    private float startX = -1;
    private float startY = -1;
    private float currentX = -1;
    private float currentY = -1;
    /**
     * Last position of the second pointer; together with startX/startY it forms the previous
     * pointer-to-pointer line used for rotation.
     */
    private float secondStartX = -1;
    private float secondStartY = -1;
    private float secondX = -1;
    private float secondY = -1;
    private GridItemActionListener listener;
    private Activity activity;
    //PopView
    PopupWindow popupWindow;
    /**
     * Tap tracking shared by every cell's touch listener, since all of them write these same
     * fields.
     */
    float upX = 0f;
    float upY = 0f;
    float downX = 0f;
    float downY = 0f;
    long downTime = 0;
    /**
     * Size stored by onLayout and used by onDraw; zero until the first layout.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int contentWidth, contentHeight;

    public EditGridView(Context context, AttributeSet attrs, GridItemActionListener listener) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this enables the white background painted there.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The context must be an Activity, and the tap and layout code casts it further to
        // SimpleGridEditActivity.
        activity = (Activity) context;
        this.listener = listener;
    }

    public EditGridView(Context context, GridItemActionListener listener) {
        this(context, null, listener);
        activity = (Activity) context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // maxWidth and maxHeight stay 0, so the result comes from the suggested minimum and the
        // parent's spec; children only contribute their too-small state bits.
        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Measuring with margins requires each child's layout params to be
                // MarginLayoutParams.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Dismisses the item menu if it is showing.
     */
    public void dismissPopup() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            // showItemMenu treats a non-null field as an open menu, so the field must be null once
            // the menu is dismissed.
            popupWindow = null;
        }
    }

    /**
     * Returns the angle from the line (lastStartX,lastStartY)->(secondStartX,secondStartY) to the
     * line (curX,curY)->(newX,newY) using tan θ = (m2 − m1) / (1 + m1·m2), and atan keeps the
     * result between −90 and 90 degrees. Example: slopes 0 and 1 give atan(1 / 1) = 45.
     * dispatchTouchEvent passes the previous and the current pointer-0-to-pointer-1 lines, so the
     * result is the rotation since the last move.
     */
    public static float angleBetween(float lastStartX, float lastStartY, float secondStartX, float secondStartY,
                                     float curX, float curY,
                                     float newX, float newY) {
        float lastSlope = ((secondStartY - lastStartY) / (secondStartX - lastStartX));
        float curSlope = ((newY - curY) / (newX - curX));
        // perpendicular lines (slope product -1) are a right angle
        double slopeProduct = lastSlope * curSlope;
        if (slopeProduct == -1) {
            return 90f;
        }
        double diffRadians = Math.atan((curSlope - lastSlope) / (slopeProduct + 1));
        return (float) Math.toDegrees(diffRadians);
    }

    /**
     * 缩放手势事件.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (null != selectedCell) {
                float times = selectedCell.getScaleTimes();
                // Scaling is free while the scale lies strictly between 0.5 and 3.0; at or beyond
                // a limit, only factors that head back inside apply. Example: at 3.2 a factor of
                // 1.1 is dropped, but 0.9 is applied.
                if ((times > 0.5f && times < 3.0f)
                        || (times >= 3.0f && scaleFactor < 1.0f)
                        || (times <= 0.5f && scaleFactor > 1.0f)) {
                    selectedCell.scale(EditGridView.this, scaleFactor);
                }
            }
            // Returning true makes the detector measure each factor from this call instead of
            // accumulating.
            return true;
        }
    }

    /**
     * Called on each cell touch-down with the cell's adapter id; the return value is not used
     * there.
     */
    public boolean onItemLongPress(View view, int position, long id) {
        return false;
    }

    /**
     * Acts as a toggle: with no menu open it builds and shows one for this cell, otherwise it only
     * dismisses the open menu, whose dismiss listener then clears popupWindow. The uri and
     * position are captured when the menu is built, so each menu acts on the cell that opened it.
     */
    public void showItemMenu(View view, final Uri uri, final int position) {
        PopupWindow window = popupWindow;
        if (window == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            final View contentView = inflater.inflate(R.layout.popup_window, null);

            // The menu is one third of the screen width, which the x offset below relies on.
            int width = DisplayUtils.getScreenWidth(activity) / 3;
            popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);

            View text1 = contentView.findViewById(R.id.text1);
            text1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImagePicked(uri, position);
                    }
                    // Dismissing after each choice runs the dismiss listener, so the next tap
                    // builds a fresh menu for the tapped cell.
                    popupWindow.dismiss();
                }
            });

            View text2 = contentView.findViewById(R.id.text2);
            text2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDeleted(position);
                    }
                    popupWindow.dismiss();
                }
            });

            View text3 = contentView.findViewById(R.id.text3);
            text3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDuplicated(position);
                    }
                    popupWindow.dismiss();
                }
            });

            View text4 = contentView.findViewById(R.id.text4);
            text4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the current layout config along with the cell view.
                        listener.onItemEdited(view, position, layoutConfig);
                    }
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupWindow = null;
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // showAsDropDown positions relative to the anchor's bottom-left corner. Half the view
            // width minus a sixth of the screen centers the third-of-screen menu on the cell; e.g.
            // a 1080 px screen and a 400 px cell give 200 − 180 = 20. Shifting up by half the
            // height puts the menu's top at the cell's vertical middle.
            int originX = view.getWidth() / 2 - DisplayUtils.getScreenWidth(activity) / 6;
            int originY = -view.getHeight() / 2;
            popupWindow.showAsDropDown(view, originX, originY);
        } else {
            window.dismiss();
        }
    }

    /**
     * touchActive is rearmed to false on every call, so two calls with no touch between them clear
     * the selection and redraw without the outline.
     */
    public void resetTouch() {
        if (!touchActive) {
            if (null != selectedCell) {
                selectedCell = null;
                invalidate();
            }
        }
        touchActive = false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // This runs before the children get the event, so on touch-down the cell listener sets
        // selectedCell after this bookkeeping, and the selection takes effect from the following
        // moves.
        touchActive = true;
        // Every event reaches the scale detector, including those consumed below, so a pinch
        // scales while the same moves also translate or rotate.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // -1 marks that no gesture is in progress.
                startX = -1;
                startY = -1;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                currentX = event.getX(0);
                currentY = event.getY(0);
                //(currentX-startX, currentY-startY) is moving offset
                if (null != selectedCell) {
                    if (count == 1) { //single pointer
                        // Offsets are relative to the previous event because start is overwritten
                        // at the end of each move; e.g. a down at x 100 followed by moves to 110
                        // and then 115 translates by 10 and then by 5.
                        selectedCell.translate(this, currentX - startX, currentY - startY);
                    } else if (count == 2) { //rotation
                        secondX = event.getX(1);
                        secondY = event.getY(1);
                        // Compares the previous pointer-0-to-pointer-1 line with the current one,
                        // giving only the rotation since the last move.
                        float angle = angleBetween(startX, startY, secondStartX, secondStartY, currentX, currentY, secondX, secondY);
                        if (null != selectedCell) {
                            selectedCell.rotate(this, angle);
                        }
                        // Becomes the previous second-pointer position for the next move.
                        secondStartX = secondX;
                        secondStartY = secondY;
                    }
                }
                startX = currentX;
                startY = currentY;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second pointer's start is recorded only when exactly two pointers are down;
                // a third pointer is ignored.
                if (count == 2) {
                    secondStartX = event.getX(event.getActionIndex());
                    secondStartY = event.getY(event.getActionIndex());
                }
                // Pointer down and pointer up events return here without reaching the children.
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first pointer lifts, the drag origin is reset from the second pointer's
                // tracked values; the second-pointer start is cleared in either case.
                if (event.getActionIndex() == 0) {
                    startX = secondX;
                    startY = secondStartY;
                }
                secondStartX = -1;
                secondStartY = -1;
                return true;
        }
        super.dispatchTouchEvent(event);
        // Always claims the event, whatever the children returned.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the size from the last layout with white; before the first layout the rectangle is
        // empty.
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the outline sits on top of the selected cell.
        super.dispatchDraw(canvas);
        if (null != selectedCell) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.parseColor("#037af4"));
            paint.setStrokeWidth(3.5f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(hitRect, paint);
        }
    }

    /**
     * Child i is placed in cell i of the config, and a child with no cell is not laid out. Each
     * cell is computed inside the view minus the margin on both sides, shifted by the margin, then
     * inset by the spacing. Example: a 1000 px view with margin and spacing 10 has a 980 px content area.
     * A cell at (0,0,490,490) becomes (10,10,500,500) and then (20,20,490,490).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stored for onDraw.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Without a config, no child is positioned.
        if (layoutConfig != null) {
            int outPadding = layoutConfig.getMargin();
            int cellPadding = layoutConfig.getSpacing();
            // The margin is removed from both sides; shifting left by one doubles it.
            contentWidth = viewWidth - (outPadding << 1);
            contentHeight = viewHeight - (outPadding << 1);

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    GridCell cellConfig = layoutConfig.getCell(i);
                    if (null == cellConfig) {
                        continue;
                    }
                    // An EditImageView child receives its cell before it is positioned.
                    if (child instanceof EditImageView) {
                        ((EditImageView) child).setParam(cellConfig);
                    }
                    Rect bound = cellConfig.computeBounds(contentWidth, contentHeight);
                    bound.offset(outPadding, outPadding);
                    bound.inset(cellPadding, cellPadding);
                    Rect mockLayoutParams = bound;
                    child.layout(mockLayoutParams.left, mockLayoutParams.top, mockLayoutParams.right, mockLayoutParams.bottom);
                }
            }
        }
    }

    /**
     * A null adapter is ignored. Each position's view is built with no recycled view and appended
     * in order, so child i matches cell i in onLayout. Existing children are not removed here;
     * applyLayoutCount does that with removeAllViews.
     */
    public void setAdapter(final SimpleGridEditActivity.GridItemAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            for (int i = 0; i < this.adapter.getCount(); ++i) {
                final View v = this.adapter.getView(i, null, this);
                final int position = i;
                v.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP: {
                                upX = event.getX();
                                upY = event.getY();

                                // A tap is an up within 200 ms of the down with under 650 px of
                                // travel on each axis; e.g. a down at (100,100) and an up 150 ms
                                // later at (300,120) counts. While a layout change is pending, the
                                // tapped position picks the layout. Otherwise a tagged view
                                // deletes its item and finishes the activity, and an untagged one
                                // toggles the item menu.
                                if (System.currentTimeMillis() - downTime < 200 && Math.abs(upX - downX) < 650.0f && Math.abs(upY - downY) < 650.0f) {
                                    if (((SimpleGridEditActivity) activity).layoutChangePending) {
                                        applyLayoutCount(position);
                                    } else {
                                        if (v.getTag() != null) {
                                            if (listener != null) {
                                                listener.onItemDeleted(position);
                                            }
                                            activity.finish();
                                        }else{
                                            showItemMenu(v, adapter.getItem(position), position);
                                        }
                                    }
                                }
                                // 重置点击坐标和时间
                                upX = 0;
                                upY = 0;
                                downX = 0;
                                downY = 0;
                                // With downTime at 0, an up without a fresh down is far past 200
                                // ms and is not taken for a tap.
                                downTime = 0;
                                break;
                            }
                            case MotionEvent.ACTION_DOWN:
                            {
                                downTime = System.currentTimeMillis();
                                downX = event.getX();
                                downY = event.getY();
                                onItemLongPress(v, position, EditGridView.this.adapter.getItemId(position));
                                v.getHitRect(hitRect);
                                // Every adapter view must implement GridCellGestureListener, or
                                // this cast fails.
                                selectedCell = (GridCellGestureListener) v;
                                invalidate();
                            }
                                break;
                        }
                        // Returning true keeps the cell receiving the rest of the gesture.
                        return true;
                    }

                });
                addView(v);
            }
            requestLayout();
        }

    }

    /**
     * Runs a pending layout change in this order: the activity applies the layout for count, the
     * children are removed, the grid is reloaded, and the pending flag is cleared last so the next
     * short tap opens the item menu instead.
     */
    public void applyLayoutCount(int count) {
        ((SimpleGridEditActivity) activity).applyLayout(((SimpleGridEditActivity) activity).currentLayouts, count);
        removeAllViews();
        ((SimpleGridEditActivity) activity).reloadGrid();
        ((SimpleGridEditActivity) activity).layoutChangePending = false;
        ((SimpleGridEditActivity) activity).refreshMenu(true);
    }

    /**
     * Stores the config by reference; the requested layout makes onLayout place the children into
     * its cells.
     */
    public void setLayoutParamsSet(GridLayoutConfig ps) {
        layoutConfig = ps;
        requestLayout();
    }

    /**
     * View.draw renders the background, onDraw, the children and the selection outline onto the
     * given canvas.
     */
    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * MarginLayoutParams with zero width, height and margins.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams() {
            super(0, 0);
        }
    }

}
