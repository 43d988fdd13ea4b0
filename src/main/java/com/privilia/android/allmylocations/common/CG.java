/*
 * Acts as a short-lived foreground service that decides whether APL should be running now.
 * onCreate takes a partial wake lock and posts its own notification; onStartCommand reads the
 * interval and the begin and end times from default shared preferences, compares the current time
 * with that window, starts or stops APL, calls PeriodicLocationService.nextCheck or set, and then
 * stops itself.
 */
package com.privilia.android.allmylocations.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

import androidx.preference.PreferenceManager;

import java.sql.Timestamp;

public class CG extends Service {
    /**
     * Starts or stops APL according to the scheduled time window.
     */

    public Intent appServiceIntent;
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        // One intent targeting APL serves for both starting and stopping it; onStartCommand
        // rewrites its interval extra each time.
        appServiceIntent = new Intent(this, APL.class);

        // Keep the CPU awake.
        PowerManager.WakeLock localWakeLock = wakeLock;
        try {
            PowerManager localPowerManager = (PowerManager) getSystemService("power");
            if (localPowerManager == null) {
                Log.e("AllMyLocations", "Power manager null.");
            } else if (localWakeLock==null) {
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllMyLocations:WakeLock:Tag2");
                if (localWakeLock == null) {
                    Log.e("AllMyLocations", "Cannot create a new wake lock.");
                }
            } else if (!localWakeLock.isHeld()) {
                // The 1000 ms timeout makes the lock lapse on its own after one second.
                localWakeLock.acquire(1000);
                if (!localWakeLock.isHeld()) {
                    Log.e("AllMyLocations", "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException e2) {
            Log.e("AllMyLocations", e2.getMessage(), e2);
        }
        wakeLock = localWakeLock;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ID = "com.example.android.allmylocations.channelid1";
            String name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);   //no blink light
            notificationChannel.setShowBadge(false);    //no badge
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ChannelId = "com.example.android.allmylocations.channelid1";
            builder = new Notification.Builder(this, ChannelId);
        } else
            builder = new Notification.Builder(this);
        String notificationContent = getString(R.string.notification_content_locating);
        builder
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification))
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(notificationContent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Uses id 110 on its own channel, separate from APL's id 131, so the two notifications
        // don't replace each other.
        startForeground(110, notification);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        if (null != wakeLock) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AllMyLocations", "CG.onStart---");

        // The interval is forwarded unchanged in seconds; APL multiplies it by 1000 and treats -1
        // as a stop request.
        int newInterval = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_LOCATION_INTERVAL", 60);
        /* Pass the current interval to APL. */
        appServiceIntent.putExtra("com.example.android.allmylocations.intentExtraName_locationInterval", newInterval);
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so characters 11 to 18 are the
        // 24-hour hh:mm:ss part, e.g. 14:05:09.
        String nowTime = new Timestamp(System.currentTimeMillis()).toString().substring(11, 19);
        String startTime = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_LOCATION_BEGIN_TIME", "08:00");
        String stopTime = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_LOCATION_END_TIME", "20:00");
        // Plain string comparison orders the times correctly only because both sides are
        // zero-padded 24-hour strings like the defaults; a negative result means the window lies
        // within one day, a positive one means it wraps past midnight.
        int result = startTime.compareTo(stopTime);
        if (result < 0) {
            // nowTime has seconds and the bounds don't, so 08:00:00 counts as inside (a longer
            // string with an equal prefix sorts after) while 20:00:00 counts as outside; with the
            // defaults, 19:59:59 starts APL and 20:00:00 stops it.
            if ( (nowTime.compareTo(startTime) >= 0) && (nowTime.compareTo(stopTime) < 0) ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(appServiceIntent);
                } else {
                    startService(appServiceIntent);
                }
                // Inside the window nextCheck is called; outside it, set is called instead.
                PeriodicLocationService.nextCheck(this);
            } else {
                stopService(appServiceIntent);
                PeriodicLocationService.set(this);
            }
        } else if (result > 0) {
            // The time window spans midnight.
            if ( (nowTime.compareTo(startTime) >= 0)  || (nowTime.compareTo(stopTime) < 0) ) {
                // With begin 22:00 and end 06:00, 23:10:00 and 05:30:00 are inside and start APL,
                // while 12:00:00 is outside and stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(appServiceIntent);
                } else {
                    startService(appServiceIntent);
                }
                PeriodicLocationService.nextCheck(this);
            } else {
                stopService(appServiceIntent);
                PeriodicLocationService.set(this);
            }
        } else {
            // Equal begin and end times give an empty window: APL is stopped and neither
            // scheduling call is made.
            stopService(appServiceIntent);
        }

        // All work happens within this one command, so the service stops itself and
        // START_NOT_STICKY keeps it from being recreated.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients can't bind; the service is used only through start commands.
        return null;
    }
}
