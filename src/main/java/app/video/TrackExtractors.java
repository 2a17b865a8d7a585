/*
 * getTracks returns whatever b() on the given extractor yields, ignoring the uri and headers, and
 * throws NullPointerException for a null extractor. emptyTracks returns a new zero-length array on
 * each call. Loading the class reads eb.Ig statically.
 */
package app.video;

import android.net.Uri;

import com.zmaticoo.sdk.video.guava.eb;
import com.zmaticoo.sdk.video.guava.za;

import java.util.Map;

public final class TrackExtractors {
    public static za[] getTracks(eb trackExtractor, Uri uri, Map responseHeaders) {
        return trackExtractor.b();
    }
    public static za[] emptyTracks() {
        return new za[0];
    }
    static {
        int extractorVersions = eb.Ig;
    }
}
