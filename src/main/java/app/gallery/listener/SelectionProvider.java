package app.gallery.listener;

/**
 * A page that hands its grid to the selection manager of the screen that shows it.
 */
public interface SelectionProvider {
    SelectionListener getSelectionProvider();
}
