/*
 * Carries two values. The constructor's first argument is kept in a field and the second becomes
 * the command's object. accept passes both, in that order, to a DataSource2's onPairVisit.
 */
package media.sync;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.EditCommand;

/**
 * 修改时比较对象
 */
public class PairVisitable<T> extends EditCommand<T> {
    private final T value;

    public PairVisitable(T value, T anotherValue) {
        super(anotherValue);
        this.value = value;
    }

    @Override
    public void accept(CommandVisitor visitor) {
        if(visitor instanceof DataSource2) {
            ((DataSource2)visitor).onPairVisit(value, getObject());
        }
    }

}
