/*
 * Loading the class reads n9.a in a static block. Calling warmUp does nothing beyond triggering
 * that class load.
 */
package app.video;

import com.zmaticoo.sdk.video.guava.n9;

public final class Preloader {
    static {
        n9 extractorsFactory = n9.a;
    }

    public static void warmUp() {}
}
