package com.fenvaro.camera10;

import com.filter.hdcamera.prok.R;

/**
 * The attribute arrays the camera's views read, as aapt builds them from values/camera.xml.
 */
public class StyleableAttrs {
    /** Index 1 is the row's name, index 4 its value text. */
    public static final int[] ManualLinearLayout = R.styleable.ManualLinearLayout;
}
