/*
 * Shows a video in a floating window drawn over other apps, started with a video_data JSON extra.
 * onCreate sets up the window parameters near the bottom of the screen, one MediaPlayer and the
 * handler that carries progress updates; each onStartCommand inflates the window, wires its
 * buttons, attaches the player to the SurfaceView once that surface exists and prepares the stream
 * asynchronously. When preparation finishes, playback starts and a Timer sends a message every
 * second to the main-thread handler, which moves the horizontal progress bar. Closing, dragging or
 * tapping the window stops the service, and onDestroy stops the timer, releases the player and
 * removes the window.
 */
package io.zendedor.costv.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.zendedor.costv.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import bus.MessageDispatcher;

import model.VideoInfo;

import event.ServiceCommand;

import utils.JsonParser;
import utils.Logger;
import utils.ScreenUtils;

public class VideoSmallWindowsService extends Service {
    /**
     * True between onCreate and onDestroy; it is a plain static flag with no locking.
     */
    public static boolean isRunning;
    private final String TAG = "VideoSmallWindowsService";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatingView;
    private RelativeLayout container;
    private SurfaceView surfaceView;
    private ProgressBar loadingBar, horizontalProgressBar;
    private MediaPlayer mediaPlayer;

    private ProgressHandler progressHandler;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * The progress timer fires every 1000 ms, and MSG_PROGRESS marks those messages; MAX_PROGRESS
     * is the scale passed to setProgress.
     */
    private final int PROGRESS_INTERVAL_MS = 1000;
    private final int MSG_PROGRESS = 1001;
    private final int MAX_PROGRESS = 100;
    /**
     * Taken from the player in onPrepared, in milliseconds; it stays 0 until then, which
     * updateProgress treats as already finished.
     */
    private int duration;
    private String videoData;
    private VideoInfo videoInfo;

    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;

