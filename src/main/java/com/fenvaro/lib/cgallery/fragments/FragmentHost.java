/*
 * Declares the callbacks a host gives its fragments: root-access requests, shared-element
 * transition options and delivery of results.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public interface FragmentHost {

    void requestRootAccess(FragmentActivity activity);
    androidx.core.app.SharedElementCallback getTransitionOptions();
    void onFragmentResult(int requestCode, Intent data);

}
