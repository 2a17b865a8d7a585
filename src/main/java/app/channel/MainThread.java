/*
 * Runs a task on the Android main thread, immediately when already there and otherwise by posting
 * it to the main looper's queue.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;

import app.task.Task;

public class MainThread {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 在主线程时直接执行，否则交给主线程的 mainHandler 执行
    public static void runOnMainThread(Task task) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // Posted tasks run later, after the caller returns.
            mainHandler.post(task);
        }
    }
}
