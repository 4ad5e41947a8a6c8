/*
 * Parses the push body, builds an explicit MainActivity intent from its push_type and push_info,
 * and posts a notification on the "message" channel with its title and content. One eager instance
 * holds the id counter, so each dispatch posts a new notification instead of replacing one.
 */
package io.zendedor.costv.dispatcher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.zendedor.costv.R;
import io.zendedor.costv.activity.MainActivity;
import io.zendedor.costv.util.Logger;
import io.zendedor.costv.util.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a pass-through push, whose content is a JSON object {"title", "content", "push_type",
 * "push_info"}, as a notification; its tap opens MainActivity, which forwards push_info to Flutter.
 */
public class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();
    private int notificationId;

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Context context, String data) {
        JSONObject content;
        try {
            content = new JSONObject(data);
        } catch (JSONException e) {
            Logger.log("MessageDispatcher", e.toString());
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_type", "push");
        // optString turns absent keys into empty strings. For PushTest's payload, push_type is "1"
        // and push_info is the string {"id":5}.
        intent.putExtra("push_type", content.optString("push_type"));
        intent.putExtra("push_info", content.optString("push_info"));
        // The id doubles as the request code, so under FLAG_UPDATE_CURRENT each notification's tap
        // keeps its own extras.
        int id = ++notificationId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, NotificationUtils.newBuilder(context, "message", R.string.channel_message)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(content.optString("title"))
                .setContentText(content.optString("content"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
