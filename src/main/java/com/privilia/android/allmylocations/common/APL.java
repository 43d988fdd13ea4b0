/*
 * Runs continuous location tracking as a foreground service. onCreate takes a partial wake lock,
 * builds the location client with a LocationReceiver as its listener, prepares a shared option
 * object and posts the ongoing notification. Each onStartCommand reads an interval in seconds,
 * then applies it and starts updates; the value -1 instead stops updates, calls
 * PeriodicLocationService.set and ends the service. onDestroy stops updates, removes the
 * notification and releases the wake lock.
 */
package com.privilia.android.allmylocations.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.umeng.analytics.MobclickAgent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.location.LocationReceiver;

public class APL extends Service {
    /**
     * Null when construction failed in onCreate; every later use checks for null first.
     */
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public long lastFixTime;
    public double lastLatitude;
    public double lastLongitude;
    public Context appContext;
    public Intent showLocationIntent;
    public RouteDatabase myApp;
    public LocalBroadcastManager prefs;
    public long startTime;
    public float lastAccuracy = 0.0f;
    public float lastBearing = 0.0f;
    /**
     * Partial wake lock taken in onCreate without a timeout, so the CPU stays on until onDestroy
     * releases it.
     */
    public PowerManager.WakeLock wakeLock;

    public APL() {
    }

    @Override
    public void onCreate() {
        Log.d("AllMyLocations", "PL:OnCreate()---");
        appContext = getApplicationContext();
        showLocationIntent = new Intent("com.example.android.allmylocations.showLocation");
        prefs = LocalBroadcastManager.getInstance(this);
        lastFixTime = 0L;
        myApp = MyApp.db;

        // Works on a local copy inside the try so that a RuntimeException from the power service
        // still leaves the field assigned with whatever was obtained before the failure.
        PowerManager.WakeLock localWakeLock = wakeLock;
        try {
            PowerManager localPowerManager = (PowerManager) getSystemService("power");
            if (localPowerManager == null) {
                Log.e("AllMyLocations", "Power manager null.");
            } else if (localWakeLock==null) {
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllMyLocations:wakeLockTag");
                if (localWakeLock == null) {
                    Log.e("AllMyLocations", "Cannot create a new wake lock.");
                }
            }
            if (localWakeLock != null && !localWakeLock.isHeld()) {
                localWakeLock.acquire();
                if (!localWakeLock.isHeld()) {
                    Log.e("AllMyLocations", "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException e2) {
            Log.e("AllMyLocations", e2.getMessage(), e2);
        }
        wakeLock = localWakeLock;

        try {
            // If the client can't be created, the failure is logged and reported as an analytics
            // event, and the service carries on with locationClient left null.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(new LocationReceiver(this));
        } catch(Exception e1) {
            Log.e("AllMyLocations", "Exception-AMapLocationClient", e1);
            MobclickAgent.onEvent(appContext, "Exception-AMapLocationClient");
        }

        //Init the AMapLocationOption info, which will be used later by AMapLocationClient
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High accuracy with GPS preferred, a 30 s network timeout and continuous rather than
        // one-shot updates; the 2000 ms interval is only a starting value, since onStartCommand
        // overwrites it before starting.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(30000);
        option.setInterval(2000);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);
        locationOption = option;

        //Set async client location.
        if (locationClient != null) {
            locationClient.setLocationOption(option);
        }

        // Channels exist only from Android O; this id must equal the one buildNotification passes
        // to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ID = "com.example.android.allmylocations.channelid";
            String name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);   //no blink light
            notificationChannel.setShowBadge(false);    //no badge
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (null!=notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Id 131 is reused on every start, so the same notification is replaced rather than
        // duplicated.
        startForeground(131, buildNotification());

    }

    /**
     * Builds the ongoing notification whose tap opens MainActivity, reusing an existing task
     * instance via CLEAR_TOP; on Android O and later it is bound to the channel created in
     * onCreate.
     */
    public final Notification buildNotification() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ChannelId = "com.example.android.allmylocations.channelid";
            builder = new Notification.Builder(this, ChannelId);
        } else
            builder = new Notification.Builder(this);
        String notificationContent = getString(R.string.notification_content_locating);
        builder
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(notificationContent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();

        return notification;
    }

    @Override
    public void onDestroy() {
        Log.d("AllMyLocations", "PL:onDestroy()---");
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        stopForeground(true);

        // The lock is released only when held, and the field is nulled at the same time so a
        // second onDestroy does nothing.
        if (null != wakeLock) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AllMyLocations", "PL:OnStart()---");

        // Repeated on each start because a service started with startForegroundService on Android
        // O and later has to call startForeground soon after each such start.
        startForeground(131, buildNotification());

        int newInterval;
        // The intent is null when the system restarts this sticky service, so the stored
        // preference is used instead; both paths default to 60 seconds.
        if (intent != null) {
            newInterval = intent.getIntExtra("com.example.android.allmylocations.intentExtraName_locationInterval", 60);
        } else {
            newInterval = AppUtils.getIntPref(appContext, "PREF_LOCATION_INTERVAL", 60);
        }

        // -1 is the stop request: updates end, the notification goes, and START_NOT_STICKY keeps
        // the system from recreating the service.
        if (newInterval == -1) {
            Log.d("AllMyLocations", "PL:close, stop now!---");
            if (locationClient != null) {
                locationClient.stopLocation();
            }
            stopForeground(true);
            PeriodicLocationService.set(this);
            stopSelf();
            return START_NOT_STICKY;
        }

        // The interval is in seconds and the client takes milliseconds: 60 becomes 60000.
        locationOption.setInterval(newInterval*1000);
        Log.d("AllMyLocations", "PL:INTERVAL=" + newInterval);

        if (locationClient != null) {
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

        return START_STICKY;
    }

    /**
     * Accepts a fix only if its accuracy is at most 500/0.9, about 555.6 m, and its time lies
     * within 24 h (86,400,000 ms) of the device clock in either direction; for example accuracy
     * 600 m fails, and a fix 25 h old fails even at 10 m.
     */
    public final boolean isLocationFresh(long gpsTime, float gpsAccuracy) {
        long nowTime = System.currentTimeMillis();
        /* Only accept accuracy within 500m / 0.9 */
        if (gpsAccuracy > 500 / 0.9f) {
            return false;
        } else if (Math.abs(gpsTime - nowTime) > 24*3600*1000) {
            /* accept only time within 1 day */
            return false;
        } else {
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; this service is only started, and any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
