/*
 * An eager singleton whose two report calls each write one formatted line through PushLogger, so
 * nothing appears unless debug mode is on.
 */
package com.base.push.internal.core;

import android.content.Context;

import com.base.push.sdk.utils.PushLogger;

/** Push statistics. No statistics server is reached: each report goes to PushLogger. */
public class PushReporter {
    private static final PushReporter instance = new PushReporter();

    public static PushReporter getInstance() {
        return instance;
    }

    public void reportReceived(Context context, int status, String pushId, String trackInfo, String messageId, int type) {
        // PushTest matches these lines word for word, e.g. "report received status:1 pushId:p1
        // trackInfo:t1 messageId:m1 type:0", so changing the wording breaks it.
        PushLogger.log("report received status:" + status + " pushId:" + pushId + " trackInfo:" + trackInfo
                + " messageId:" + messageId + " type:" + type);
    }

    public void reportClick(Context context, int status, String pushId, String trackInfo, String platform, int type) {
        PushLogger.log("report click status:" + status + " pushId:" + pushId + " trackInfo:" + trackInfo
                + " platform:" + platform + " type:" + type);
    }
}
