package app.gallery.listener;

import androidx.lifecycle.LifecycleOwner;

/**
 * Told when "select all" has replaced a grid's selection. The grid observes the new selection with
 * this listener as the LifecycleOwner, so a fragment or activity implements it.
 */
public interface DataChangeListener extends LifecycleOwner {
    void onDataChanged();
}
