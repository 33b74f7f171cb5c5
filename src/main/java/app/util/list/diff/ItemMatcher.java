package app.util.list.diff;

/**
 * Tells whether an item of the old list and one of the new list stand for the same thing.
 */
public interface ItemMatcher<T> {
    boolean matches(T oldItem, T newItem);
}
