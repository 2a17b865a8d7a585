/*
 * Three stubs over video SDK types. getPayload and getSession always return null, and bindListener
 * has an empty body, so callers must handle null results.
 */
package app.video;

import com.zmaticoo.sdk.video.exo.h1_2;
import com.zmaticoo.sdk.video.exo.m0;
import com.zmaticoo.sdk.video.guava.sh;

public final class DrmHelper {

    public static byte[] getPayload(sh payloadSource) {
        return null;
    }

    public static m0 getSession(sh trustedSystemSource) {
        return null;
    }

    public static void bindListener(sh originalSource, h1_2 callback) {}
}
