/*
 * Plain holders with no constructors or setters. Their fields stay null or 0 until a reflective
 * parser such as Gson fills them by field name, so renaming a field changes the JSON key it reads.
 */
package io.zendedor.costv.model;

/** A message from a web page: its type, and its data as a JSON string. */
public class JsMessage {
    private String type;
    private String data;

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public static class AccessTokenPayload {
        private String userId;
        private String accessToken;
        private String accountName;
        /**
         * 0 when the key is absent.
         */
        private long expiresIn;

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getExpiresIn() {
            return expiresIn;
        }
    }

    public static class OpenVideoPayload {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
