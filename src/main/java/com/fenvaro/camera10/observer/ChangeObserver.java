/*
 * Latches a flag when a content change arrives while observing is on. All methods are synchronized
 * because the null handler lets onChange run on another thread than the callers.
 */
package com.fenvaro.camera10.observer;

import android.database.ContentObserver;

public class ChangeObserver extends ContentObserver {
    private boolean enabled = false;
    private boolean changed = false;

    public ChangeObserver() {
        super(null);
    }

    public synchronized void setObserving(boolean enabled) {
        this.enabled = enabled;
        // Turning observing off clears the latch. isChanged never resets it, so it stays true
        // until then.
        if (!enabled) {
            changed = false;
        }
    }

    public synchronized boolean isChanged() {
        return changed;
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        if (enabled) {
            changed = true;
        }
    }
}
