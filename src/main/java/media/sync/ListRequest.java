package media.sync;

public class ListRequest<T> extends h.a.a.a.q.c_2<T> {
    protected ListRequest(T item) {
        super(item);
    }

    @Override
    public void a(h.a.a.a.q.a_2<T> visitor) {
        // Only MediaVisitor instances receive the payload; other visitors ignore it.
        if (visitor instanceof MediaVisitor) {
            ((MediaVisitor) visitor).visitListRequest(a());
        }
    }
}
