package io.zendedor.costv;

import io.flutter.plugin.common.MethodChannel;

/**
 * State shared by the native screens: the login info that Flutter set, and the pending
 * open_web_view call, which survives the activity being recreated.
 */
public class AppState {
    public static String loginInfo;
    /**
     * Static, so it outlives any activity but is lost when the process dies.
     */
    public static MethodChannel.Result webViewResult;
}
