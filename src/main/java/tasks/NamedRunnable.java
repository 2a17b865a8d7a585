/*
 * Template for tasks that need a recognisable thread name while they run.
 */
package tasks;

// Runs execute() on a thread named after the task, then gives the thread its old name back.
public abstract class NamedRunnable implements Runnable {
    private final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    public abstract void execute();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            // Runs even when execute throws, so a reused pool thread never keeps the task's name.
            thread.setName(oldName);
        }
    }
}
