/*
 * One shared cached pool: it is unbounded, reuses idle threads and is created when the class
 * loads; nothing here shuts it down.
 */
package monitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadMonitor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // The one executor the SDK shares for background work.
    public static ExecutorService getExecutor() {
        return executor;
    }
}
