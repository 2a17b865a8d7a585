/*
 * Reads the app's own ApplicationInfo with GET_META_DATA, so its metaData bundle is filled. The
 * not-found exception is passed on to the caller.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

    public static ApplicationInfo getApplicationInfo(Context ctx) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
    }
}
