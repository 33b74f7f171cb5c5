/*
 * Wraps one possibly null value; RxJava 2 rejects null items, so cursors travel wrapped.
 */
package media.sync;

public class ValueHolder<M> {
    private final M value;

    public ValueHolder(M value) {
        this.value = value;
    }

    public M getValue() {
        return value;
    }
}
