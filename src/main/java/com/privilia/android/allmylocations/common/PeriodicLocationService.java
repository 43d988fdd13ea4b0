/*
 * Turns a daily tracking window read from preferences into alarms that start and stop the location
 * service APL and a 15-minute check alarm for CG. set compares the current time with today's begin
 * and end times and either stops the service, starts it, or arms the next start and stop alarms.
 * The three PendingIntents use request codes 3, 4 and 5 with FLAG_CANCEL_CURRENT, so each call
 * replaces the ones built by earlier calls. nextCheck rebuilds the same request-5 PendingIntent so
 * that it can re-arm only the check alarm.
 */
package com.privilia.android.allmylocations.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.ui.AppUtils;

import java.util.Calendar;

public class PeriodicLocationService {
    public static void set(Context ctx) {

        // The interval defaults to 60 when the preference is unset and is passed to the service as
        // an extra.
        int interval = AppUtils.getIntPref(ctx, "PREF_LOCATION_INTERVAL", 60);
        Log.d("AllMyLocations","Location Interval:"+ interval);

        Intent locationServiceIntent = new Intent(ctx, APL.class);
        locationServiceIntent.putExtra("com.example.android.allmylocations.intentExtraName_locationInterval", interval);
        PendingIntent startPendingIntent;
        // From Android O, a service launched by an alarm must be started as a foreground service,
        // so getForegroundService is used there.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startPendingIntent = PendingIntent.getForegroundService(ctx, 3, locationServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            startPendingIntent = PendingIntent.getService(ctx, 3, locationServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The stop request gets its own copy of the Intent, with -1 in place of the interval. Request
        // codes 3, 4 and 5 keep the three PendingIntents apart, because extras are ignored when
        // the system matches them.
        Intent stopIntent = new Intent(locationServiceIntent);
        stopIntent.putExtra("com.example.android.allmylocations.intentExtraName_locationInterval", -1);
        PendingIntent stopPendingIntent;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopPendingIntent = PendingIntent.getForegroundService(ctx, 4, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            stopPendingIntent = PendingIntent.getService(ctx, 4, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The check PendingIntent is rebuilt the same way in nextCheck; both must keep request
        // code 5 and target CG.
        Intent checkIntent = new Intent(ctx, CG.class);
        PendingIntent checkPendingIntent;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkPendingIntent = PendingIntent.getForegroundService(ctx, 5, checkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            checkPendingIntent = PendingIntent.getService(ctx, 5, checkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        String begin_time = AppUtils.getStringPref(ctx, "PREF_LOCATION_BEGIN_TIME", "08:00");
        String end_time = AppUtils.getStringPref(ctx, "PREF_LOCATION_END_TIME", "20:00");
        String[] begintime_tokens = begin_time.split(":");
        String[] endtime_tokens = end_time.split(":");
        int begin_hour = 8;
        int begin_min = 0;
        int end_hour = 20;
        int end_min = 0;
        // Parsing stops at the first bad token, and fields already parsed are kept. For example,
        // "9:xx" leaves begin at 09:00 while end stays 20:00. A time with no colon fails on index
        // 1 and is caught here too.
        try {
            begin_hour = Integer.parseInt(begintime_tokens[0]);
            begin_min = Integer.parseInt(begintime_tokens[1]);
            end_hour = Integer.parseInt(endtime_tokens[0]);
            end_min = Integer.parseInt(endtime_tokens[1]);
        } catch (Exception e) {
            Log.e("AllMyLocations", "Exception-12:",e);
        }

        long now = System.currentTimeMillis();
        // The Calendar holds today's date in the default time zone, so begin and end are today's
        // clock times and may already be in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, begin_hour);
        calendar.set(Calendar.MINUTE, begin_min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long begin = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, end_hour);
        calendar.set(Calendar.MINUTE, end_min);

        long end = calendar.getTimeInMillis();
        Log.d("AllMyLocations", "Begin:"+ AppUtils.formatTimestamp(begin,19)+", End:"+ AppUtils.formatTimestamp(end,19));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        long midnight = calendar.getTimeInMillis();

        // Both products fit in an int before widening: 86,400,000 ms in a day and 900,000 ms in 15
        // minutes.
        long day = 24*60*60*1000;
        long min15 = 60*1000*15;

        // Equal begin and end, such as 08:00 to 08:00, turn tracking off: the service is stopped
        // and all three alarms are cancelled.
        if (begin == end) {
            ctx.stopService(locationServiceIntent);
            alarmManager.cancel(startPendingIntent);
            alarmManager.cancel(stopPendingIntent);

            alarmManager.cancel(checkPendingIntent);
        }
        else if (begin < end) {
            // Same-day window, for example 08:00–20:00. At 21:00 the window is over, so the start
            // and stop alarms move to 08:00 and 20:00 tomorrow.
            if (now >= end) {
                ctx.stopService(locationServiceIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, begin + day, day, startPendingIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, end + day, day, stopPendingIntent);
            }
            else {
                // Before 08:00 the service is stopped. Between 08:00 and 20:00 the check alarm is
                // armed 15 minutes out. Either way, start and stop are set for today.
                if (now < begin) {
                    ctx.stopService(locationServiceIntent);
                }
                else {
                    setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + min15, min15, checkPendingIntent);
                }
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, begin, day, startPendingIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, end, day, stopPendingIntent);
            }
        }
        else {  // Start time is after end time.  Like 8PM to 8AM,  begin:20:00  end:08:00
            // Overnight window, for example 20:00–08:00. At 03:00 the window is open, so the start
            // intent is sent at once. Stop is set for 08:00 today and the next start for 20:00
            // today.
            if (now < end) {
                try {
                    startPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e("AllMyLocations", "Exception-13:",e);
                }
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, end, day, stopPendingIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, begin, day, startPendingIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + min15, min15, checkPendingIntent);
            }
            else {
                // At 10:00 the service is stopped. At 22:00 only the check alarm is armed, because
                // the service should already be running. The next stop is 08:00 tomorrow, hence
                // end + day.
                if (now < begin) {
                    ctx.stopService(locationServiceIntent);
                }
                else {
                    setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + min15, min15, checkPendingIntent);
                }
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, begin, day, startPendingIntent);
                setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, end + day, day, stopPendingIntent);
            }

        }
    }

    /**
     * Arms a single alarm at triggerAtMillis using the most exact API the platform offers. From M,
     * setExactAndAllowWhileIdle lets the alarm fire even in Doze.
     */
    private static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, long intervalMillis, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(type, triggerAtMillis, pendingIntent);
        else
            alarmManager.set(type, triggerAtMillis, pendingIntent);
    }

    /**
     * Re-arms only the check alarm 15 minutes from now and leaves the start and stop alarms as
     * they are.
     */
    static void nextCheck(Context ctx) {
        Intent checkIntent = new Intent(ctx, CG.class);
        PendingIntent checkPendingIntent;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkPendingIntent = PendingIntent.getForegroundService(ctx, 5, checkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            checkPendingIntent = PendingIntent.getService(ctx, 5, checkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        long min15 = 60*1000*15;

        AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        setAlarm(alarmManager,AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + min15, min15, checkPendingIntent);
    }
}
