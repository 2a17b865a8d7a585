/*
 * Checks the callback posted when an A/B key is read: the key waits in the persisted store until
 * the server accepts its event, and a failed post is retried on the main looper before it gives
 * up.
 */
package app.ralvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class AbCallbackTest extends ConfigServerTestBase {
    static final String EVENT = "{\"exp\":\"shop_layout\",\"group\":\"B\"}";

    /**
     * A new RemoteConfigStore reads the persisted state; the key is read once before getAbKeys,
     * whose result tells whether shop_layout is still waiting for its callback.
     */
    static boolean storedAbKey() {
        RemoteConfigStore stored = new RemoteConfigStore();
        stored.getOnlineConfig("shop_layout");
        return stored.getAbKeys().contains("shop_layout");
    }

    @Test
    public void readingAnAbKeyPostsItsEventAndSuccessRemovesIt() throws Exception {
        await(config()::isCacheValid);
        assertTrue(storedAbKey());
        assertEquals("grid", config().getParam("shop_layout"));
        await(() -> !storedAbKey());
        assertEquals(Collections.singletonList(EVENT), server.callbacks);
        // Once the post has succeeded, neither a second read nor a new fetch posts the event
        // again.
        config().getParam("shop_layout");
        config().startFetch();
        settle();
        assertEquals(1, server.callbacks.size());
    }

    @Test
    public void anotherAnswerIsRetriedThreeTimesTenSecondsApart() throws Exception {
        // Any callbackCode other than the success code counts as a failed post.
        server.data().addProperty("callbackCode", "1001");
        await(config()::isCacheValid);
        config().getParam("shop_layout");
        for (int i = 1; i <= 3; i++) {
            int posted = i;
            await(() -> server.callbacks.size() == posted && pendingMainDelay() > 0);
            // Each failed post schedules its retry 10000 ms ahead on the main looper; advancing
            // that far sends it.
            assertEquals(10000, pendingMainDelay());
            advance(10000);
        }
        // One first post and three retries make four posts, after which nothing more is scheduled.
        await(() -> server.callbacks.size() == 4);
        settle();
        assertEquals(0, pendingMainDelay());
        config().getParam("shop_layout");
        settle();
        assertEquals(4, server.callbacks.size());
        // After the retries run out the key stays in the store, but reading it again posts nothing
        // more.
        assertTrue(storedAbKey());
    }
}
