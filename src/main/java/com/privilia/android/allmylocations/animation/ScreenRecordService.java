/*
 * Records the screen into an MP4 file in the app's external cache directory while running as a
 * foreground service. onStartCommand shows the notification, copies the capture settings and the
 * projection grant from the starting Intent into fields, and then calls createMediaRecorder, which
 * reads those fields. A virtual display then mirrors the screen onto the recorder's surface, and
 * recording starts. onDestroy stops and releases the display, the recorder and the projection. The
 * static MyApp.isFirstRun flag is cleared when setup begins and set back to true if setup fails.
 */
package com.privilia.android.allmylocations.animation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class ScreenRecordService extends Service {
    /**
     * Stays null until onStartCommand obtains a projection, and is set back to null in onDestroy
     * after stop.
     */
    public MediaProjection mediaProjection;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    /**
     * These settings come from the Intent extras in onStartCommand, and createMediaRecorder reads
     * them, so they must be assigned before it is called.
     */
    public int screenDensity;
    public int videoWidth;
    public int videoHeight;
    public String fileName;
    public boolean highQuality;
    public boolean audioEnabled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AllMyLocations", "SRS: onStartCommand()---");
        // 在通知栏显示 Notification
        Intent it = new Intent(this, MyRouteDetailActivity.class);
        PendingIntent pt = PendingIntent.getActivity(this, 0, it, 0);
        Notification.Builder builder;
        builder = new Notification.Builder(this);
        builder.setContentIntent(pt)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(this.getString(R.string.message_video_taking))
                .setWhen(System.currentTimeMillis());
        // Android O and later need a notification channel. The builder is given the same id that
        // was just created, and creating an existing channel again leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.example.android.allmylocations.channelid", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder.setChannelId("com.example.android.allmylocations.channelid");
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // The notification id is 132. The service is in the foreground before getMediaProjection
        // is called below.
        startForeground(132, notification);

        // The result code and data carry the capture consent handed on by the caller, and a
        // missing code becomes -1. Missing settings fall back to 720 by 1280 at density 1, with
        // high quality and audio on.
        int mResultCode = intent.getIntExtra("code", -1);
        Intent mResultData = intent.getParcelableExtra("processing/data");
        videoWidth = intent.getIntExtra("width", 720);
        videoHeight = intent.getIntExtra("height", 1280);
        screenDensity = intent.getIntExtra("density", 1);
        highQuality = intent.getBooleanExtra("quality", true);
        audioEnabled = intent.getBooleanExtra("audio", true);
        fileName = intent.getStringExtra("fname");

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mediaProjection = mediaProjectionManager.getMediaProjection(mResultCode, mResultData);

        // With no projection nothing is recorded, and START_NOT_STICKY is returned while the
        // service is still in the foreground.
        if (mediaProjection == null) {
            Log.e("AllMyLocations", "media projection is null");
            return START_NOT_STICKY;
        }

        MyApp.isFirstRun = false;
        try {
            mediaRecorder = createMediaRecorder();
            // The display draws the screen straight into the recorder's input surface. getSurface
            // needs a prepared recorder, and start must come after the display exists.
            virtualDisplay = mediaProjection.createVirtualDisplay("VD",
                    videoWidth, videoHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            MobclickAgent.onEvent(this, "Success_videoRecording");
        } catch (Exception e) {
            Log.e("AllMyLocations", "Exception in mediaRecorder start---", e);
            MyApp.isFirstRun = true;
            // getSurface throws IllegalStateException for an unprepared recorder, so that case
            // gets its own analytics event, and any other failure is logged as a general recording
            // failure. stopSelf then leads to onDestroy, which releases whatever was created.
            if (e instanceof IllegalStateException) {
                MobclickAgent.onEvent(this, "Exception_getSurface");
            } else {
                MobclickAgent.onEvent(this, "Exception_videoRecording");
            }
            stopSelf();
        }

        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * Started-only service: binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Setter order follows MediaRecorder's state machine: sources first, then output format, then
     * file, size and encoders, and prepare last. The audio source and the audio encoder are both
     * set only under audioEnabled. If no external cache directory exists, requireNonNull throws
     * NullPointerException, which onStartCommand catches.
     */
    public final MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        if (audioEnabled) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        File externalCacheDir = getExternalCacheDir();
        Objects.requireNonNull(externalCacheDir);
        mediaRecorder.setOutputFile(externalCacheDir.getPath() + "/" + fileName);

        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audioEnabled) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        // Bit rate scales with pixel count. At the 720 by 1280 defaults, low quality gives 921,600
        // bit/s at 30 fps and high quality 4,608,000 bit/s at 60 fps. The int product stays in
        // range only while width times height is at most 429,496,729 for high quality.
        int videoBitRate, videoFrameRate;
        if (!highQuality) {
            videoBitRate = videoWidth * videoHeight;
            videoFrameRate = 30;
        } else {
            videoBitRate = 5 * videoWidth * videoHeight;
            videoFrameRate = 60;
        }

        mediaRecorder.setVideoEncodingBitRate(videoBitRate);
        mediaRecorder.setVideoFrameRate(videoFrameRate);

        // A failed prepare is only logged and the recorder is still returned. The getSurface call
        // in onStartCommand then throws IllegalStateException.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e("AllMyLocations", "mediaRecorder.prepare():", e);
        }

        return mediaRecorder;

    }

    /**
     * Teardown runs in reverse of setup: the display first so no more frames reach the surface,
     * then the recorder, then the projection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AllMyLocations", "Service onDestroy");
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            // The error listener is cleared so that stop and release report nothing back.
            mediaRecorder.setOnErrorListener(null);
            // stop throws a RuntimeException when no valid data was recorded, for example when
            // start never ran. It is logged, and release still runs.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("AllMyLocations", "mediaRecorder.stop():", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
