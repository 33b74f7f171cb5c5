/*
 * An edit command that holds one object and, when accepted, hands it to visitListRequest only if
 * the visitor is a MediaVisitor.
 */
package media.sync;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.EditCommand;

public class ListRequest<T> extends EditCommand<T> {
    protected ListRequest(T item) {
        super(item);
    }

    @Override
    public void accept(CommandVisitor<T> visitor) {
        // Visitors that are not MediaVisitor receive nothing from this command.
        if (visitor instanceof MediaVisitor) {
            ((MediaVisitor) visitor).visitListRequest(getObject());
        }
    }
}
