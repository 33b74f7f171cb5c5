package com.fenvaro.lib.cgallery.fragments;

import a.t.c0;

/**
 * Combined transition made of four child transitions.
 */
@SuppressWarnings("unused")
public class PickerTransitionSet extends c0 {
    
    public PickerTransitionSet() {
        addTransitions();
    }
    
    /**
     * b(0) is applied before the four child transitions are added in a fixed order.
     */
    private void addTransitions() {
        b(0);
        a(new a.t.d_2());
        a(new a.t.g_2());
        a(new a.t.e_2());
        a(new a.t.f_2());
    }
}
