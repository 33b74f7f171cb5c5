package app.video.player.data.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The one thread on which the video library's database and file work runs, one job after another.
 */
public class DatabaseExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public Executor getExecutor() {
        return EXECUTOR;
    }
}
