/*
 * Compound row that inflates a merge layout into itself: a name label, a "hot" icon and a bold
 * data label. It fills the two labels from XML attributes and lets callers change the data text,
 * its colour and whether the icon shows.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.camera10.StyleableAttrs;
import com.filter.hdcamera.prok.R;

public class ManualLinearLayout extends LinearLayout {
    private static String TAG = "ManualView";
    private TextView nameText;
    private ImageView hotIcon;
    private Context context;
    private AttributeSet attrs;
    private CharSequence name;
    private TextView dataText;

    public ManualLinearLayout(Context context) {
        this(context, null);
    }

    public ManualLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        initViews();
    }

    private void initViews() {
        // With this view as root and attachToRoot true, the merged children are added directly to
        // this LinearLayout. The id lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.merge_manual_name, this, true);
        nameText = (TextView) findViewById(R.id.iv_manual_name);
        hotIcon = (ImageView) findViewById(R.id.imgHot);
        dataText = (TextView) findViewById(R.id.tv_manual_data);
        dataText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Attributes are read by position in StyleableAttrs.ManualLinearLayout: index 1 is the
        // name and index 4 is the data text. A missing attribute leaves the layout's own text.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.ManualLinearLayout);
        if (array != null) {
            name = array.getString(1);
            if (name != null) {
                nameText.setText(name);
            }
            String data2 = array.getString(4);
            if (data2 != null) {
                dataText.setText(data2);
            }
        }
        array.recycle();
    }

    public void setTextData(CharSequence data) {
        dataText.setText(data);
    }

    /**
     * TextView.setText(int) takes a string resource id, not a number to display. An id that does
     * not exist throws Resources.NotFoundException.
     */
    public void setTextData(int data) {
        dataText.setText(data);
    }

    @Override
    protected void onFinishInflate() {
        Log.d(TAG, "onFinishInflate: ");
        super.onFinishInflate();
    }

    public void setImage(int iconId) {
    }

    public void setIsSelect(boolean isSelect) {
        // GONE also gives up the icon's space in the row, so the labels shift.
        hotIcon.setVisibility(isSelect ? VISIBLE : GONE);
    }

    public void setSelectColor(int color) {
        dataText.setTextColor(color);
    }
}
