package app.util.list.diff.calc;

import app.util.list.diff.ItemMatcher;

import org.apache.commons.collections4.Equator;
import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.EditScript;
import org.apache.commons.collections4.sequence.SequencesComparator;

import java.util.List;

/**
 * The differences between an old and a new list of items, worked out by commons-collections4's
 * SequencesComparator (the longest common subsequence of the two lists under the matcher).
 */
public class DiffCalculator<T> {
    private final SequencesComparator<T> comparator;
    private EditScript<T> script;

    public DiffCalculator(List<T> oldList, List<T> newList, final ItemMatcher<T> matcher) {
        comparator = new SequencesComparator<>(oldList, newList, new Equator<T>() {
            @Override
            public boolean equate(T oldItem, T newItem) {
                return matcher.matches(oldItem, newItem);
            }

            @Override
            public int hash(T item) {
                // The matcher has no hash of its own; one value for all agrees with any matcher.
                return 0;
            }
        });
    }

    public DiffCalculator<T> calculate() {
        script = comparator.getScript();
        return this;
    }

    public void dispatchUpdatesTo(final DiffListener<T> listener) {
        script.visit(new CommandVisitor<T>() {
            @Override
            public void visitInsertCommand(T item) {
                listener.onInserted(item);
            }

            @Override
            public void visitKeepCommand(T item) {
                listener.onChanged(item);
            }

            @Override
            public void visitDeleteCommand(T item) {
                listener.onRemoved(item);
            }
        });
    }
}
