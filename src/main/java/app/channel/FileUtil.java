/*
 * File helpers: a file Uri built straight from the path, with the context unused, and the absolute
 * path of the app's cache directory.
 */
package app.channel;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    public static Uri getUriForFile(Context ctx, File file) {
        return Uri.fromFile(file);
    }

    public static String getCacheDirPath(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }
}
