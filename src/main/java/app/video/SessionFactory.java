/*
 * createDefault ignores its three arguments and always returns the shared static n9.a. attach and
 * detach have empty bodies, so calling them in either order has no effect.
 */
package app.video;

import com.zmaticoo.sdk.video.exo.m0;
import com.zmaticoo.sdk.video.guava.k9;
import com.zmaticoo.sdk.video.guava.n9;
import com.zmaticoo.sdk.video.guava.o9;

public final class SessionFactory {
    public static n9 createDefault(o9 mediaSourceSession, k9 callback, m0 defaultTrackSelector) {
        return n9.a;
    }
    public static void attach(o9 mediaSourceSession) {}
    public static void detach(o9 mediaSourceSession) {}
}
