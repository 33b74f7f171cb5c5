package app.util.list.diff.calc;

/**
 * Receives the differences that a DiffCalculator found, in list order.
 */
public interface DiffListener<T> {
    /**
     * An item of the old list that no item of the new list matches.
     */
    void onRemoved(T item);

    /**
     * An item of the new list that no item of the old list matches.
     */
    void onInserted(T item);

    /**
     * An item of the old list that an item of the new list matches; it may have changed.
     */
    void onChanged(T item);
}
