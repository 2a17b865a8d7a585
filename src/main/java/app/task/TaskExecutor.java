/*
 * Hands each task to ThreadMonitor's executor and returns without waiting for it.
 */
package app.task;

import monitor.ThreadMonitor;

public class TaskExecutor {

    // Runs the task on the SDK's shared background executor.
    public static void execute(Task task) {
        ThreadMonitor.getExecutor().execute(task);
    }
}
