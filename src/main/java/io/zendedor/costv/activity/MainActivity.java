/*
 * Hosts the Flutter UI and connects it to native features over four method channels. Login data is
 * stored in AppState, video notifications start or stop a background service, web pages open in a
 * separate activity, and emoji support is checked with Paint. The web-view flow has two steps:
 * open_web_view launches WebViewActivity with request code 10001 and keeps the pending Result,
 * then onActivityResult maps result codes 1 to 4 onto calls back into Flutter over the same
 * web_view channel. Push intents, at creation or through onNewIntent, are forwarded to Flutter on
 * a separate channel after a delay.
 */
package io.zendedor.costv.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.zendedor.costv.AppState;
import io.zendedor.costv.R;
import io.zendedor.costv.notification.VideoNotificationManager;
import io.zendedor.costv.util.Logger;
import io.zendedor.costv.service.VideoNotificationService;
import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    /**
     * Kept as a field so onActivityResult can call back into Flutter on the channel that opened
     * the web page.
     */
    private MethodChannel webViewChannel;
    /**
     * Pending reply for the last open_web_view call; onActivityResult completes it only for result
     * code 2.
     */
    private MethodChannel.Result webViewResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);

        try {
            JSONObject properties = new JSONObject();
            properties.put("PlatformType", "Android");
            // Super properties are attached to every event the analytics SDK records afterwards,
            // so each one carries PlatformType=Android.
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MethodChannel loginMethodChannel = new MethodChannel(getFlutterView(), "com.zendedor.plugin/login");
        loginMethodChannel.setMethodCallHandler((call, result) -> {
            Logger.log("onMethodCall", call.method);
            switch (call.method) {
                case "set_login_info":
                    // The cast requires Flutter to send a String or null; any other argument type
                    // throws ClassCastException.
                    AppState.loginInfo = (String) call.arguments;
                    break;
            }
        });

        MethodChannel notificationMethodChannel = new MethodChannel(getFlutterView(), "com.zendedor.plugin/notification");
        notificationMethodChannel.setMethodCallHandler((call, result) -> {
            Logger.log("onMethodCall", call.method);
            switch (call.method) {
                case "open_video_notification":
                    String videoInfo = (String) call.arguments;
                    // Null or empty info is ignored, and while the service flag is set a repeated
                    // request neither restarts the service nor shows the notification again.
                    if (!TextUtils.isEmpty(videoInfo) && !VideoNotificationService.isRunning) {
                        Intent service = new Intent(MainActivity.this, VideoNotificationService.class);
                        service.putExtra("video_info", videoInfo);
                        startService(service);
                        // Inside the lambda, this is the enclosing activity, the same object as
                        // MainActivity.this.
                        VideoNotificationManager.getInstance().show(this, videoInfo, false);
                    }
                    break;

                case "close_video_notification":
                    // Cancel runs unconditionally, so the notification is dismissed even when the
                    // service is not marked running.
                    VideoNotificationManager.getInstance().cancel();
                    if (VideoNotificationService.isRunning) {
                        stopService(new Intent(MainActivity.this, VideoNotificationService.class));
                    }
                    break;
            }
        });

        webViewChannel = new MethodChannel(getFlutterView(), "com.zendedor.plugin/web_view");
        webViewChannel.setMethodCallHandler((call, result) -> {
            Logger.log("onMethodCall", call.method);
            switch (call.method) {
                case "open_web_view":
                    webViewResult = result;
                    // Copied to AppState so onActivityResult can still answer if this field is
                    // null, as it is in a newly created instance of the activity.
                    AppState.webViewResult = result;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", (String) call.argument("title"));
                    bundle.putString("url", (String) call.argument("url"));
                    // Unboxing means a missing or null is_dark argument throws
                    // NullPointerException here, before anything is launched.
                    bundle.putBoolean("is_dark", (Boolean) call.argument("is_dark"));

                    Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtras(bundle);
                    // 10001 is the request code onActivityResult checks to recognise the web
                    // page's return.
                    startActivityForResult(intent, 10001);
                    overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
                    break;

            }
        });

        MethodChannel emojiPickerMethodChannel = new MethodChannel(getFlutterView(), "emoji_picker");
        emojiPickerMethodChannel.setMethodCallHandler((call, result) -> {
            Logger.log("onMethodCall", call.method);
            // Only isAvailable is answered; every other method gets notImplemented.
            if (call.method.equals("isAvailable")) {
                Paint paint = new Paint();
                // A missing emoji argument makes toString throw NullPointerException; otherwise
                // the reply is whether the default paint can draw that text.
                result.success(paint.hasGlyph(call.argument("emoji").toString()));
            } else result.notImplemented();
        });

        // Covers the launch intent; pushes that arrive while the activity already exists come in
        // through onNewIntent.
        handlePushIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() keeps returning the launch intent.
        handlePushIntent(intent);
    }

    private void handlePushIntent(Intent intent) {
        String fromType = intent.getStringExtra("from_type");
        // The literal is compared first, so a missing from_type is simply skipped; push_info may
        // be null and is sent as it is.
        if ("push".equals(fromType)) {
            String pushInfo = intent.getStringExtra("push_info");
            MethodChannel pushChannel = new MethodChannel(getFlutterView(), "com.zendedor.plugin/push_message");
            // Forward the push payload to Flutter after a short delay
            new Handler().postDelayed(() -> {
                // The callbacks are empty, so Flutter's reply, error or missing handler has no
                // effect here.
                pushChannel.invokeMethod("open_page", pushInfo, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {

                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {

                    }

                    @Override
                    public void notImplemented() {

                    }
                });
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the web page's return (10001) is interpreted; any other request code goes straight
        // to super.
        if (requestCode == 10001) {
            String startVideoStr;
            // Code 1 passes the returned data string to Flutter as open_video_details; missing or
            // empty data sends nothing.
            if (resultCode == 1) {
                if (data != null && data.getExtras() != null) {
                    startVideoStr = data.getExtras().getString("data");
                    if (!TextUtils.isEmpty(startVideoStr)) {
                        webViewChannel.invokeMethod("open_video_details", startVideoStr, new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {

                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {

                            }

                            @Override
                            public void notImplemented() {

                            }
                        });
                    }
                }
            } else if (resultCode == 2) {
                // Code 2 forwards login data if present, and it is the only branch that completes
                // the pending open_web_view reply, with true even when no data came back.
                String loginInfo;
                if (data != null && data.getExtras() != null) {
                    loginInfo = data.getExtras().getString("data");
                    if (!TextUtils.isEmpty(loginInfo)) {
                        webViewChannel.invokeMethod("login_info", loginInfo, new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {

                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {

                            }

                            @Override
                            public void notImplemented() {

                            }
                        });
                    }
                }
                // The activity's own Result is preferred, and the AppState copy is used only when
                // this instance holds none.
                if (webViewResult != null) {
                    webViewResult.success(true);
                } else if (AppState.webViewResult != null) {
                    AppState.webViewResult.success(true);
                }
            } else if (resultCode == 3) {
                // Code 3 tells Flutter to log out with an empty argument, ignoring any extras that
                // came back.
                webViewChannel.invokeMethod("logout", "", new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {

                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {

                    }

                    @Override
                    public void notImplemented() {

                    }
                });
            } else if (resultCode == 4) {
                // Code 4 works like code 1 but asks Flutter to open the video play page instead of
                // the details page.
                if (data != null && data.getExtras() != null) {
                    startVideoStr = data.getExtras().getString("data");
                    if (!TextUtils.isEmpty(startVideoStr)) {
                        webViewChannel.invokeMethod("open_video_play_page", startVideoStr, new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {

                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {

                            }

                            @Override
                            public void notImplemented() {

                            }
                        });
                    }
                }
            }
        }
        // super is called for every request code, after the custom handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
