/*
 * Declares no methods itself, only a nested Listener with a no-argument onChanged.
 */
package app.gallery.media;

public interface Observable {
    interface Listener {
        void onChanged();
    }
}
