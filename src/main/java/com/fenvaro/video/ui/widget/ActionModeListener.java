package com.fenvaro.video.ui.widget;

/**
 * The host of a list, told when the list's selection action mode shows and hides.
 */
public interface ActionModeListener extends ActionModeHost {
    void onActionModeChanged(boolean shown);

    @Override
    default void setActionModeShown(boolean shown) {
        onActionModeChanged(shown);
    }
}
