package com.base.push.sdk.utils;

import android.util.Log;

import com.base.push.internal.core.model.PushConfig;

/** The push SDK's log: logcat, only in debug mode. */
public class PushLogger {

    public static void log(String msg) {
        // Checked on every call, so a change to debug mode takes effect at once.
        if (PushConfig.getInstance().isDebugMode()) {
            Log.d("PushSdk", msg);
        }
    }
}
