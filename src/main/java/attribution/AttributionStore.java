/*
 * Reads the string saved under the uatt key through SharedPreferencesUtil's shared instance, with
 * the given default when nothing is stored.
 */
package attribution;

import com.common.common.utils.SharedPreferencesUtil;

// The uatt attributes (a JSON object) kept in preferences; blank when none were stored.
public class AttributionStore {
    private static final String KEY = "uatt";

    public static String getAttributes() {
        return SharedPreferencesUtil.getInstance().getString(KEY, "");
    }
}
