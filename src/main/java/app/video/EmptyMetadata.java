/*
 * Ignores its argument and always returns the immutable shared map from Collections.emptyMap.
 */
package app.video;

import com.zmaticoo.sdk.video.guava.d6_2;

import java.util.Collections;
import java.util.Map;

public final class EmptyMetadata {
    public static Map emptyMetadata(d6_2 metadataSource) {
        return Collections.emptyMap();
    }
}
