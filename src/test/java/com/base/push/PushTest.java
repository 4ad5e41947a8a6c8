/*
 * Robolectric tests that feed RemoteMessages to the FCM messaging service and check the results.
 * They look at the posted notifications and their tap intents, the broadcasts, the report lines
 * PushLogger writes, the message cache, and what IntentActivity starts when a tap intent is
 * replayed. Debug mode is switched on before each test because the report checks read logcat.
 */
package com.base.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.base.push.brand.fcm.FCMMessagingService;
import com.base.push.internal.core.api.PushSdk;
import com.base.push.sdk.push.view.IntentActivity;
import com.google.firebase.messaging.RemoteMessage;

import io.zendedor.costv.activity.MainActivity;
import io.zendedor.costv.activity.WebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The runner supplies shadowed Android services, so notifications, broadcasts and started
 * activities are recorded for inspection rather than delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A pass-through body that MessageDispatcher parses. push_info is itself JSON, escaped twice
     * so that the extra reads {"id":5}.
     */
    private static final String CONTENT = "{\"title\":\"New video\",\"content\":\"Watch\",\"push_type\":\"1\",\"push_info\":\"{\\\"id\\\":5}\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void debugLog() {
        PushSdk.setDebugMode(true);
    }

    /**
     * Takes alternating keys and values: data("a","1","b","2") gives {a=1, b=2}. An odd count
     * throws at pairs[i + 1], and a repeated key keeps its last value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** Firebase delivers a message to the app's messaging service. */
    private void receive(Map<String, String> data, RemoteMessage.Notification notification) {
        // The message id m1 reappears as messageId:m1 in the received report.
        Robolectric.buildService(FCMMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("m1", data, notification));
        // Runs the work posted to the main looper, so handling has finished before the assertions
        // run.
        shadowOf(getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent tapIntent(Notification notification) {
        // The Intent wrapped by the notification's PendingIntent, which is what a tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static boolean logged(String line) {
        // Matches the whole message exactly, so any change to PushReporter's wording fails the
        // check.
        return ShadowLog.getLogsForTag("PushSdk").stream().anyMatch(log -> log.msg.equals(line));
    }

    /** A notification tap starts IntentActivity, which starts the next activity. */
    private static Intent startedBy(Intent tap) {
        IntentActivity activity = Robolectric.buildActivity(IntentActivity.class, tap).create().get();
        // IntentActivity must finish itself in onCreate, and getNextStartedActivity then returns
        // the activity it launched.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void customMessageBecomesANotificationThatOpensMainActivity() {
        // A _msg with no notification part, under a head without passThrough, is expected to be
        // reported with status 1 and then shown by MessageDispatcher with CONTENT's title and
        // content.
        receive(data("_head", "{\"pushId\":\"p1\",\"trackInfo\":\"t1\"}", "_msg", CONTENT), null);
        assertTrue(logged("report received status:1 pushId:p1 trackInfo:t1 messageId:m1 type:0"));
        assertEquals(1, shown().size());
        assertEquals("New video", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(shown().get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getStringExtra("from_type"));
        assertEquals("1", tap.getStringExtra("push_type"));
        assertEquals("{\"id\":5}", tap.getStringExtra("push_info"));
    }

    @Test
    public void nothingHappensWhenFcmIsOff() {
        // init with an empty map clears every enabled platform, so even a push with a notification
        // part must yield no notification and no broadcast.
        PushSdk.init(app, new HashMap<>(), PushSdk.Region.OVERSEAS);
        receive(data("_msg", CONTENT), new RemoteMessage.Notification("T", "B"));
        assertTrue(shown().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void notificationMessageTapOpensIntentActivityWithTheDataPairs() {
        // A notification part sends the push down NotificationDispatcher's route. Every data pair
        // is copied onto the tap intent, and _platform is fcm, the lowercased Platform name.
        receive(data("_to", "x", "k", "v"), new RemoteMessage.Notification("T", "B"));
        assertEquals("T", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(shown().get(0));
        assertEquals(IntentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("x", tap.getStringExtra("_to"));
        assertEquals("v", tap.getStringExtra("k"));
        assertEquals("fcm", tap.getStringExtra("_platform"));
    }

    @Test
    public void passThroughHeadIsOnlyReportedAndACacheKeyOnlyCaches() {
        // passThrough true yields a status -1 report whose trackInfo is empty, the optString
        // default.
        receive(data("_head", "{\"pushId\":\"p2\",\"passThrough\":true}", "_msg", CONTENT), null);
        assertTrue(logged("report received status:-1 pushId:p2 trackInfo: messageId:m1 type:0"));
        // A cacheKey puts the body into push_message_cache under k1. The last assertions expect
        // neither push in this test to show or broadcast anything.
        receive(data("_head", "{\"pushId\":\"p3\",\"cacheKey\":\"k1\"}", "_msg", CONTENT), null);
        assertEquals(CONTENT, app.getSharedPreferences("push_message_cache", Context.MODE_PRIVATE).getString("k1", null));
        assertTrue(shown().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void missingOrMalformedHeadIsStillDelivered() {
        // With no _head, the expected title and push_info come from the data pairs themselves.
        receive(data("title", "Pairs", "content", "C", "push_type", "2", "push_info", "i"), null);
        // A head that is not JSON gives no PushMessage. CONTENT, carried here under msg, is still
        // expected as the second notification.
        receive(data("_head", "{oops", "msg", CONTENT), null);
        assertEquals(2, shown().size());
        assertEquals("Pairs", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("i", tapIntent(shown().get(0)).getStringExtra("push_info"));
        assertEquals("New video", shown().get(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushTapReportsTheClickAndOpensTheNamedActivity() {
        // A tap intent as IntentActivity receives it. _pushid and _platform feed the click report,
        // _to names the activity to start, and url is passed through.
        Intent started = startedBy(new Intent(app, IntentActivity.class).putExtra("_pushid", "p9")
                .putExtra("_platform", "fcm").putExtra("_to", WebViewActivity.class.getName()).putExtra("url", "u"));
        // Status 2 and type 1 mark a click, and trackInfo prints as null because this intent
        // carries none.
        assertTrue(logged("report click status:2 pushId:p9 trackInfo:null platform:fcm type:1"));
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u", started.getStringExtra("url"));
        // _to is consumed: the started intent keeps the other extras but not the target.
        assertNull(started.getStringExtra("_to"));
    }

    @Test
    public void packagedTargetGetsItsFixedExtras() {
        // The package/class form of _to sets the package. _fixmap lists name=type pairs: i is int,
        // b is boolean, f is float and d is double. Thus "3" becomes int 3, while the unparsable
        // "x" for bad stays a string.
        Intent started = startedBy(new Intent(app, IntentActivity.class)
                .putExtra("_to", "io.zendedor.costv/" + WebViewActivity.class.getName())
                .putExtra("_fixmap", "n=i,on=b,f=f,d=d,bad=i")
                .putExtra("n", "3").putExtra("on", "true").putExtra("f", "1.5").putExtra("d", "2.25").putExtra("bad", "x"));
        assertEquals("io.zendedor.costv", started.getComponent().getPackageName());
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("n", 0));
        assertTrue(started.getBooleanExtra("on", false));
        assertEquals(1.5f, started.getFloatExtra("f", 0), 0);
        assertEquals(2.25, started.getDoubleExtra("d", 0), 0);
        assertEquals("x", started.getStringExtra("bad"));
        assertNull(started.getStringExtra("_fixmap"));
    }

    @Test
    public void launcherTypeAndMissingTargetOpenTheLauncher() {
        // _type launcher outranks _to. Both this intent and one with no _to are expected to open
        // MainActivity, the launcher.
        Intent launcherType = startedBy(new Intent(app, IntentActivity.class).putExtra("_type", "launcher")
                .putExtra("_to", WebViewActivity.class.getName()));
        assertEquals(MainActivity.class.getName(), launcherType.getComponent().getClassName());
        Intent noTarget = startedBy(new Intent(app, IntentActivity.class));
        assertEquals(MainActivity.class.getName(), noTarget.getComponent().getClassName());
    }
}
