/*
 * An eager singleton whose updateLevel only writes the level to the debug log; it keeps no state.
 */
package usage;

import android.util.Log;

public class UsageTracker {
    private static final String TAG = "COM-UsageTracker";
    private static final UsageTracker instance = new UsageTracker();

    public static UsageTracker getInstance() {
        return instance;
    }

    public void updateLevel(int level) {
        Log.d(TAG, "usage level " + level);
    }
}
