/*
 * Reads the app's own PackageInfo from the package manager and exposes its version name and
 * version code through a shared instance. packageInfo() is package-visible so ConfigStore can read
 * the install time through the same lookup.
 */
package app.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoProvider {
    private static final AppInfoProvider instance = new AppInfoProvider();

    public static AppInfoProvider getInstance() {
        return instance;
    }

    // the app's version name (its callers use it as the app version)
    public String getVersionName(Context ctx) {
        return packageInfo(ctx).versionName;
    }

    public int getRequestVersion(Context ctx) {
        // The integer versionCode, not the name.
        return packageInfo(ctx).versionCode;
    }

    static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
