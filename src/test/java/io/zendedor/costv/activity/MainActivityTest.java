/*
 * Robolectric tests that play the Dart side against MainActivity: they deliver method calls to its
 * channel handlers with FlutterView.send() and read what the activity sent toward Dart with
 * invoked(). They cover what the application sets up at start, which channels are registered,
 * login info, the emoji picker, push intents, and how web-view result codes become Dart calls.
 * WEB_VIEW, webViewArguments and assertCalls are package-visible so WebViewActivityTest reuses
 * them.
 */
package io.zendedor.costv.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.base.push.internal.core.model.PushConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterView;
import io.zendedor.costv.AppState;
import io.zendedor.costv.receiver.PushSdkReceiver;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String WEB_VIEW = "com.zendedor.plugin/web_view";
    private static final String PUSH = "com.zendedor.plugin/push_message";
    /**
     * Robolectric has already created this application and run its onCreate, so the startup test
     * reads that state without launching anything.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The arguments Dart sends with open_web_view; WebViewActivityTest shows that true gives a
     * visible title bar and false hides it.
     */
    static Map<String, Object> webViewArguments(boolean dark) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("title", "Help");
        arguments.put("url", "https://cos.tv/help");
        arguments.put("is_dark", dark);
        return arguments;
    }

    /**
     * Takes method names and arguments as flat pairs: ("logout", "") expects exactly one call, and
     * no pairs asserts that nothing was invoked. Sizes are compared first, so the loop reads pairs
     * only once the counts match.
     */
    static void assertCalls(List<MethodCall> calls, Object... methodsAndArguments) {
        assertEquals(methodsAndArguments.length / 2, calls.size());
        for (int i = 0; i < calls.size(); i++) {
            assertEquals(methodsAndArguments[2 * i], calls.get(i).method);
            assertEquals(methodsAndArguments[2 * i + 1], calls.get(i).arguments);
        }
    }

    @Test
    public void startInitialisesTheAppAndTheLauncherOpensMainActivity() throws Exception {
        // getServerUrl cannot be called directly from here, so it is read through reflection.
        Method serverUrl = SensorsDataAPI.class.getDeclaredMethod("getServerUrl");
        serverUrl.setAccessible(true);
        assertEquals("https://analytics.example:443/sa?project=costv_flutter", serverUrl.invoke(SensorsDataAPI.sharedInstance()));
        // Push must have fcm as its one enabled platform and PushSdkReceiver as its receiver, and
        // the application must be registered on the default EventBus.
        assertEquals(Collections.singleton("fcm"), PushConfig.getInstance().getEnabledPlatforms());
        assertEquals(PushSdkReceiver.class.getName(), PushConfig.getInstance().getReceiverClassName());
        assertTrue(EventBus.getDefault().isRegistered(app));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs the whole create-start-resume sequence, after which plugin registration and
        // the channel handlers are in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(activity.hasPlugin(GeneratedPluginRegistrant.class.getName()));
        assertEquals("Android", SensorsDataAPI.sharedInstance().getSuperProperties().getString("PlatformType"));
        // Exactly these four channels have handlers; the push channel is absent because the
        // activity only invokes it toward Dart.
        assertEquals(new HashSet<>(Arrays.asList("com.zendedor.plugin/login", "com.zendedor.plugin/notification",
                WEB_VIEW, "emoji_picker")), activity.getFlutterView().channels());
    }

    @Test
    public void loginInfoFromDartIsKept() {
        FlutterView dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
        dart.send("com.zendedor.plugin/login", "set_login_info", "{\"uid\":\"7\"}");
        assertEquals("{\"uid\":\"7\"}", AppState.loginInfo);
    }

    @Test
    public void emojiPickerAnswersIsAvailableAndNothingElse() {
        FlutterView dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
        // Only the answer's type is checked, not its value; any other method on this channel is
        // answered as not implemented.
        FlutterView.Reply reply = dart.send("emoji_picker", "isAvailable", Collections.singletonMap("emoji", "\uD83D\uDE00"));
        assertTrue(reply.result instanceof Boolean);
        assertTrue(dart.send("emoji_picker", "getEmojis", null).notImplemented);
    }

    @Test
    public void pushIntentReachesDartHalfASecondLaterOnColdStartAndNewIntentOnly() {
        Intent push = new Intent(app, MainActivity.class).putExtra("from_type", "push")
                .putExtra("push_type", "1").putExtra("push_info", "{\"id\":5}");
        // Only create() runs, so onCreate alone handles the push. Delivery is delayed: after 499
        // ms nothing has reached Dart, and one more millisecond makes 500, when open_page arrives
        // with push_info.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).create();
        FlutterView dart = controller.get().getFlutterView();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertCalls(dart.invoked(PUSH));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertCalls(dart.invoked(PUSH), "open_page", "{\"id\":5}");

        // The same intent object is reused with new push_info and adds a second open_page within
        // 500 ms, while the video_notification intent adds nothing to the push channel.
        controller.newIntent(push.putExtra("push_info", "{\"id\":6}"));
        controller.newIntent(new Intent().putExtra("from_type", "video_notification").putExtra("push_info", "{}"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertCalls(dart.invoked(PUSH), "open_page", "{\"id\":5}", "open_page", "{\"id\":6}");
    }

    @Test
    public void webViewResultsReachDartAndOnlyLoginAnswersThePendingCall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterView dart = activity.getFlutterView();
        FlutterView.Reply pending = dart.send(WEB_VIEW, "open_web_view", webViewArguments(false));
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;

        // Result codes map to Dart calls: 1 to open_video_details, 3 to logout, 4 to
        // open_video_play_page, 2 to login_info, each carrying the data extra. A null intent for
        // code 3 still gives logout an empty string. Only code 2 answers the pending call, with
        // true.
        shadow.receiveResult(request, 1, new Intent().putExtra("data", "42"));
        shadow.receiveResult(request, 3, null);
        shadow.receiveResult(request, 4, new Intent().putExtra("data", "{\"videoId\":\"9\"}"));
        assertFalse(pending.answered);
        shadow.receiveResult(request, 2, new Intent().putExtra("data", "{\"userId\":\"1\"}"));
        assertEquals(true, pending.result);
        assertCalls(dart.invoked(WEB_VIEW), "open_video_details", "42", "logout", "",
                "open_video_play_page", "{\"videoId\":\"9\"}", "login_info", "{\"userId\":\"1\"}");
    }
}
