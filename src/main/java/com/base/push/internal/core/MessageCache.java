/*
 * Stores a raw push body in the push_message_cache preferences, under the cache key its head
 * named.
 */
package com.base.push.internal.core;

import android.content.Context;

import com.base.push.internal.core.model.PushMessage;
import com.base.push.sdk.utils.PushLogger;

/** Keeps a message under its cache key in the app's SharedPreferences. */
public class MessageCache {

    public static void save(Context context, String msg, PushMessage pushMessage, String platform) {
        // apply writes to disk in the background, and a later message with the same key replaces
        // the earlier one.
        context.getSharedPreferences("push_message_cache", Context.MODE_PRIVATE).edit()
                .putString(pushMessage.getCacheKey(), msg).apply();
        PushLogger.log("cached " + platform + " message under " + pushMessage.getCacheKey());
    }
}
