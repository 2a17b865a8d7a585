// Stands in for the network library the project calls as com.android.volley
// (the maker's own variant, served by no registry).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Sends each request with HttpURLConnection on its own threads. Answers go to the listeners
// on the main looper; a RequestFuture gets them on the network thread, so a caller may block on it anywhere.
public class RequestQueue {

    private final ExecutorService executor;
    private volatile ThreadPriorityEnum priority = ThreadPriorityEnum.NORMAL;

    public RequestQueue(RequestQueueConfig config) {
        executor = Executors.newFixedThreadPool(config.getThreadPoolSize(), r -> {
            Thread t = new Thread(r, "volley-network");
            t.setDaemon(true);
            return t;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        this.priority = priority;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            Thread.currentThread().setPriority(priority.threadPriority);
            perform(request);
        });
        return request;
    }

    private <T> void perform(Request<T> request) {
        RequestIntercepter hooks = VolleySingleton.getIntercepter();
        String url = request.getUrl();
        String biz = request.getBizName();
        if (hooks != null && (hooks.isRequestOnIntercept(url, biz) || !hooks.isNetworkReachable())) {
            fail(request, new VolleyError("request blocked: " + url));
            return;
        }
        boolean post = request.getMethod() == Request.Method.POST;
        String params = "";
        if (hooks != null) {
            hooks.networkOnStart(url, biz, params);
        }
        long start = System.currentTimeMillis();
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.getInitialTimeoutMs();
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setUseCaches(false);
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().close();
                }
                int code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                String text = new String(readAll(in), charsetOf(conn.getContentType()));
                int elapsed = (int) (System.currentTimeMillis() - start);
                if (code < 200 || code > 299) {
                    if (hooks != null) {
                        hooks.networkOnCodeFail(url, "HTTP " + code, biz, params, code, text);
                    }
                    fail(request, new VolleyError("HTTP " + code + " from " + url));
                } else {
                    if (hooks != null) {
                        hooks.networkOnSuccess(url, biz, elapsed, text);
                    }
                    T result = request.parseResponse(text);
                    deliver(request, () -> request.deliverResponse(result));
                }
                return;
            } catch (SocketTimeoutException e) {
                if (attempt < policy.getMaxNumRetries()) {
                    timeout += (int) (timeout * policy.getBackoffMultiplier());
                    continue;
                }
                if (hooks != null) {
                    hooks.networkOnTimeoutFail(url, biz, params, (int) (System.currentTimeMillis() - start), e.toString());
                }
                fail(request, new VolleyError("timeout: " + url, e));
                return;
            } catch (IOException e) {
                if (hooks != null) {
                    hooks.networkOnFail(url, biz, params, (int) (System.currentTimeMillis() - start), e.toString());
                }
                fail(request, new VolleyError("network error: " + url, e));
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void fail(Request<?> request, VolleyError error) {
        deliver(request, () -> request.deliverError(error));
    }

    private void deliver(Request<?> request, Runnable task) {
        if (request.getErrorListener() instanceof RequestFuture) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    // System property volley.rewrite: comma-separated "from=to" URL prefixes, read at send time.
    static String rewrite(String url) {
        String rules = System.getProperty("volley.rewrite");
        if (rules != null) {
            for (String rule : rules.split(",")) {
                int eq = rule.indexOf('=');
                String from = eq > 0 ? rule.substring(0, eq).trim() : "";
                if (!from.isEmpty() && url.startsWith(from)) {
                    return rule.substring(eq + 1).trim() + url.substring(from.length());
                }
            }
        }
        return url;
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).trim();
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
