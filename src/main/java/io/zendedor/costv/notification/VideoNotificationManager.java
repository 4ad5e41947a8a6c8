/*
 * show parses the video JSON and posts one notification under a fixed id, so each call replaces
 * the one before it. Each of its three actions broadcasts the same JSON back into the app. The
 * manager looked up in show is kept for cancel, so cancel does nothing until show has posted once.
 */
package io.zendedor.costv.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.zendedor.costv.R;
import io.zendedor.costv.model.VideoInfo;
import io.zendedor.costv.util.JsonParser;
import io.zendedor.costv.util.NotificationUtils;

/**
 * The playback notification: title and author, with play or pause, details and exit actions that
 * VideoNotificationService receives.
 */
public class VideoNotificationManager {
    private static final int NOTIFICATION_ID = 1001;
    private static final VideoNotificationManager instance = new VideoNotificationManager();
    private NotificationManager notificationManager;

    public static VideoNotificationManager getInstance() {
        return instance;
    }

    /** Posts the notification, or replaces the one shown. */
    public void show(Context context, String videoInfoJson, boolean isPlaying) {
        VideoInfo info = JsonParser.fromJson(videoInfoJson, VideoInfo.class);
        // JsonParser gives null for empty or malformed JSON, so nothing is posted and any
        // notification already shown stays.
        if (info == null) return;
        // The first action shows pause while playing and play while paused, so the caller must
        // pass the current state on every update.
        Notification notification = NotificationUtils.newBuilder(context, "video", R.string.channel_video)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(info.getTitle())
                .setContentText(info.getAuthorName())
                .addAction(action(context, "PLAY_VIDEO", isPlaying ? R.drawable.ic_pause : R.drawable.ic_play,
                        isPlaying ? R.string.pause : R.string.play, videoInfoJson))
                .addAction(action(context, "OPEN_VIDEO_DETAILS", R.drawable.ic_details, R.string.details, videoInfoJson))
                .addAction(action(context, "EXIT", R.drawable.ic_exit, R.string.exit, videoInfoJson))
                .build();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    private static Notification.Action action(Context context, String name, int icon, int label, String videoInfoJson) {
        // Actions become names such as io.zendedor.costv.notification.PLAY_VIDEO, and setPackage
        // keeps the broadcast inside this app.
        Intent intent = new Intent("io.zendedor.costv.notification." + name);
        intent.setPackage(context.getPackageName());
        intent.putExtra("video_info", videoInfoJson);
        // All three actions share request code 0 but differ in action, so they remain separate
        // PendingIntents. On each show, FLAG_UPDATE_CURRENT swaps in the newest video_info.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Action.Builder(icon, context.getString(label), pendingIntent).build();
    }
}
