/*
 * One eager, process-wide instance. The PushSdk setters write it, and NotificationDispatcher and
 * PushLogger read it; its values last for the life of the process.
 */
package com.base.push.internal.core.model;

import java.util.HashSet;
import java.util.Set;

/** What PushSdk was told: the platforms switched on ("fcm") and its settings. */
public class PushConfig {
    private static final PushConfig instance = new PushConfig();
    private final Set<String> enabledPlatforms = new HashSet<>();
    private boolean debugMode;
    private boolean keepAlive;
    /**
     * Null until it is set, and NotificationDispatcher then broadcasts without a target class.
     */
    private String receiverClassName;

    public static PushConfig getInstance() {
        return instance;
    }

    public Set<String> getEnabledPlatforms() {
        // Returns the live set, not a copy. PushSdk.init clears and refills it in place, so
        // callers see later changes.
        return enabledPlatforms;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getReceiverClassName() {
        return receiverClassName;
    }

    public void setReceiverClassName(String receiverClassName) {
        this.receiverClassName = receiverClassName;
    }
}
