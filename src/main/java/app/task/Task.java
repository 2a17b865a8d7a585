package app.task;

// A unit of work for MainThread / TaskExecutor.
public interface Task extends Runnable {
}
