/*
 * Packages a View as a SafeTask whose onRun calls UiUtils.runViewAction on it; run goes through
 * SafeTaskRunner.runSafely, and onThrows passes any throwable to SafeTaskRunner.handleThrowable.
 */
package io.bidmachine.rendering.utils;

import android.view.View;

import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.rendering.internal.SafeTaskRunner;

public final class ViewRunnable implements SafeTask {

    public final View view;

    public ViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void onRun() {
        UiUtils.runViewAction(view);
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
