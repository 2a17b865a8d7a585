/*
 * Checks the online config fetch cycle against the live server: the first fetch at boot, the
 * persisted result, the cached path when the hash has not changed, retries after an error code or
 * with the server down, and the load state sent to the game. Each test waits for the boot fetch to
 * fill the cache before it acts.
 */
package app.ralvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import callback.ConfigSuccessListener;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class OnlineConfigManagerTest extends ConfigServerTestBase {

    @Test
    public void refreshAtBootLoadsPersistsAndTellsTheGameOnceItIsUp() throws Exception {
        await(config()::isCacheValid);
        assertEquals("Hello again", config().getParam("welcome_text"));
        assertEquals("30", config().getParam("max_level"));
        assertEquals("{\"coins\":100}", config().getParam("daily_bonus"));
        assertEquals("Hello again", config().getAllParams().get("welcome_text"));
        // The config version is the hash the server reported.
        assertEquals(server.hash(), config().getConfigVersion());
        assertEquals("GMT+08:00", config().getRawConfig());
        assertEquals(1700000000000L, config().getLastUpdateTime());
        advance(60000);
        // The last update time moves with the clock: 60000 ms later it is 60000 higher.
        assertEquals(1700000060000L, config().getLastUpdateTime());

        RemoteConfigStore stored = new RemoteConfigStore();
        // The request hash has to be loaded before getRequestHash returns it.
        stored.loadRequestHash();
        assertEquals("Hello again", stored.getOnlineConfig("welcome_text"));
        assertEquals(server.hash(), stored.getRequestHash());

        // The load state waits until the game is up; it is delivered only after MainGameAct has
        // opened.
        assertFalse(gameGotLoadState(1));
        gameUp();
        await(() -> gameGotLoadState(1));
    }

    @Test
    public void sameHashTakesTheCachePathAndOnlyAnIdleFetchRestartsUnforced() throws Exception {
        await(config()::isCacheValid);
        gameUp();
        AtomicInteger heard = new AtomicInteger();
        ConfigSuccessListener listener = heard::incrementAndGet;
        config().addConfigSuccessListener(listener);
        // While this block holds the server's lock the answer cannot be sent, so the second
        // request stays in flight and a second unforced fetch is refused.
        synchronized (server) { // holds the server's answer: the fetch stays in flight
            assertTrue(config().isFetchAllowed(false));
            // Two starts: the fetch at boot and the one just allowed.
            await(() -> configRequestLogs("start") == 2);
            assertFalse(config().isFetchAllowed(false));
        }
        await(() -> heard.get() == 1);
        assertTrue(gameGotLoadState(2));
        // The second request sends the stored hash as cache_code; since the server still has that
        // hash, the config is served from the cache and the game gets load state 2.
        assertEquals(server.hash(), server.configRequests.get(1).get("cache_code").getAsString());
        assertEquals("Hello again", config().getParam("welcome_text"));
        config().removeConfigSuccessListener(listener);
        config().isFetchAllowed(false);
        await(() -> server.configRequests.size() == 3);
        settle();
        // After the listener is removed, the third fetch does not reach it, so the count stays at
        // 1.
        assertEquals(1, heard.get());
    }

    @Test
    public void nonSuccessCodeRetriesTenTimesThenReportsZeroToTheGame() throws Exception {
        await(config()::isCacheValid);
        gameUp();
        AtomicInteger heard = new AtomicInteger();
        config().addConfigSuccessListener(heard::incrementAndGet);
        server.data().addProperty("code", "5001");
        assertTrue(config().isFetchAllowed(true));
        for (int failures = 1; failures <= 10; failures++) {
            // Each failure schedules the next try 5000 ms ahead on the fetch thread.
            await(() -> nextFetchDelay() == 5000);
            advance(5000);
        }
        await(() -> gameGotLoadState(0));
        // The forced request plus its ten retries; after the last one the game gets load state 0.
        assertEquals(1 + 10, server.configRequests.size());
        assertEquals(1800000, nextFetchDelay()); // the next try in 30 minutes
        assertEquals(0, heard.get());
        // A failed fetch leaves the version from the boot fetch unchanged.
        assertEquals(server.hash(), config().getConfigVersion());
    }

    @Test
    public void serverDownIsRetriedEveryFiveSecondsUntilItAnswers() throws Exception {
        await(config()::isCacheValid);
        gameUp();
        int deadPort;
        // The socket is bound and then closed, so the port is free and nothing listens on it:
        // requests to it fail at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + deadPort);
        config().isFetchAllowed(true);
        await(() -> configRequestLogs("fail") == 1 && nextFetchDelay() == 5000);
        advance(5000);
        await(() -> configRequestLogs("fail") == 2 && nextFetchDelay() == 5000);
        // The server is back before the next retry, so that retry succeeds with the same hash and
        // reports load state 2.
        pointAt(server.url());
        advance(5000);
        await(() -> gameGotLoadState(2));
    }
}
