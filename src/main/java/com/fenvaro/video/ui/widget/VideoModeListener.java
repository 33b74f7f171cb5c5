package com.fenvaro.video.ui.widget;

/**
 * The host of the video lists, told which tab is shown: true for all videos, false for folders.
 */
public interface VideoModeListener extends TabSwitcher {
    void setVideoMode(boolean video);

    @Override
    default void setVideoTab(boolean video) {
        setVideoMode(video);
    }
}
