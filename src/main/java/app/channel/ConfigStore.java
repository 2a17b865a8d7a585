/*
 * Shared instance for package checks, APK install, first-install time and the state of the online
 * config. The config checks ask OnlineConfigManager and ignore the context. Loaded means its cache
 * is valid, and valid means it reports a non-empty config version.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.ralvovia.OnlineConfigManager;

import java.io.File;

public class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public static ConfigStore getInstance() {
        return instance;
    }

    // whether the package is installed
    public boolean isPackageInstalled(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // starts the system installer: 0 when started, -1 when not
    public int installApk(Context ctx, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type makes the system hand the Uri from FileUtil to its package
            // installer.
            intent.setDataAndType(FileUtil.getUriForFile(ctx, file), "application/vnd.android.package-archive");
            // Needed when the context is not an activity, since starting an activity from such a
            // context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return 0;
        } catch (Exception e) {
            DebugFlags.logError("COM-ConfigStore", "installApk: " + e.getMessage());
            return -1;
        }
    }

    // the app's first install time in ms
    public long getFirstInstallTime(Context ctx) {
        return AppInfoProvider.packageInfo(ctx).firstInstallTime;
    }

    public boolean isConfigLoaded(Context ctx) {
        return OnlineConfigManager.getInstance().isCacheValid();
    }

    public boolean isConfigValid(Context ctx) {
        return !TextUtils.isEmpty(OnlineConfigManager.getInstance().getConfigVersion());
    }
}
