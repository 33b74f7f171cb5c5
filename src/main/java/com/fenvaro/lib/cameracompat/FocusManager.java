package com.fenvaro.lib.cameracompat;

/**
 * Focus on the screen: the capture session reports its focus states to a FocusUI, which the host
 * hands to the camera through CooCamera.UICallback.getFocusUI.
 */
public final class FocusManager {

    public interface FocusUI {
        /** The point of the next focus, in the preview's view coordinates. */
        void setFocusPosition(float x, float y);

        void onFocusStarted();

        void onCenterFocusStarted();

        void onFocusSucceeded(boolean autoClear);

        void onFocusFailed(boolean timeout);

        void cancelFocus();

        void clearFocus();
    }

    private FocusManager() {
    }
}
