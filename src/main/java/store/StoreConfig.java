/*
 * Supplies the context, debug switch and logging to store code.
 */
package store;

import android.content.Context;

public interface StoreConfig {
    boolean isDebug();

    Context getContext();

    void log(String tag, String msg);
}
