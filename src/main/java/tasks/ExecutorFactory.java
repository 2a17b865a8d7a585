/*
 * Each call builds a new single-thread executor whose threads all get the given name; the caller
 * owns its shutdown.
 */
package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    // One thread, named name, so the tasks run in the order they were handed in.
    public static ExecutorService createExecutor(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
    }
}
