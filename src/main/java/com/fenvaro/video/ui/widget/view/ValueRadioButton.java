/*
 * A radio button that reads a string from its "value" XML attribute once, at inflation, and
 * returns it through getValue.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.filter.hdcamera.prok.R;

/** A radio button carrying a value (the "value" attribute) beside its text. */
public class ValueRadioButton extends AppCompatRadioButton {
    private final String value;

    public ValueRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueRadioButton);
        String attrValue = a.getString(R.styleable.ValueRadioButton_value);
        // The typed array is recycled right after the one read, and a missing attribute becomes
        // "", so getValue never returns null.
        a.recycle();
        value = attrValue == null ? "" : attrValue;
    }

    public String getValue() {
        return value;
    }
}
