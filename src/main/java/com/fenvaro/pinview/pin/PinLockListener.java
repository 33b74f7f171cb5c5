package com.fenvaro.pinview.pin;

/**
 * Hears the PIN as it is typed on a NumberKeyBoard.
 */
public interface PinLockListener {
    /**
     * The PIN has all its digits.
     */
    void onComplete(String pin);

    /**
     * The last digit was deleted.
     */
    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
