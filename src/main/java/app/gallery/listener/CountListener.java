package app.gallery.listener;

/**
 * Told by a selectable grid how many items are selected, out of how many, after each change of
 * the selection.
 */
public interface CountListener {
    void onCountChanged(int selectedCount, int totalCount);
}
