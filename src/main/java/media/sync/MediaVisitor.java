package media.sync;

/**
 * A visitor that takes the items of a ListRequest.
 */
public interface MediaVisitor<T> {
    void visitListRequest(T items);
}
