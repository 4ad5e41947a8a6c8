/*
 * Plays a video's media stream in the background, with no display surface, and reacts to three
 * broadcast actions sent from a media notification. onStartCommand parses the video_info JSON and,
 * when it has a URL, prepares a looping MediaPlayer asynchronously, but playback itself starts
 * only when a PLAY_VIDEO broadcast toggles it. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also releases the player. PLAY_VIDEO toggles play and pause and
 * redraws the notification with the new state, while OPEN_VIDEO_DETAILS and EXIT stop the service.
 */
package io.zendedor.costv.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

import io.zendedor.costv.activity.MainActivity;

import io.zendedor.costv.model.VideoInfo;

import io.zendedor.costv.notification.VideoNotificationManager;

import io.zendedor.costv.util.JsonParser;
import io.zendedor.costv.util.Logger;

public class VideoNotificationService extends Service {

    /**
     * True from onCreate until onDestroy, so other code can check whether an instance is alive; it
     * is a plain static field with no locking.
     */
    public static boolean isRunning;
    private final String TAG = "VideoNotificationService";
    private VideoInfo videoInfo;
    private NotificationReceiver notificationReceiver;

    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("io.zendedor.costv.notification.PLAY_VIDEO");
        filter.addAction("io.zendedor.costv.notification.OPEN_VIDEO_DETAILS");
        filter.addAction("io.zendedor.costv.notification.EXIT");
        notificationReceiver = new NotificationReceiver();
        // The receiver lives as long as the service; the matching unregisterReceiver in onDestroy
        // depends on this registration having happened in onCreate.
        registerReceiver(notificationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notificationReceiver);
        releasePlayer();
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String videoData = intent.getStringExtra("video_info");
            if (!TextUtils.isEmpty(videoData)) {
                VideoInfo info = JsonParser.fromJson(videoData, VideoInfo.class);
                // A missing, empty or unparsable video_info, or one without a video URL, leaves
                // the current player and videoInfo as they were.
                if (info != null && !TextUtils.isEmpty(info.getVideoUrl())) {
                    videoInfo = info;
                    startPlayback(info.getVideoUrl());
                }
            }
        }
        // The default return lets the system restart the service with a null intent, which the
        // null check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startPlayback(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Releasing first means each new URL gets a fresh player, so mediaPlayer is always
            // null on the next line.
            releasePlayer();

            if (mediaPlayer == null) mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The prepared callback does nothing, so a prepared player stays paused until
            // togglePlayback starts it.
            mediaPlayer.setOnPreparedListener(VideoNotificationService::onPlayerPrepared);

            try {
                mediaPlayer.setDataSource(this, Uri.parse(url));
                mediaPlayer.setLooping(true);
                // Preparation runs off the caller's thread; an IOException from setDataSource is
                // only logged, leaving an unprepared player.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Logger.log(TAG, e.toString());
            }
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private static void onPlayerPrepared(MediaPlayer mediaPlayer) {

    }

    private void togglePlayback() {
        // With no player, a play/pause broadcast changes nothing and the notification is redrawn
        // with isPlaying false.
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("io.zendedor.costv.notification.PLAY_VIDEO".equals(intent.getAction())) {
                    togglePlayback();
                    // The notification is rebuilt from the broadcast's own video_info and the
                    // state after toggling, so its button matches the player.
                    VideoNotificationManager.getInstance().show(context, intent.getStringExtra("video_info"), isPlaying());
                    return;
                } else if ("io.zendedor.costv.notification.OPEN_VIDEO_DETAILS".equals(intent.getAction())) {
                    Intent detailsIntent = new Intent(context, MainActivity.class);
                    // The receiver's context is not an activity, so the new-task flag is needed to
                    // launch MainActivity from it.
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    detailsIntent.putExtra("from_type", "video_notification");
                    // MainActivity gets the same video_info JSON the notification carried, tagged
                    // with from_type video_notification.
                    detailsIntent.putExtra("video_info", intent.getStringExtra("video_info"));
                    context.startActivity(detailsIntent);
                } else if ("io.zendedor.costv.notification.EXIT".equals(intent.getAction())) {
                    VideoNotificationManager.getInstance().cancel();
                } else return;
                // Details and exit stop the service and release the player; play/pause returns
                // above and keeps them.
                stopSelf();
            }
        }
    }
}
