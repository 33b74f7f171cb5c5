package com.fenvaro.lib.cgallery.fragments;

/**
 * Host side of back-press handling. The fragments shown add themselves in onAttach(Context) and remove
 * themselves in onDetach.
 */
@SuppressWarnings("unused")
public interface FragmentCallbacks {
    
    /**
     * Registers a back-press handler {@link BackPressHandler}.
     */
    void addBackPressHandler(BackPressHandler backPressHandler);
    
    /**
     * Unregisters a back-press handler {@link BackPressHandler}.
     */
    void removeBackPressHandler(BackPressHandler backPressHandler);
}
