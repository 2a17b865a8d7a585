/*
 * Picks which market app package to target: the given package if it is installed, otherwise
 * heytapMarketPackage if installed, otherwise the given value unchanged.
 */
package app.channel;

import android.text.TextUtils;

import app.helper.UserAppHelper;

public class MarketPackageHelper {

    public static String oppoMarketPackage = "com.oppo.market";
    public static String heytapMarketPackage = "com.heytap.market";

    public static boolean isOppoMarketPackage(String selPackage) {
        if (TextUtils.equals(oppoMarketPackage, selPackage)) {
            return true;
        }
        return false;
    }

    public static String choosePackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)&&ConfigStore.getInstance()
            .isPackageInstalled(UserAppHelper.getApplication(),packageName)) {
            return packageName;
        }

        // Reached also for an empty or null name, which is returned unchanged when the fallback is
        // absent.
        if (ConfigStore.getInstance().isPackageInstalled(UserAppHelper.getApplication(), heytapMarketPackage)) {
            return heytapMarketPackage;
        }
        return packageName;
    }
}
