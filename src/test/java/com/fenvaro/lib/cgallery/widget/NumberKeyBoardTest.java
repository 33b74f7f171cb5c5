/*
 * Drives NumberKeyBoard by clicking its child buttons and records every PinLockListener callback
 * as a string, so both the PIN text and the callback order can be asserted. The keyboard is
 * attached to IndicatorDots, and the test checks the dots' selection after typing and after a
 * delete.
 */
package com.fenvaro.lib.cgallery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.fenvaro.pinview.pin.IndicatorDots;
import com.fenvaro.pinview.pin.PinLockListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberKeyBoardTest {

    @Test
    public void typedDigitsMakeAFourDigitPinShownByTheDots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // set up as the private space's lock layer does
        IndicatorDots dots = new IndicatorDots(activity, null);
        dots.setPinLength(4);
        dots.setIndicatorType(0);
        NumberKeyBoard keyBoard = new NumberKeyBoard(activity, null);
        keyBoard.setPinLength(4);
        keyBoard.attachIndicatorDots(dots);
        List<String> heard = new ArrayList<>();
        keyBoard.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                heard.add("complete " + pin);
            }

            @Override
            public void onEmpty() {
                heard.add("empty");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                heard.add(pinLength + " " + intermediatePin);
            }
        });
        // keys 1 to 9, a gap, 0, delete; a fifth digit is not taken
        Button delete = (Button) keyBoard.getChildAt(11);
        // Child indexes 0 to 8 are digits 1 to 9 and index 10 is 0, so these clicks type 2, 3, 0,
        // 0 and then 6. The 6 is dropped because four digits are already in.
        for (int key : new int[]{1, 2, 10, 10, 5}) {
            keyBoard.getChildAt(key).performClick();
        }
        // The fourth digit gives onComplete instead of an onPinChange entry.
        assertEquals(Arrays.asList("1 2", "2 23", "3 230", "complete 2300"), heard);
        assertEquals(4, dots.getChildCount());
        // The fourth dot, index 3, is lit once the PIN is full.
        assertTrue(dots.getChildAt(3).isSelected());

        heard.clear();
        delete.performClick();
        // One delete takes the last digit off and unlights its dot.
        assertFalse(dots.getChildAt(3).isSelected());
        delete.performClick();
        delete.performClick();
        delete.performClick();
        delete.performClick();
        // Each delete reports the shorter PIN, and clearing the last digit reports onEmpty
        // instead. The fifth delete, on an empty PIN, adds nothing.
        assertEquals(Arrays.asList("3 230", "2 23", "1 2", "empty"), heard);
    }
}
