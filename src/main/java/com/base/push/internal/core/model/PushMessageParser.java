package com.base.push.internal.core.model;

import android.text.TextUtils;

import com.base.push.sdk.utils.PushLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a push's _head: {"pushId", "trackInfo", "cacheKey", "passThrough"}. No head, or one that
 * is not a JSON object, gives no PushMessage.
 */
public class PushMessageParser {
    private PushMessage pushMessage;
    private boolean passThrough;

    public void parse(String head) {
        // Reset first, so an empty or failed parse never leaves the previous push's result behind.
        pushMessage = null;
        passThrough = false;
        if (TextUtils.isEmpty(head)) return;
        try {
            JSONObject json = new JSONObject(head);
            // optString gives an empty string for a missing key, and passThrough defaults to
            // false.
            pushMessage = new PushMessage(json.optString("pushId"), json.optString("trackInfo"), json.optString("cacheKey"));
            passThrough = json.optBoolean("passThrough");
        } catch (JSONException e) {
            PushLogger.log("bad _head:" + head);
        }
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public boolean isPassThrough() {
        return passThrough;
    }
}
