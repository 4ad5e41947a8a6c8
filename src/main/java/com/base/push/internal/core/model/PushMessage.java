/*
 * An immutable record of a push's _head fields. PushMessageParser fills missing ones with empty
 * strings through optString, and MessageCache uses cacheKey as its preferences key.
 */
package com.base.push.internal.core.model;

/** What a push's _head says of it. */
public class PushMessage {
    private final String pushId;
    private final String trackInfo;
    private final String cacheKey;

    public PushMessage(String pushId, String trackInfo, String cacheKey) {
        this.pushId = pushId;
        this.trackInfo = trackInfo;
        this.cacheKey = cacheKey;
    }

    public String getPushId() {
        return pushId;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
