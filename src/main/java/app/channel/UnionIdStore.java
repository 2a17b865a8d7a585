/*
 * Keeps identifiers and app keys in shared preferences or static caches. The union and secondary
 * IDs are saved and loaded under decoded keys, and errors are logged rather than thrown, with
 * loads giving "" on failure. The company name, AppsFlyer ID and Umeng key are read once and
 * cached in static fields, and read again only while the cached value is empty.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import codec.StringDecoder;
import app.helper.PayConstantReader;

import com.common.common.utils.SharedPreferencesUtil;

public class UnionIdStore {

    private static final String unionIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String secondaryKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyTwo = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyThree = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyFour = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyFive = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keySix = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String companyName;
    private static String appsFlyId;
    private static String umengAppKey;
    private static UnionIdStore instance;

    private UnionIdStore() {
    }

    /**
     * Exceptions from the preference write are logged and dropped, so callers cannot tell the save
     * failed.
     */
    public static void saveUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            DebugFlags.logError("COM-UnionIdUtils", e.getMessage());
        }

    }

    /**
     * The context is ignored; the key comes from the singleton's cache.
     */
    public static String getAppKey(Context context) {
        return getInstance().getUmengAppKey();
    }

    public static String loadUnionId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception e) {
            DebugFlags.logError("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    public static String loadSecondaryId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, secondaryKey, "");
        } catch (Exception e) {
            DebugFlags.logError("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    /**
     * Creates the instance on first use.
     */
    public static UnionIdStore getInstance() {
        if (instance == null) {
            instance = new UnionIdStore();
        }

        return instance;
    }

    public static void saveSecondaryId(Context context, String secondaryId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, secondaryKey, secondaryId);
        } catch (Exception e) {
            DebugFlags.logError("COM-UnionIdUtils", e.getMessage());
        }
    }

    public static String getCompanyName() {
        // The company name is passed with a decoded string through DataSigner.sign, and the signed
        // result is cached.
        if (TextUtils.isEmpty(companyName)) {
            String name = PayConstantReader.getPayStringOr("COMPANY_NAME", "");
            companyName = DataSigner.sign(StringDecoder.decode(new byte[]{}, new byte[]{}), name);
        }

        return companyName;
    }

    public static String getAppsFlyId(Context context) {
        // After the first non-empty read, later changes to the stored value are not seen.
        if (TextUtils.isEmpty(appsFlyId)) {
            appsFlyId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }

        return appsFlyId;
    }

    public String getToken() {
        // Reads the union ID using the application context.
        return loadUnionId(app.helper.UserAppHelper.getApplication());
    }

    public String getUmengAppKey() {
        // Read from pay constants; an empty result is not cached, so it is read again next time.
        if (TextUtils.isEmpty(umengAppKey)) {
            umengAppKey = PayConstantReader.getPayStringOr("UMENG_APPKEY", "");
        }

        return umengAppKey;
    }
}
