/*
 * A mutable holder filled through setters. NotificationDispatcher reads two of its values:
 * remoteMessage, for the title, body and data pairs, and message, the text broadcast to the
 * receiver.
 */
package com.base.push.internal.core.api;

import com.base.push.internal.core.model.PushMessage;
import com.google.firebase.messaging.RemoteMessage;

/** A received push on its way to the app. */
public class PushData {
    /**
     * Null until setMessage is called, and the receiver then gets null content.
     */
    private String message;
    private String platform;
    private boolean custom;
    private PushMessage pushMessage;
    private RemoteMessage remoteMessage;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public RemoteMessage getRemoteMessage() {
        return remoteMessage;
    }

    public void setRemoteMessage(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }
}
