package media.sync;

import android.util.Log;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.EditCommand;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Applies edit commands one at a time, in the order they came, on a thread of its own: each command
 * is accepted by every visitor in the order given, while the added Pausables hold their syncs. A
 * command that fails is logged and skips the visitors after the failing one.
 */
public class TaskQueue<T> implements Runnable {
    private final List<? extends CommandVisitor<T>> visitors;
    private final List<SyncControl.Pausable> pausables = new CopyOnWriteArrayList<>();
    private final BlockingQueue<EditCommand<T>> commands = new LinkedBlockingQueue<>();

    @SafeVarargs
    public TaskQueue(DataSource2<T>... visitors) {
        this.visitors = Arrays.asList(visitors);
    }

    public void addVisitor(SyncControl.Pausable pausable) {
        pausables.add(pausable);
    }

    public void start() {
        Thread thread = new Thread(this, "TaskQueue");
        thread.setDaemon(true);
        thread.start();
    }

    public void enqueue(EditCommand<T> command) {
        commands.add(command);
    }

    public void enqueueAll(List<? extends EditCommand<T>> list) {
        commands.addAll(list);
    }

    @Override
    public void run() {
        while (true) {
            EditCommand<T> command;
            try {
                command = commands.take();
            } catch (InterruptedException e) {
                return;
            }
            for (SyncControl.Pausable pausable : pausables) {
                pausable.pauseSync();
            }
            try {
                for (CommandVisitor<T> visitor : visitors) {
                    command.accept(visitor);
                }
            } catch (RuntimeException e) {
                // Logged, as MediaStoreSynchro does, so that the queue goes on with the next command.
                Log.e("TaskQueue", String.valueOf(e.getMessage()));
            } finally {
                for (SyncControl.Pausable pausable : pausables) {
                    pausable.resumeSync();
                }
            }
        }
    }
}
