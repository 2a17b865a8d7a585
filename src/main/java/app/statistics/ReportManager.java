/*
 * Starting the manager only flushes EventTracker; the context is unused.
 */
package app.statistics;

import android.content.Context;

public class ReportManager {

    // Sends on what EventTracker holds from before the start.
    public void start(Context context) {
        EventTracker.flush();
    }
}
