package app.channel;

import android.os.Handler;
import android.os.Looper;

import app.task.Task;
import app.task.TaskExecutor;

public class MainThread {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 在主线程时交给 TaskExecutor 执行，否则在当前线程直接执行
    public static void runOnMainThread(Task task) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            TaskExecutor.execute(task);
        } else {
            task.run();
        }
    }
}
