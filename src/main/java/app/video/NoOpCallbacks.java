/*
 * discard accepts a callbacks object and does nothing with it.
 */
package app.video;

import com.zmaticoo.sdk.video.guava.p3_2;

public final class NoOpCallbacks {
    public static void discard(p3_2 callbacks) {
    }
}
