package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase's message: a message id, its data pairs and an optional notification. */
public class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String messageId, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.data = data;
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** A title and a body; this stand-in carries no localisation keys and no click action. */
    public static class Notification {
        private final String title, body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /**
         * Always null here, while Firebase returns the key the message carried.
         */
        public String getTitleLocalizationKey() {
            return null;
        }

        public String getBodyLocalizationKey() {
            return null;
        }

        public String getClickAction() {
            return null;
        }
    }
}
