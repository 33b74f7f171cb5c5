package media.sync;

import org.apache.commons.collections4.sequence.CommandVisitor;

/**
 * A visitor of TaskQueue's commands under the sync's names: an insert, delete or keep command
 * brings its items to insertItems, deleteItems or updateItems, between onBeforeVisit and
 * onAfterVisit; a PairVisitable brings the old and the new items to onPairVisit.
 */
public interface DataSource2<T> extends CommandVisitor<T> {
    void onPairVisit(T origin, T another);

    void onBeforeVisit(T items);

    void insertItems(T items);

    void deleteItems(T items);

    void updateItems(T items);

    void onAfterVisit(T items);

    @Override
    default void visitInsertCommand(T items) {
        onBeforeVisit(items);
        insertItems(items);
        onAfterVisit(items);
    }

    @Override
    default void visitDeleteCommand(T items) {
        onBeforeVisit(items);
        deleteItems(items);
        onAfterVisit(items);
    }

    @Override
    default void visitKeepCommand(T items) {
        onBeforeVisit(items);
        updateItems(items);
        onAfterVisit(items);
    }
}
