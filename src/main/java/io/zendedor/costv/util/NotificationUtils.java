/*
 * Gives a Notification.Builder bound to a channel on Android O and later, creating that channel
 * with default importance on every call.
 */
package io.zendedor.costv.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {

    /** A builder on the given channel, which is created first where Android has channels. */
    public static Notification.Builder newBuilder(Context context, String channelId, int channelName) {
        // Before O there are no channels, so channelId and channelName are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an id that already exists adds no channel, so repeated calls leave one channel
        // per id.
        manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName),
                NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, channelId);
    }
}
