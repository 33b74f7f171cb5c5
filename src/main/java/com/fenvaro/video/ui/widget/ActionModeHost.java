package com.fenvaro.video.ui.widget;

/**
 * The host of a list, told when the list's selection action mode shows and hides.
 * {@link ActionModeListener} is the same callback under the name the video list uses.
 */
public interface ActionModeHost {
    void setActionModeShown(boolean shown);
}
