/*
 * Lets Robolectric tests act on what the booted app leaves behind: draining every looper, dropping
 * singletons so they are rebuilt, and answering one online-config fetch. fetchConfig settles
 * pending work, serves one encrypted JSON body on a loopback HttpServer, and points the
 * volley.rewrite property at it, which RequestQueue.rewrite reads at send time; the finally block
 * restores the property and stops the server even when the fetch throws.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.channel.CryptoUtil;
import app.ralvovia.OnlineConfigManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers for the state the booted app leaves behind. */
public final class Boot {
    private Boot() {
    }

    /** Waits until every looper is idle: the boot's online-config fetch thread included. */
    public static void settle() {
        // One pass in list order: a task that a looper idled later posts back to one already idled
        // stays queued until the next settle.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    /** The app's package as the package manager holds it (meta-data in applicationInfo). */
    public static PackageInfo pkg() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow's own instance, not a copy, so meta-data a test puts in its applicationInfo
        // shows in what the app reads afterwards.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** A fresh install: the SDK's preferences cleared and the given singletons dropped. */
    public static void reinstall(Class<?>... singletons) throws Exception {
        // Settles first so that a fetch still running from boot writes its preferences before they
        // are cleared, not after.
        settle();
        RuntimeEnvironment.getApplication().getSharedPreferences("common_prefs", 0).edit().clear().commit();
        relaunch(singletons);
    }

    /** A new process: the given singletons are made again on their next use. */
    public static void relaunch(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields typed exactly as the class are reset; each must be static and
                // non-final, since set(null, null) throws on an instance field or a static final
                // one.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Has the SDK fetch its online config again, answered on loopback with these values. */
    public static void fetchConfig(String paramValueMap, String hash) throws Exception {
        settle();
        String json = "{\"code\":\"0000\",\"resultHashCode\":\"" + hash + "\",\"paramValueMap\":" + paramValueMap + "}";
        byte[] body = CryptoUtil.encrypt(json, "").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String rewrite = System.getProperty("volley.rewrite");
        // With a server port of 40000, RequestQueue.rewrite sends any URL starting with the config
        // host prefix to loopback port 40000, keeping the rest of the URL after the slash; this
        // value replaces any earlier rules until the finally block.
        System.setProperty("volley.rewrite", "https://cfg-server.example:8608=http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
        try {
            if (!OnlineConfigManager.getInstance().isFetchAllowed(true)) {
                OnlineConfigManager.getInstance().refresh(); // a manager made after the boot: start its fetch
            }
            settle();
        } finally {
            if (rewrite == null) {
                System.clearProperty("volley.rewrite");
            } else {
                System.setProperty("volley.rewrite", rewrite);
            }
            server.stop(0);
        }
    }

    /** What MainGameAct handed to the game engine: one JSON line per callback. */
    public static List<String> engineCallbacks() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COM-MainGameAct")) {
            out.add(item.msg);
        }
        return out;
    }
}
