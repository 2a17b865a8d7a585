/*
 * bindPayload takes a sink, a byte array and a listener, and its body is empty.
 */
package app.video;

import com.zmaticoo.sdk.video.guava.ck;
import com.zmaticoo.sdk.video.guava.ua;

public final class PayloadWriter {
    public static void bindPayload(ua payloadSink, byte[] payload, ck listener) {}
}
