/*
 * Each getInstance call wraps the default shared preferences of the application context in a new
 * helper. It only reads ints, returning the given default when the key is absent.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The store of the app's previous version: its default preferences.
public class SpHelper {
    private final SharedPreferences prefs;

    private SpHelper(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    public static SpHelper getInstance(Context ctx) {
        return new SpHelper(ctx);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }
}
