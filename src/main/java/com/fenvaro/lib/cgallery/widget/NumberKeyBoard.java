/*
 * Builds a three-column keypad in code: digits 1 to 9, then a blank cell, 0 and delete. Each tap
 * edits the pin string, updates the dots, and then reports the pin to the listener as empty,
 * complete or changed.
 */
package com.fenvaro.lib.cgallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.Space;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockListener;
import com.filter.hdcamera.prok.R;

/**
 * A PIN pad: keys 1 to 9, 0 and delete. Digits go into the PIN up to its length; the listener
 * hears each change and the complete PIN, and the attached dots show how many digits are in.
 */
public class NumberKeyBoard extends GridLayout implements View.OnClickListener {
    private final Button deleteKey;
    /**
     * Defaults to 4. Lowering it below the current pin length does not trim the pin; digits are
     * simply refused from then on.
     */
    private int pinLength = 4;
    private String pin = "";
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public NumberKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int digit = 1; digit <= 9; digit++) {
            addKey(String.valueOf(digit));
        }
        // The blank cell puts 0 in the middle column of the last row.
        addView(new Space(context));
        addKey("0");
        deleteKey = addKey(context.getString(R.string.cgallery_pin_delete));
    }

    private Button addKey(String text) {
        Button key = new Button(getContext());
        key.setText(text);
        key.setOnClickListener(this);
        addView(key);
        return key;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View key) {
        // The delete key is recognised by identity, so every other key is taken as a digit and its
        // text is appended.
        if (key == deleteKey) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin = pin + ((Button) key).getText();
        } else {
            return;
        }
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
        if (listener == null) {
            return;
        }
        // With length 4: typing to "123" gives onPinChange(3, "123"); "1234" gives onComplete
        // instead of onPinChange; deleting back to "" gives onEmpty. The pin is not cleared after
        // onComplete.
        if (pin.isEmpty()) {
            listener.onEmpty();
        } else if (pin.length() == pinLength) {
            listener.onComplete(pin);
        } else {
            listener.onPinChange(pin.length(), pin);
        }
    }
}
