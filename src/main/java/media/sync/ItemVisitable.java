/*
 * An edit command that hands its object to insertItems when visited by a DataSource2; any other
 * visitor gets no call.
 */
package media.sync;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.EditCommand;

/**
 * 插入时比较对象
 */
public class ItemVisitable<T> extends EditCommand<T> {
    protected ItemVisitable(T value) {
        super(value);
    }

    @Override
    public void accept(CommandVisitor<T> visitor) {
        if(visitor instanceof DataSource2) {
            ((DataSource2)visitor).insertItems(getObject());
        }
    }


}
