/*
 * Turns the SDK's broadcasts into callbacks. onReceive wraps the content extra in a PushMessage
 * and calls onReceiveThroughMessage or onReceiveNotification by the intent's action. An intent
 * with any other action is dropped. Subclasses must implement all five callbacks, though onReceive
 * calls only those two.
 */
package com.base.push.core.client.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.push.internal.core.api.NotificationDispatcher;

/** The app's receiver of the push SDK's broadcasts. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the extra is absent, so getContent() may return null.
        PushMessage message = new PushMessage(intent.getStringExtra(NotificationDispatcher.EXTRA_CONTENT));
        if (NotificationDispatcher.ACTION_THROUGH_MESSAGE.equals(intent.getAction())) {
            onReceiveThroughMessage(context, message);
        } else if (NotificationDispatcher.ACTION_NOTIFICATION.equals(intent.getAction())) {
            onReceiveNotification(context, message);
        }
    }

    public abstract void onRegister(Context context, PushMessage message);

    public abstract void onReceiveThroughMessage(Context context, PushMessage message);

    public abstract void onReceiveNotification(Context context, PushMessage message);

    public abstract void onNotificationClick(Context context, PushMessage message);

    public abstract void onCommandResult(Context context, CommandResult message);
}
