package media.sync;

/**
 * 修改时比较对象
 */
public class PairVisitable<T> extends h.a.a.a.q.c_2<T> {
    private final T value;

    public PairVisitable(T value, T anotherValue) {
        super(anotherValue);
        this.value = value;
    }

    /**
     * Only DataSource2 visitors get onPairVisit; any other visitor is ignored.
     */
    @Override
    public void a(h.a.a.a.q.a_2 visitor) {
        if(visitor instanceof DataSource2) {
            ((DataSource2)visitor).onPairVisit(value, a());
        }
    }

}
