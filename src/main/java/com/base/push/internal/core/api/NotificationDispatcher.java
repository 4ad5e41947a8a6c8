/*
 * Both routes end in send, a broadcast inside the package whose content extra PushMessageReceiver
 * reads. dispatchNotification first posts a system notification built from the RemoteMessage's
 * title, body and data, then broadcasts msg as ACTION_NOTIFICATION. dispatchMessage broadcasts
 * PushData's message as ACTION_THROUGH_MESSAGE. One eager instance keeps the notification-id
 * counter that every dispatchNotification call advances.
 */
package com.base.push.internal.core.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.base.push.internal.core.model.PushConfig;
import com.base.push.sdk.push.view.IntentActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Hands received pushes on: a notification message is shown, a custom one goes to the app's
 * receiver. The receiver is the one given, or else the one set by PushSdk.setReceiverClassName.
 */
public class NotificationDispatcher {
    public static final String ACTION_THROUGH_MESSAGE = "com.base.push.action.RECEIVE_THROUGH_MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.base.push.action.RECEIVE_NOTIFICATION";
    public static final String EXTRA_CONTENT = "content";
    /**
     * createNotificationChannel with an id that already exists adds no second channel, so calling
     * it for each notification leaves one channel.
     */
    private static final String CHANNEL_ID = "push";
    private static final NotificationDispatcher instance = new NotificationDispatcher();
    /**
     * Incremented before use, so the first notification gets id 1 and each call gets the next one.
     */
    private int notificationId;

    public static NotificationDispatcher getInstance() {
        return instance;
    }

    /** Shows the notification; its tap opens IntentActivity with the data pairs and _platform. */
    public void dispatchNotification(Context context, String msg, String receiverClassName, PushData pushData, String platform) {
        RemoteMessage remoteMessage = pushData.getRemoteMessage();
        Intent tap = new Intent(context, IntentActivity.class);
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every data pair becomes a string extra, so IntentActivity sees keys such as _to exactly
        // as they were sent. _platform is put afterwards and overwrites a data pair of the same
        // name.
        for (Map.Entry<String, String> pair : remoteMessage.getData().entrySet()) {
            tap.putExtra(pair.getKey(), pair.getValue());
        }
        tap.putExtra("_platform", platform);
        // The id is also the PendingIntent request code. PendingIntents are told apart by request
        // code, not by extras, so with a shared code FLAG_UPDATE_CURRENT would rewrite the tap
        // extras of earlier notifications.
        int id = ++notificationId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        // The broadcast goes out only after the notification is posted, and it carries msg rather
        // than the notification text.
        send(context, receiverClassName, ACTION_NOTIFICATION, msg);
    }

    /** Hands a custom message to the app's receiver as a through message. */
    public void dispatchMessage(Context context, String receiverClassName, PushData pushData) {
        send(context, receiverClassName, ACTION_THROUGH_MESSAGE, pushData.getMessage());
    }

    private static void send(Context context, String receiverClassName, String action, String content) {
        // A null receiver falls back to the one PushConfig holds, which may itself be null.
        if (receiverClassName == null) {
            receiverClassName = PushConfig.getInstance().getReceiverClassName();
        }
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app. With no class name, it reaches every
        // receiver in the app that matches the action.
        intent.setPackage(context.getPackageName());
        if (receiverClassName != null) {
            // An explicit class reaches that one receiver even if it declares no intent filter.
            intent.setClassName(context, receiverClassName);
        }
        intent.putExtra(EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }
}
