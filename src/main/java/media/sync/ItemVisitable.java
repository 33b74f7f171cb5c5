package media.sync;

/**
 * 插入时比较对象
 */
public class ItemVisitable<T> extends h.a.a.a.q.c_2<T> {
    protected ItemVisitable(T value) {
        super(value);
    }

    /**
     * Only DataSource2 visitors receive insertItems; any other visitor is ignored.
     */
    @Override
    public void a(h.a.a.a.q.a_2<T> visitor) {
        if(visitor instanceof DataSource2) {
            ((DataSource2)visitor).insertItems(a());
        }
    }


}
