package com.fenvaro.video.ui.widget;

/**
 * The host of the video lists, told which tab is shown: true for all videos, false for folders.
 * {@link VideoModeListener} is the same callback under the name the video list uses.
 */
public interface TabSwitcher {
    void setVideoTab(boolean video);
}
