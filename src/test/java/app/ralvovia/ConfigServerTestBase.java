/*
 * Gives the config tests one live server for the whole class and a new one after each test. The
 * "volley.rewrite" property sends requests for the fixed server address to that server. The
 * helpers poll Robolectric's paused main looper, read tagged logs, and work out when the next
 * delayed task on a looper is due. Tests use await or settle to wait on answers from network
 * threads, and advance to move the main looper's clock.
 */
package app.ralvovia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.common.game.MainGameAct;

import configserver.ConfigServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import support.SdkTestBase;

/**
 * Starts the config-server stand-in before the app boots (UserApp's first fetch goes to it) and
 * points the fixed server address at it; fresh data for each test.
 */
public abstract class ConfigServerTestBase extends SdkTestBase {
    static final String DATA = "stubs/config-server/config-data.json";
    /**
     * Replaced after every test; tests change its data through server.data() and read the requests
     * it recorded.
     */
    static ConfigServer server;

    /**
     * Holds the property as it was before the class ran, null if unset, so stopServer can restore
     * it.
     */
    static String defaultRewrite;

    @BeforeClass
    public static void startServer() throws Exception {
        defaultRewrite = System.getProperty("volley.rewrite");
        serve();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // A null value cannot be passed to System.setProperty, so an unset property is cleared
        // instead.
        if (defaultRewrite == null) {
            System.clearProperty("volley.rewrite");
        } else {
            System.setProperty("volley.rewrite", defaultRewrite);
        }
    }

    @After
    public void freshServer() throws Exception {
        // Each test gets a new server with the data reloaded from DATA, so changes a test makes to
        // server.data() do not reach the next test.
        server.stop();
        serve();
    }

    static void serve() throws Exception {
        // Port 0 lets the system choose a free port, so the address is only known after start.
        server = new ConfigServer(0, DATA);
        server.start();
        pointAt(server.url());
    }

    static void pointAt(String url) {
        // The rule has the form "fixed address=new address" and is read when requests are sent, so
        // it can be changed during a test.
        System.setProperty("volley.rewrite", "https://cfg-server.example:8608=" + url);
    }

    static OnlineConfigManager config() {
        return OnlineConfigManager.getInstance();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about ten seconds, before the final
        // assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets requests in flight finish. */
    static void settle() throws InterruptedException {
        // A fixed 300 ms wait, so only requests that finish within it are covered.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    /** The game is up: MainGameAct opens, hosts the callbacks and tells the config it is ready. */
    static void gameUp() {
        Robolectric.buildActivity(MainGameAct.class).setup();
    }

    /** Whether MainGameAct handed callback 83 with this load state to the game. */
    static boolean gameGotLoadState(int code) {
        String json = "{\"id\":\"83\",\"data\":{\"code\":" + code + "}}";
        // Matches the exact JSON that MainGameAct logs, e.g. code 1 gives
        // {"id":"83","data":{"code":1}}.
        return ShadowLog.getLogsForTag("COM-MainGameAct").stream().anyMatch(l -> l.msg.equals(json));
    }

    /** Config requests the network hooks told NetworkMonitor of: "start", "success", "fail". */
    static long configRequestLogs(String kind) {
        // Only messages for requests that contain "scVer" are counted, so other traffic logged by
        // NetworkMonitor is left out.
        return ShadowLog.getLogsForTag("COM-NetworkMonitor").stream()
                .filter(l -> l.msg.startsWith(kind + " ") && l.msg.contains("scVer")).count();
    }

    /** In how many ms the main looper runs its next delayed task (0: none). */
    static long pendingMainDelay() {
        return delayOf(getMainLooper());
    }

    /** In how many ms the online config's fetch thread takes its next message (retry, next fetch). */
    static long nextFetchDelay() {
        // The largest delay over all loopers on threads of that name, or 0 when there is none.
        return ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread().getName().equals("OCTaskScheduler"))
                .mapToLong(ConfigServerTestBase::delayOf).max().orElse(0);
    }

    private static long delayOf(Looper looper) {
        long next = shadowOf(looper).getNextScheduledTaskTime().toMillis();
        // A next time of 0 means nothing is queued; otherwise the time is made relative, e.g. a
        // task due at uptime 15000 with the clock at 5000 gives 10000.
        return next == 0 ? 0 : next - SystemClock.uptimeMillis();
    }

    static void advance(long ms) {
        // Moves the main looper's clock and runs the tasks that fall due; other loopers are not
        // advanced.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
