package com.base.push.internal.core.api;

import android.content.Context;

import com.base.push.internal.core.model.PushConfig;
import com.base.push.sdk.utils.PushLogger;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The app's entry to the push SDK. */
public class PushSdk {

    public enum Platform {FCM}

    public enum Status {ON}

    public enum Region {OVERSEAS}

    public static void setDebugMode(boolean debugMode) {
        PushConfig.getInstance().setDebugMode(debugMode);
    }

    public static void setKeepAlive(boolean keepAlive) {
        PushConfig.getInstance().setKeepAlive(keepAlive);
    }

    /** The receiver that gets the SDK's broadcasts, as an explicit broadcast. */
    public static void setReceiverClassName(String className) {
        PushConfig.getInstance().setReceiverClassName(className);
    }

    /** The registration id saved for the platform, empty while none is saved. */
    public static String getRegId(Context context, Platform platform) {
        // For FCM, the key is reg_id_fcm in the push_sdk preferences.
        return context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE).getString("reg_id_" + name(platform), "");
    }

    /** Switches on the platforms marked ON; every other platform is off. */
    public static void init(Context context, Map<Platform, Status> channels, Region region) {
        Set<String> enabled = PushConfig.getInstance().getEnabledPlatforms();
        // Clearing first makes each init replace the whole set. A platform left out or not ON is
        // off, and an empty map switches every platform off.
        enabled.clear();
        for (Map.Entry<Platform, Status> channel : channels.entrySet()) {
            if (channel.getValue() == Status.ON) {
                enabled.add(name(channel.getKey()));
            }
        }
        PushLogger.log("init platforms:" + enabled + " region:" + region);
    }

    private static String name(Platform platform) {
        // Locale.ROOT keeps the result the same under any locale: FCM becomes fcm.
        return platform.name().toLowerCase(Locale.ROOT);
    }
}
