package com.base.push.core.client.message;

/** A push as the app's receiver gets it. */
public class PushMessage {
    /**
     * Null when the broadcast carried no content extra.
     */
    private final String content;

    public PushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
