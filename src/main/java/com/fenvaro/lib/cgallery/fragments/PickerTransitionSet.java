package com.fenvaro.lib.cgallery.fragments;

import androidx.transition.TransitionSet;

/**
 * Combined transition made of four child transitions.
 */
@SuppressWarnings("unused")
public class PickerTransitionSet extends TransitionSet {
    
    public PickerTransitionSet() {
        addTransitions();
    }
    
    /**
     * setOrdering(0) is applied before the four child transitions are added in a fixed order.
     */
    private void addTransitions() {
        setOrdering(0);
        addTransition(new androidx.transition.ChangeBounds());
        addTransition(new androidx.transition.ChangeTransform());
        addTransition(new androidx.transition.ChangeClipBounds());
        addTransition(new androidx.transition.ChangeImageTransform());
    }
}
