package app.video;

import com.zmaticoo.sdk.video.guava.i9;
import com.zmaticoo.sdk.video.guava.k9;

public final class ListenerSwapper {
    public static void swapListener(i9 previous, i9 next) {
        // Returns at once when both references are the same object, including when both are null.
        // Otherwise it calls a(null) on next and b(null) on previous, skipping whichever is null.
        if (previous == next) {
            return;
        }
        if (next != null) {
            next.a((k9) null);
        }
        if (previous != null) {
            previous.b(null);
        }
    }
}
