/*
 * Runs a SafeRunnable's onRun and, if it throws, hands the throwable to that runnable's onThrows,
 * so no failure escapes runSafely.
 */
package io.bidmachine.rendering.utils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public final class SafeRunner {

    @CallSuper
    public static void runSafely(SafeRunnable runnable) {
        try {
            runnable.onRun();
        } catch (Throwable throwable) {
            try {
                runnable.onThrows(throwable);
            } catch (Throwable thr) {
                // errors thrown by the error handler are ignored
            }
        }
    }

    public static void handleThrowable(SafeRunnable runnable, @NonNull Throwable throwable) {
    }
}
