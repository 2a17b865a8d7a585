/*
 * Wraps an Executable and its argument as a SafeTask: run hands the task to
 * SafeTaskRunner.runSafely, onRun passes both fields to UiUtils.execute, and onThrows forwards any
 * throwable, with this task, to SafeTaskRunner.handleThrowable.
 */
package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.rendering.internal.SafeTaskRunner;
import io.bidmachine.util.Executable;

public final class ExecutableRunnable implements SafeTask {

    public final Executable executable;
    public final Object arg;

    public ExecutableRunnable(Executable executable, Object arg) {
        this.executable = executable;
        this.arg = arg;
    }

    @Override
    public final void onRun() {
        UiUtils.execute(executable, arg);
    }

    @Override
    public void onThrows(Throwable throwable) {
        SafeTaskRunner.handleThrowable(this, throwable);
    }

    @Override
    public void run() {
        SafeTaskRunner.runSafely(this);
    }
}