        // Called when the service is first created
        // Initialize the WindowManager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Set the layout for the floating window
        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
        // older releases use TYPE_PHONE, and both need the draw-over-other-apps permission.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Touches outside the window reach the apps behind it, and the window never takes key
        // focus, so the back key and keyboard stay with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The window is as wide as the screen less one margin_vertical, and title, author and
        // buttons share that width with the video.
        layoutParams.width = ScreenUtils.getScreenWidth(this) - getResources().getDimensionPixelOffset(R.dimen.margin_vertical);
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.video_small_window_height);

        layoutParams.x = getResources().getDimensionPixelOffset(R.dimen.margin_horizontal_v2);
        // With top-left gravity, x and y are offsets from the screen's top-left corner, so the
        // window's top edge sits one tab_height above the bottom of the screen.
        layoutParams.y = ScreenUtils.getScreenHeight(this)
                - getResources().getDimensionPixelOffset(R.dimen.tab_height);
        // Create a MediaPlayer instance for video playback
        mediaPlayer = new MediaPlayer();

        // Created on the main thread in onCreate, so its messages are handled on the main thread
        // even though the Timer posts them from its own thread.
        progressHandler = new ProgressHandler(this);
    }

    @Override
    public void onDestroy() {
        // Called when the service is being destroyed
        // Remove the floating window
        stopProgressTimer();

        if (mediaPlayer != null) {
            // Stop and release the MediaPlayer
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (windowManager != null && floatingView != null) {
            windowManager.removeView(floatingView);
        }
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called when the service is started. A sticky restart after the process was killed
        // brings a null intent and no video, so the service stops instead.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Without this extra, videoInfo keeps its earlier value, or stays null and the window
        // opens with empty text and an empty URL.
        videoData = intent.getStringExtra("video_data");

        if (!TextUtils.isEmpty(videoData)) {
            videoInfo = JsonParser.fromJson(videoData, VideoInfo.class);
        }
        // Show the floating window
        showFloatingWindow();

        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatingWindow() {
        String title = "";
        String authorName = "";
        String videoUrl = "";

        if (videoInfo != null) {
            if (!TextUtils.isEmpty(videoInfo.getTitle())) {
                title = videoInfo.getTitle();
            }
            if (!TextUtils.isEmpty(videoInfo.getAuthorName())) {
                authorName = videoInfo.getAuthorName();
            }
            if (!TextUtils.isEmpty(videoInfo.getVideoUrl())) {
                videoUrl = videoInfo.getVideoUrl();
            }
        }
        // 创建悬浮窗口的布局
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_small_window, null);
        container = floatingView.findViewById(R.id.container);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 初始化悬浮窗口的视图
        surfaceView = floatingView.findViewById(R.id.surface_view);
        horizontalProgressBar = floatingView.findViewById(R.id.progress_horizontal);
        TextView titleView = floatingView.findViewById(R.id.text_view_title);
        TextView authorView = floatingView.findViewById(R.id.text_view_author);
        ImageButton playButton = floatingView.findViewById(R.id.play_button);
        loadingBar = floatingView.findViewById(R.id.loading_bar);
        ImageButton closeButton = floatingView.findViewById(R.id.close_button);

        // 设置悬浮窗口视图的布局参数和触摸监听器等
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // A 16:9 box as tall as the window, for example 180 px tall and 320 px wide, which
        // adjustVideoSize later replaces with the video's real proportions.
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.video_small_window_height) * 16 / 9;
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.video_small_window_height);
        surfaceView.setLayoutParams(layoutParams);
        titleView.setText(title);
        authorView.setText(authorName);

        // The whole window takes the drag gesture; DragTouchListener returns true, so it consumes
        // every touch that reaches it.
        floatingView.setOnTouchListener(new DragTouchListener());

        playButton.setOnClickListener(v -> onPlayPauseClicked(playButton, v));
        closeButton.setOnClickListener(this::onCloseClicked);

        // Attach the player to the surface once it is created
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The player can draw only after the surface exists, so the display is attached in
                // this callback rather than right after inflation.
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });

        // The listener is set before prepareAsync so the prepared event cannot be missed.
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(playButton, mp));

        // Set the data source for the MediaPlayer
        try {
            // An empty URL from missing video info still reaches setDataSource; an IOException is
            // only logged, leaving the loading bar shown.
            mediaPlayer.setDataSource(this, Uri.parse(videoUrl));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logger.log(TAG, e.toString());
        }
        // Each time the player reports a video size, the surface is resized to fit it.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));
        // Uses the service's window parameters, not the local surface layoutParams declared above,
        // which shadow the field inside this method.
        windowManager.addView(floatingView, this.layoutParams);
    }

    private void onPlayPauseClicked(ImageButton playButton, View v) {
        int drawableId;
        // Toggle play/pause for the video
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            drawableId = R.drawable.ic_play;
        } else {
            mediaPlayer.start();
            drawableId = R.drawable.ic_pause;
        }
        playButton.setImageResource(drawableId);
    }

    private void onCloseClicked(View v) {
        stopSelf();
    }

    private void onPrepared(ImageButton playButton, MediaPlayer mp) {
        loadingBar.setVisibility(View.GONE);
        // Start playback when the MediaPlayer is prepared
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.ic_pause);

        // The duration is read before the timer starts, so the first progress tick already divides
        // by the real length.
        duration = mediaPlayer.getDuration();
        startProgressTimer();
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustVideoSize();
    }

    /**
     * Holds the service weakly, so messages still queued after the service is gone do not keep it
     * in memory; they are then skipped.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<VideoSmallWindowsService> serviceRef;

        public ProgressHandler(VideoSmallWindowsService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSmallWindowsService service = serviceRef.get();
            if (service != null) {
                if (msg.what == service.MSG_PROGRESS) {
                    service.updateProgress();
                }
            }
            super.handleMessage(msg);
        }
    }

    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_PROGRESS;
                progressHandler.sendMessage(message);
            }
        };
        // The first tick fires at once with no delay, then one follows every PROGRESS_INTERVAL_MS.
        progressTimer.schedule(progressTask, 0, PROGRESS_INTERVAL_MS);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // Cancelling stops further ticks, but messages already sent to the handler are still
            // delivered.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void updateProgress() {
        // A progress message queued before onDestroy can arrive after the player is released.
        if (mediaPlayer == null) {
            return;
        }
        int currentPosition = mediaPlayer.getCurrentPosition();
        // A zero or negative duration makes this true at once, so the timer stops before the
        // division below can divide by zero.
        if (currentPosition >= duration) {
            stopProgressTimer();
        } else {
            // Example: at 15000 ms of a 60000 ms video, 15000 * 100 / 60000 gives 25; the cap
            // keeps the bar at 100 at most.
            int progress = currentPosition * MAX_PROGRESS / duration;
            if (progress > MAX_PROGRESS) {
                progress = MAX_PROGRESS;
            }
            horizontalProgressBar.setProgress(progress);
        }
    }

    public void adjustVideoSize() {
        // Get the video width and height from the MediaPlayer
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        // Get the SurfaceView dimensions
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();

        float ratio = 1;
        // Calculate the aspect ratio of the video
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example: a 1280x720 video in a 400x300 surface gives max(3.2, 2.4) = 3.2,
            // so the video is scaled to 400x225 and fits inside the surface.
            ratio = Math.max((float) videoWidth / surfaceWidth, (float) videoHeight / surfaceHeight);

        } else {
            // In landscape the surface width and height swap roles in the comparison.
            ratio = Math.max((float) videoWidth / surfaceHeight, (float) videoHeight / surfaceWidth);
        }
        // Rounding up can make the result one pixel larger than the exact scaled size.
        videoWidth = (int) Math.ceil(videoWidth / ratio);
        videoHeight = (int) Math.ceil(videoHeight / ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        // Centres the resized surface in its parent, so a video narrower or shorter than the box
        // is framed with equal margins.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, container.getId());
        surfaceView.setLayoutParams(layoutParams);
    }

    private class DragTouchListener implements View.OnTouchListener {
        private int downY, slopPx;

        DragTouchListener() {
            // The drag threshold is half the window height, for example 90 px for a 180 px tall
            // window.
            slopPx = getResources().getDimensionPixelOffset(R.dimen.video_small_window_height) / 2;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Store the initial touch position
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Get the final touch position
                    int endY = (int) event.getRawY();

                    // Screen-space positions are used, so moving the window does not change the
                    // measured distance.
                    int offsetY = endY - downY;
                    if (offsetY > 0) {
                        // A downward drag of at least slopPx only closes the window; with a 90 px
                        // threshold, a 120 px drag down closes it with no command posted.
                        if (offsetY >= slopPx) {
                            stopSelf();
                        } else {
                            stopSelf();
                            // A shorter downward drag closes the window and posts command 1 with
                            // the raw video JSON to the message bus.
                            MessageDispatcher.getDefault().post(new ServiceCommand(1, videoData));
                        }
                    } else {
                        stopSelf();
                        // An upward drag and a plain tap, where the offset is 0, also close the
                        // window and post command 1 with the video JSON.
                        MessageDispatcher.getDefault().post(new ServiceCommand(1, videoData));
                    }
                    break;
            }
            return true;
        }
    }
}
