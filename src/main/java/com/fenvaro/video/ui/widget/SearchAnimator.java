/*
 * Animates a view's visibility with a circular reveal centred on an icon. show and hide share
 * reveal, which measures the icon's centre relative to the root in window coordinates. The radius
 * covers the root's farthest corner, and the animation grows from 0 or shrinks to 0 over 300 ms.
 * The optional listener hears onShown or onHidden once the animation ends.
 */
package com.fenvaro.video.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Shows the search bar as a circle growing from the search icon, and hides it the same way back.
 */
public class SearchAnimator {
    private static final long DURATION = 300;
    private OnAnimationListener listener;

    public void setOnAnimationListener(OnAnimationListener listener) {
        this.listener = listener;
    }

    public void show(View icon, View root) {
        reveal(icon, root, true);
    }

    public void hide(View icon, View root) {
        reveal(icon, root, false);
    }

    private void reveal(View icon, View root, boolean show) {
        int[] iconPosition = new int[2];
        int[] rootPosition = new int[2];
        icon.getLocationInWindow(iconPosition);
        root.getLocationInWindow(rootPosition);
        // Window coordinates of both views give the icon centre relative to the root, for example
        // an icon at x 900 with width 48 over a root at x 0 gives cx = 924.
        int cx = iconPosition[0] - rootPosition[0] + icon.getWidth() / 2;
        int cy = iconPosition[1] - rootPosition[1] + icon.getHeight() / 2;
        // Distance to the farthest corner, so the circle covers the whole root; for a 1080×160
        // root with cx 924 and cy 80, that is hypot(924, 80) ≈ 927.
        float radius = (float) Math.hypot(Math.max(cx, root.getWidth() - cx), Math.max(cy, root.getHeight() - cy));
        Animator animator = ViewAnimationUtils.createCircularReveal(root, cx, cy, show ? 0 : radius, show ? radius : 0);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    // Hiding leaves the root INVISIBLE only after the circle shrinks to nothing,
                    // so it keeps its layout space.
                    root.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    if (show) {
                        listener.onShown();
                    } else {
                        listener.onHidden();
                    }
                }
            }
        });
        // Made visible before starting, so a show animation has something to reveal and a hide
        // animation starts from a visible view.
        root.setVisibility(View.VISIBLE);
        animator.start();
    }

    public interface OnAnimationListener {
        void onShown();

        void onHidden();
    }
}
