/*
 * Robolectric tests for the notification channel. open_video_notification makes MainActivity start
 * VideoNotificationService with the video JSON, and the tests build the service from that started
 * intent. They check the prepared MediaPlayer, the notification's text, its Play, Details and Exit
 * actions, what tapping each one does, and how close_video_notification clears up.
 */
package io.zendedor.costv.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import io.flutter.view.FlutterView;
import io.zendedor.costv.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoNotificationServiceTest {
    private static final String CHANNEL = "com.zendedor.plugin/notification";
    private static final String URL = "https://cos.tv/v/1.mp4";
    /**
     * title becomes the notification title, author_name its text, and video_url the player's data
     * source.
     */
    private static final String VIDEO = "{\"title\":\"Cats\",\"author_name\":\"Ann\",\"video_url\":\"" + URL + "\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the listener set in setUp, so get(0) is the first player
     * created.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private FlutterView dart;
    private ServiceController<VideoNotificationService> service;

    @Before
    public void setUp() {
        // ShadowMediaPlayer needs media info for a source before a player can use it; here the
        // media is 60000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A fresh MainActivity in each test registers the notification channel handler that send()
        // needs.
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
    }

    @After
    public void destroyService() {
        // Tears down any service a test left running; tests that destroy it themselves either null
        // the field or open a new one.
        if (service != null) service.destroy();
    }

    /** Dart opens the notification; the service runs from the intent that MainActivity started. */
    private VideoNotificationService open() {
        dart.send(CHANNEL, "open_video_notification", VIDEO);
        service = Robolectric.buildService(VideoNotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Idling runs the main-looper work the service queued, so the player is prepared and the
        // notification posted before the checks.
        shadowOf(getMainLooper()).idle();
        return service.get();
    }

    private Notification shown() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Fires an action's PendingIntent by index (0 Play, 1 Details, 2 Exit) and returns the
     * activity it started, or null if none.
     */
    private Intent tap(int action) throws Exception {
        shown().actions[action].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openPreparesThePlayerAndShowsTheNotificationAndCloseStopsIt() {
        open();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        assertEquals(DataSource.toDataSource(app, Uri.parse(URL)), shadowOf(players.get(0)).getDataSource());
        Notification notification = shown();
        assertEquals("Cats", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Play", notification.actions[0].title.toString());
        assertEquals("Details", notification.actions[1].title.toString());
        assertEquals("Exit", notification.actions[2].title.toString());

        // Close removes the notification and stops the service from outside.
        dart.send(CHANNEL, "close_video_notification", null);
        assertNull(shown());
        assertEquals(VideoNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openIgnoresAnEmptyPayloadAndASecondOpenAndCloseAlwaysClears() {
        // An empty payload starts no service and posts nothing.
        dart.send(CHANNEL, "open_video_notification", "");
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shown());

        open();
        // While a service runs, a second open starts nothing, and the first video's title stays.
        dart.send(CHANNEL, "open_video_notification", VIDEO.replace("Cats", "Dogs"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Cats", shown().extras.getString(Notification.EXTRA_TITLE));

        // With the service already gone, close still clears notifications but stops nothing.
        service.destroy();
        service = null;
        dart.send(CHANNEL, "close_video_notification", null);
        assertNull(shown());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void playTogglesAndKeepsTheServiceDetailsAndExitStopIt() throws Exception {
        VideoNotificationService playing = open();
        // Play toggles playback and its label between Play and Pause without stopping the service
        // or opening anything.
        assertNull(tap(0));
        assertTrue(players.get(0).isPlaying());
        assertEquals("Pause", shown().actions[0].title.toString());
        assertFalse(shadowOf(playing).isStoppedBySelf());
        assertNull(tap(0));
        assertFalse(players.get(0).isPlaying());
        assertEquals("Play", shown().actions[0].title.toString());

        // Details opens MainActivity with the same JSON as video_info, and the service stops
        // itself.
        Intent details = tap(1);
        assertEquals(MainActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(VIDEO, details.getStringExtra("video_info"));
        assertTrue(shadowOf(playing).isStoppedBySelf());

        // The service is destroyed first so a fresh one can start; Exit removes the notification
        // and the service stops itself.
        service.destroy();
        VideoNotificationService exiting = open();
        assertNull(tap(2));
        assertNull(shown());
        assertTrue(shadowOf(exiting).isStoppedBySelf());
    }
}
