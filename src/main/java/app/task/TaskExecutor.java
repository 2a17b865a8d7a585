package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Runs the task on the background thread.
    public static void execute(Task task) {
        executor.execute(task);
    }
}
