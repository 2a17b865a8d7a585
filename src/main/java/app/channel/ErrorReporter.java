/*
 * Shared instance that logs reports, opens a URL in whatever app handles it, and posts simple
 * notifications. showNotification creates a channel on newer systems, then builds a notification
 * with only a title. It can also add a tap target that launches the app.
 */
package app.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

// No report service is in this project: reports are written to the log.
public class ErrorReporter {
    private static final String TAG = "COM-ErrorReporter";
    private static final String CHANNEL_ID = "common";
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(String msg) {
        Log.i(TAG, "" + msg);
    }

    public void report(Context ctx, String msg, boolean now) {
        // The context and the now flag are ignored; the message is only logged.
        Log.i(TAG, "" + msg);
    }

    public void openUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    // posts a notification; when clickable, a tap opens the app
    public void showNotification(Context ctx, String title, boolean isClickable) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel. Creating an existing channel id again
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        // Auto-cancel removes the notification when it is tapped.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setAutoCancel(true);
        if (isClickable) {
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id comes from the title's hash, so posting the same title again replaces the earlier
        // notification instead of adding one.
        nm.notify(title.hashCode(), builder.build());
    }
}
