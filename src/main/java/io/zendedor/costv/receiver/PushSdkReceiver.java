/*
 * Receives callbacks from the push SDK and logs each of them. Only pass-through messages go
 * further: their content is posted on the default EventBus as a MessageEvent for any subscriber.
 * Registration, notification arrival, notification clicks and command results are only logged.
 */
package io.zendedor.costv.receiver;

import android.content.Context;

import com.base.push.core.client.message.CommandResult;
import com.base.push.core.client.message.PushMessage;
import com.base.push.core.client.message.PushMessageReceiver;

import io.zendedor.costv.event.MessageEvent;
import io.zendedor.costv.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class PushSdkReceiver extends PushMessageReceiver {

    @Override
    public void onRegister(Context context, PushMessage message) {
        Logger.log("PushSdkReceiver", "onRegister");
    }

    @Override
    public void onReceiveThroughMessage(Context context, PushMessage message) {
        Logger.log("PushSdkReceiver", "onReceiveThroughMessage");
        Logger.log("PushSdkReceiver", "message\uff1a"+message.getContent());
        // The default bus delivers to every registered MessageEvent subscriber, on this callback's
        // thread unless a subscriber asks for another thread mode.
        EventBus.getDefault().post(new MessageEvent(message.getContent()));
    }

    @Override
    public void onReceiveNotification(Context context, PushMessage message) {
        Logger.log("PushSdkReceiver", "onReceiveNotification");
    }

    @Override
    public void onNotificationClick(Context context, PushMessage message) {
        Logger.log("PushSdkReceiver", "onNotificationClick");
    }

    @Override
    public void onCommandResult(Context context, CommandResult message) {
        Logger.log("PushSdkReceiver", "onCommandResult");
    }

}
