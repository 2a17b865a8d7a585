/*
 * Runs the config loader on its own background thread and repeats it: after a success it loads
 * again 30 minutes later, and after a failure it retries every 5 seconds. All scheduling goes
 * through one Handler on the thread started in the constructor, so loads never overlap and
 * onResult, onRetry and onMaxFailures run on that thread. After 10 failed attempts in a row it
 * calls onMaxFailures and waits the full 30 minutes before starting over. An unexpected exception
 * from the loader stops scheduling until start is called again.
 */
package app.ralvovia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class OnlineConfigScheduler {

    private static final int MSG_FIRST_FETCH = 1;
    private static final int MSG_RETRY_FETCH = 2;
    private static final int MSG_SUCCESS = 3;
    private static final int MAX_FAILURE_TIMES = 10;
    /**
     * 30 minutes in milliseconds, also used as the pause after too many failures.
     */
    private static final long SUCCESS_INTERVAL = 1800000L;
    private static final long RETRY_INTERVAL = 5000L;

    private final HandlerThread fetchThread;
    private Handler handler;
    private boolean running = false;
    /**
     * Counts retry messages handled since the last start, success or reset at MAX_FAILURE_TIMES.
     */
    private int failureCount = 0;
    private boolean fetching = false;
    private SchedulerListener listener;
    private final ConfigLoader loader;

    public interface ConfigLoader {
        FetchResult run() throws Exception;
    }
    public interface SchedulerListener {
        void onResult(FetchResult result);
        void onStart();
        void onRetry(int retryCount);
        void onMaxFailures();
    }

    public OnlineConfigScheduler(ConfigLoader loader) {
        this.loader = loader;
        this.fetchThread = new HandlerThread("OCTaskScheduler");
        fetchThread.start();
        this.handler = new FetchHandler(fetchThread.getLooper());
    }

    public void setListener(SchedulerListener listener) {
        this.listener = listener;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void start() {
        // A second start while running is ignored, so it cannot queue a duplicate first fetch.
        if (running) return;
        running = true;
        failureCount = 0;
        if (listener != null) {
            listener.onStart();
        }
        handler.sendEmptyMessage(MSG_FIRST_FETCH);
    }

    public void stop() {
        running = false;
        // Drops every queued fetch, retry and success message; any message handled after this
        // returns early because running is false.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isFetching() {
        return fetching;
    }

    private class FetchHandler extends Handler {
        public FetchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) return;

            switch (msg.what) {
                case MSG_FIRST_FETCH:
                    fetchConfig();
                    break;

                case MSG_RETRY_FETCH:
                    // Each retry message adds one before fetching, so the first fetch plus nine
                    // retries make ten failed attempts, and the tenth retry message reaches 10 and
                    // pauses instead of fetching again.
                    failureCount++;
                    if (failureCount >= MAX_FAILURE_TIMES) {
                        if (listener != null) {
                            listener.onMaxFailures();
                        }
                        failureCount = 0;
                        // Any queued first fetch is dropped so only one delayed restart of the
                        // cycle is pending.
                        removeMessages(MSG_FIRST_FETCH);
                        sendEmptyMessageDelayed(MSG_FIRST_FETCH, SUCCESS_INTERVAL);
                    } else {
                        if (listener != null) {
                            listener.onRetry(failureCount);
                        }
                        fetchConfig();
                    }
                    break;

                case MSG_SUCCESS:
                    failureCount = 0;
                    if (listener != null) {
                        // An object that is not a FetchResult is passed to the listener as null.
                        FetchResult result = (msg.obj instanceof FetchResult) ? (FetchResult) msg.obj : null;
                        listener.onResult(result);
                    }
                    removeMessages(MSG_FIRST_FETCH);
                    sendEmptyMessageDelayed(MSG_FIRST_FETCH, SUCCESS_INTERVAL);
                    break;
            }
        }

        private void fetchConfig() {
            try {
                fetching = true;
                FetchResult result = loader.run();
                // A null result throws NullPointerException here, which the generic catch below
                // handles by stopping the scheduler.
                if (result.success) {
                    Message successMessage = new Message();
                    successMessage.obj = result;
                    successMessage.what = MSG_SUCCESS;
                    sendMessage(successMessage);
                } else {
                    // Earlier retry messages are removed first so at most one retry is pending.
                    removeMessages(MSG_RETRY_FETCH);
                    sendEmptyMessageDelayed(MSG_RETRY_FETCH, RETRY_INTERVAL);
                }
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                handleError(e);
            } catch (Exception e) {
                ConfigUtils.logMessage(e.getMessage() + "");
                // Any other exception ends scheduling; start must be called again to resume.
                stop();
            } finally {
                fetching = false;
            }
        }

        private void handleError(Exception e) {
            removeMessages(MSG_RETRY_FETCH);
            ConfigUtils.logMessage(e.getMessage() + "");
            sendEmptyMessageDelayed(MSG_RETRY_FETCH, RETRY_INTERVAL);
        }
    }
}
