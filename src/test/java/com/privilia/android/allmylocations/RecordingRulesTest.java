/*
 * Robolectric tests of when recording runs and what it keeps. CG checks the current time against
 * the begin and end preferences and either starts APL or stops it. PeriodicLocationService.set
 * schedules alarms whose intents start or stop APL, and the tests find these intents by request
 * code and replay them. APL turns the interval extra, in seconds, into a GPS request, holds a wake
 * lock, and stores fixes in tLocation only when they pass its accuracy and age checks.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.privilia.android.allmylocations.common.APL;
import com.privilia.android.allmylocations.common.CG;
import com.privilia.android.allmylocations.common.PeriodicLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {
    private static final String INTERVAL_KEY = "com.example.android.allmylocations.intentExtraName_locationInterval";
    private Context app;
    /**
     * Records the services that the code under test starts and stops, read back in the order they
     * were sent.
     */
    private ShadowApplication shadowApp;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Only fine location is granted here, which is enough for the GPS provider used in every
        // test.
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Stores the recording window as HH:mm strings, the same format that hhmm produces.
     */
    private void window(String begin, String end) {
        AppUtils.putStringPref(app, "PREF_LOCATION_BEGIN_TIME", begin);
        AppUtils.putStringPref(app, "PREF_LOCATION_END_TIME", end);
    }

    /**
     * Formats in the default time zone. The US locale keeps the digits ASCII whatever the device
     * locale is.
     */
    private static String hhmm(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    @Test
    public void windowCheckStartsRecordingInsideAndStopsItOutside() {
        window("00:00", "24:00");
        Robolectric.buildService(CG.class).create().startCommand(0, 1);
        assertEquals(APL.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        long now = System.currentTimeMillis();
        // A window starting an hour from now and ending two hours from now, for example 15:20 to
        // 16:20 when it is 14:20. The current time is outside it, so CG must stop APL rather than
        // start it.
        window(hhmm(now + 3600000L), hhmm(now + 7200000L));
        Robolectric.buildService(CG.class).create().startCommand(0, 1);
        assertEquals(null, shadowApp.getNextStartedService());
        assertEquals(APL.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Scans every scheduled alarm and returns the saved intent of the last one whose PendingIntent
     * has the given request code. It returns null if none matches.
     */
    private Intent alarmIntent(int requestCode) {
        Intent intent = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                intent = shadowOf(alarm.operation).getSavedIntent();
            }
        }
        return intent;
    }

    @Test
    public void startAlarmStartsRecordingAtTheSetInterval() {
        window("00:00", "24:00");
        PeriodicLocationService.set(app);
        // The alarm with request code 3 is the start alarm. Its intent, replayed into APL, leads
        // to the 60000 ms request checked below.
        Robolectric.buildService(APL.class, alarmIntent(3)).create().startCommand(0, 1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(60000L, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());   // the CPU stays awake while recording
    }

    @Test
    public void stopAlarmValueStopsTheLocationService() {
        window("00:00", "24:00");
        PeriodicLocationService.set(app);
        // The alarm with request code 4 is the stop alarm. It carries -1 as its interval, which
        // makes APL call stopSelf.
        Intent stop = alarmIntent(4);
        assertEquals(-1, stop.getIntExtra(INTERVAL_KEY, 0));
        APL service = Robolectric.buildService(APL.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void intervalInSecondsSetsTheLocationRequest() {
        Robolectric.buildService(APL.class, new Intent().putExtra(INTERVAL_KEY, 10)).create().startCommand(0, 1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // 10 seconds in the extra becomes 10000 ms on the GPS request.
        assertEquals(10000L, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    /**
     * Counts the rows whose location_time equals the given time exactly, so 0 means the fix was
     * dropped and 1 means it was stored once.
     */
    private static long stored(long time) {
        Cursor c = RouteDatabase.db.rawQuery("select count(*) from tLocation where location_time = " + time, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void fixesAreFilteredByAccuracyAndAgeNotBySpeed() {
        Robolectric.buildService(APL.class, new Intent().putExtra(INTERVAL_KEY, 1)).create().startCommand(0, 1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        // accuracy, speed, age in hours
        float[][] fixes = {{600, 0, 0}, {100, 0, 25}, {100, 600, 0}};
        // Case by case: 600 m accuracy is dropped, a 25-hour-old fix is dropped even at 100 m, and
        // a 600 m/s fix at 100 m accuracy is kept. Speed is therefore not a filter.
        long[] expected = {0, 0, 1};
        for (int i = 0; i < fixes.length; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30 + i);
            fix.setLongitude(120);
            fix.setAccuracy(fixes[i][0]);
            fix.setSpeed(fixes[i][1]);
            // Each fix is 2 s newer than the one before, minus its age. For fix 1 that gives now −
            // 10000 + 2000 − 25 × 3600000 = now − 90008000 ms.
            fix.setTime(now - 10000L + i * 2000L - (long) (fixes[i][2] * 3600000L));
            // Elapsed time also moves forward 2 s per fix, so each simulated fix is newer than the
            // last on the monotonic clock as well.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 2000000000L);
            shadowOf(manager).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
            assertEquals("fix " + i, expected[i], stored(fix.getTime()));
        }
    }
}
