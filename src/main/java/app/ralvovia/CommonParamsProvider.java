/*
 * Builds the map of device, app, channel and user fields sent with online-config requests, and
 * keeps it in memory. The first call that gets as far as creating the map stores it, and later
 * calls return that same map, only refreshing cache_code and re-merging EventFilter properties.
 * clearCache drops the stored map so the next call rebuilds every field. Merge order matters:
 * fixed fields go in first, then user properties, then attribution fields, so later sources
 * overwrite earlier keys.
 */
package app.ralvovia;

import app.channel.AppLaunchTracker;
import app.channel.ChannelUtil;
import app.channel.UnionIdStore;

import app.helper.UserAppHelper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.DeviceInfo;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;

import app.statistics.EventFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommonParamsProvider  {
    /**
     * Null until buildParams first gets past creating its map, and reset by clearCache; the same
     * instance is returned to callers and changed again on later calls.
     */
    private Map<String, Object> cachedParams;

    public Map<String, Object> buildParams(Context context, String remoteHash) {
        // Cached path: device, channel and attribution fields are not read again, and only
        // cache_code and the user properties are updated.
        if (cachedParams != null) {
            // A null remoteHash leaves any earlier cache_code in the map rather than removing it.
            if(remoteHash != null){
                cachedParams.put("cache_code", remoteHash);
            }
            cachedParams.putAll(EventFilter.getInstance().getProperties());
            return cachedParams;
        }
        // stays null if building fails before the map is created
        Map<String, Object> params = null;

        try {
            String loginToken = UserAppHelper.getLoginToken();
            String appVersion = UserAppHelper.getNetworkType(context);
            String bundleVersion = UserAppHelper.getAppSecret();
            // For the SDK app type the token read above is replaced by the value from
            // UnionIdStore.getAppKey.
            if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
                loginToken = UnionIdStore.getAppKey(UserAppHelper.getApplication());
            }
            // The value from getStorageSpace is treated as epoch milliseconds and formatted in
            // Asia/Shanghai time, so 0 becomes "1970-01-01 08:00:00".
            TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long time = UserAppHelper.getStorageSpace();
            sdf.setTimeZone(tz);
            String formatTime = sdf.format(new Date(time));

            int debug = 0;

            // Any nonzero debug status, not only 1, adds is_test to the request.
            if (DeviceInfo.getAppDebugStatic() != 0) {
                debug = 1;
            }

            params = new HashMap<>();
            params.put("_pkg", UserAppHelper.getAppName(context));

            // Each Build field is checked for null and replaced by "UNKNOWN", so these device
            // entries never hold null.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "UNKNOWN";
            }
            params.put("_manufacturer", manufacturer);

            String brand = Build.BRAND;
            if (brand == null) {
                brand = "UNKNOWN";
            }
            params.put("_brand", brand);

            params.put("zone", UserAppHelper.getSimOperator(context));
            params.put("", DeviceInfo.getAdzConfigAppId());
            String model = Build.MODEL;
            if (model == null) {
                model = "UNKNOWN";
            }

            params.put("_dev_model", model);
            params.put("_inst_time", formatTime);
            params.put("", DeviceInfo.getInstallVersion(context));
            params.put("", UserAppHelper.getUuid());
            params.put("_os_version", Build.VERSION.SDK_INT);
            params.put("",  ChannelUtil.getInstance().getChannelCode());
            params.put("",  ChannelUtil.getInstance().getAppChannel());
            params.put("_chnl_country",  ChannelUtil.getInstance().getStoredRegion());
            params.put("",  ChannelUtil.getInstance().getChannelCategory());
            params.put("", ChannelUtil.getInstance().getChannelIdString());
            params.put("", loginToken);
            // The device id is read only when DeviceSwitch.Holder.isEnabled() is true; otherwise
            // an empty string is sent.
            params.put("_dev_id", DeviceSwitch.Holder.isEnabled() ? UserAppHelper.getDeviceInfo(false) : "");
            params.put("", bundleVersion);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", appVersion);
            // Computed at build time only, so a cached map keeps the value from the first build
            // until clearCache.
            params.put("is_new", isNewUser());
            params.put("_region", DevicesUtils.getRegion(context));
            params.put("client_callback", true);
            if(remoteHash != null){
                params.put("cache_code", remoteHash);
            }

            if (debug != 0) {
                params.put("is_test", true);
            }

            if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
                params.put("proxy", "1");
            }

            if (!TextUtils.isEmpty(UnionIdStore.getCompanyName())) {
                params.put("_company_name", UnionIdStore.getCompanyName());
            }

            params.put("", 1.2);

            // User properties are copied key by key after the fixed fields, so a user key such as
            // lang replaces the value set above.
            Map<String, Object> userProps = EventFilter.getInstance().getProperties();
            if (userProps == null) {
                ConfigUtils.logMessage("注意，用户设置的用户属性获取不到");
            } else {
                ConfigUtils.logMessage("用户设置的用户属性为 = " + userProps.toString());
                for (String key : userProps.keySet()) {
                    params.put(key, userProps.get(key));
                }
            }

            String uattValue = attribution.AttributionStore.getAttributes();
            Map<String, Object> uattObject = ConfigUtils.parseJsonMap(uattValue);

            // Attribution fields go in last and win over both fixed and user values; parseJsonMap
            // never returns null, so only the empty case is logged.
            if (uattObject != null && !uattObject.isEmpty()) {
                params.putAll(uattObject);
            } else {
                ConfigUtils.logMessage("注意，uatt属性获取不到");
            }

        } catch (Exception e) {
            // Exceptions are only logged: one thrown before the map exists returns null and caches
            // nothing, so the next call tries again, while one thrown later caches and returns the
            // partly filled map.
            e.printStackTrace();
        }

        cachedParams = params;
        return params;
    }

    /**
     * True when the launch interval from AppLaunchTracker is below 2, e.g. 0 or 1; an interval of
     * 2 or more counts as not new.
     */
    private boolean isNewUser() {
        return AppLaunchTracker.getInstance().getLaunchInterval(UserAppHelper.getApplication()) < 2;
    }

    /**
     * After this the next buildParams call reads every field again, including attribution data.
     */
    public void clearCache() {
        cachedParams = null;
    }
}
