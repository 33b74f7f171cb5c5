package com.fenvaro.camera10.view;

/**
 * The exposure-compensation ("balance") control: VerticalSeekBar reports its position through
 * this listener.
 */
public class BalanceView {

    public interface OnBalanceChangeListener {
        /** progress runs from 0 (bottom) to 100 (top). */
        void onBalanceChanged(float progress);
    }
}
