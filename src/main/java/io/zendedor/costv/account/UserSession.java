package io.zendedor.costv.account;

/** The signed-in user's access token from the web view; null once logged out. */
public class UserSession {
    /**
     * Static: shared across the process and lost when the process is killed.
     */
    public static String accessToken;
}
