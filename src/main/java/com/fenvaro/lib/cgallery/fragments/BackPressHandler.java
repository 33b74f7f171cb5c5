package com.fenvaro.lib.cgallery.fragments;

public interface BackPressHandler {
    /**
     * Return true when the press was handled.
     */
    boolean handleBackPress();
}
