/*
 * Robolectric tests that drive MainActivity through its screen and check what reaches the map, the
 * views, the preferences and the tLocation and tRoute tables. Fixes are fed through the shadow
 * LocationManager to an APL service started by hand, so recording tests start APL before sending a
 * fix. The main looper is paused, so each step that posts work, such as a fix callback or a
 * fragment transaction, is followed by idleMainLooper before its effect is asserted. Every test
 * shares RouteDatabase.db and the app preferences through AppUtils, and seeds its state through
 * them before building the activity.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.privilia.android.allmylocations.common.APL;
import com.privilia.android.allmylocations.common.CG;

import org.junit.Before;
import org.junit.Test;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.privilia.android.allmylocations.routelist.RouteListActivity;

import org.robolectric.shadows.ShadowActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.ui.AppUtils;
import app.ui.CreateRouteDialog;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenTest {
    /**
     * Intent extra read by APL. RecordingRulesTest shows that it is in seconds: 10 gives a 10000
     * ms GPS request, and -1 makes APL stop itself.
     */
    private static final String INTERVAL_KEY = "com.example.android.allmylocations.intentExtraName_locationInterval";
    private Context app;

    /**
     * Runs before each test, so the activity and APL are built with location permission already
     * granted.
     */
    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then runs the work
     * that the paused looper holds back until now.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Expects a one-row, one-column query such as count(*), which always returns a row. It reads
     * column 0 of that row as a long.
     */
    private static long count(String sql) {
        Cursor c = RouteDatabase.db.rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /**
     * Builds a GPS fix at the given latitude, longitude 116.4 and 20 m accuracy, stamped with the
     * current wall and elapsed time so that the age check in APL does not drop it. The idle runs
     * the listener callbacks that the delivery posts. The fix is returned so callers can find its
     * stored row by time.
     */
    private Location hostFix(double lat, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(116.4);
        fix.setAccuracy(20);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return fix;
    }

    @Test
    public void hostFixCentresMapIsStoredAndShownOnRecordedRoute() {
        // A start time one second in the past makes the activity open as if a route were already
        // being recorded, as the tlCurrentRoute check at the end shows.
        AppUtils.putLongPref(app, "PREF_ROUTE_START_TIME", System.currentTimeMillis() - 1000);
        MainActivity main = main();
        // APL is started with a one-second interval so it registers for GPS updates. Without it,
        // the simulated fix would have no listener to store it.
        Robolectric.buildService(APL.class, new Intent().putExtra(INTERVAL_KEY, 1)).create().startCommand(0, 1);
        Location fix = hostFix(39.9, 3);

        assertEquals(1, main.sessionCount);
        assertEquals(39.9, main.aMap.getCameraPosition().target.latitude, 1e-6);
        // The stored row is matched by the fix's exact time, so this shows the fix was written
        // once and not duplicated.
        assertEquals(1, count("select count(*) from tLocation where location_time = " + fix.getTime()));
        assertEquals(39.9, main.routeRecorder.currentLocation.getLatitude(), 1e-6);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tlCurrentRoute).getVisibility());
    }

    /**
     * A long click opens the dialog, while a plain click opens RouteListActivity. The idle commits
     * the fragment transaction; without it the lookup by tag would return null.
     */
    private CreateRouteDialog openCreateRoute(MainActivity main) {
        main.findViewById(R.id.btnRouteList).performLongClick();
        ShadowLooper.idleMainLooper();
        return (CreateRouteDialog) main.getSupportFragmentManager().findFragmentByTag("createRouteDialog");
    }

    /**
     * Writes a row straight into tLocation without going through APL. Longitude is fixed at 116.4
     * and speed at 2.0 m/s.
     */
    private static void storeFix(long time, double lat) {
        ContentValues v = new ContentValues();
        v.put("lat", lat);
        v.put("lng", 116.4);
        v.put("alt", 50.0);
        v.put("speed", 2.0f);
        v.put("bearing", 0f);
        v.put("accuracy", 10f);
        v.put("location_time", time);
        RouteDatabase.db.insert("tLocation", null, v);
    }

    @Test
    public void recordedTrackIsSavedWithItsFigures() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // While no route is running, confirming the dialog starts one and saves its start time in
        // the preference read below.
        openCreateRoute(main).rootView.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();
        long start = AppUtils.getLongPref(app, "PREF_ROUTE_START_TIME", 0L);
        assertTrue(start > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tlCurrentRoute).getVisibility());

        // Two fixes 0.009 degrees of latitude apart, about 111.2 km × 0.009 ≈ 1000 m, which is the
        // distance checked below within 10 m.
        storeFix(start + 1, 39.900);
        storeFix(start + 2, 39.909);
        // Lets the wall clock pass start + 2 before the route is ended.
        Thread.sleep(5);
        // This second opening is the end-of-route dialog, which has to survive the recreate on the
        // next line.
        openCreateRoute(main);
        // a rotation brings the dialog back
        main = screen.recreate().get();
        // The dialog is looked up again in the new activity's fragment manager, since the old
        // instance belongs to the destroyed activity.
        CreateRouteDialog end = (CreateRouteDialog) main.getSupportFragmentManager().findFragmentByTag("createRouteDialog");
        ((EditText) end.rootView.findViewById(R.id.etRouteName)).setText("Walk");
        end.rootView.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();

        // The saved route is found by the start time noted when it began.
        Cursor c = RouteDatabase.db.rawQuery("select routeName, distance, maxSpeed from tRoute where startTime = " + start, null);
        assertTrue(c.moveToFirst());
        assertEquals("Walk", c.getString(0));
        assertEquals(1000f, c.getFloat(1), 10f);
        // 2.0 m/s × 3.6 = 7.2 km/h, so the maximum speed is the stored fix speed converted to
        // km/h.
        assertEquals(7.2f, c.getFloat(2), 0.01f);
        c.close();
        // The default of -1 tells a preference that was reset to 0 apart from one that was
        // removed.
        assertEquals(0L, AppUtils.getLongPref(app, "PREF_ROUTE_START_TIME", -1L));
        assertEquals(View.GONE, main.findViewById(R.id.tlCurrentRoute).getVisibility());
    }

    @Test
    public void liveFiguresShowKmhAndASecondRouteMeasuresFromItsOwnStart() throws Exception {
        MainActivity main = main();
        Robolectric.buildService(APL.class, new Intent().putExtra(INTERVAL_KEY, 1)).create().startCommand(0, 1);
        // Starts the first route. The dialog is already committed by openCreateRoute, so no idle
        // is needed before the click.
        openCreateRoute(main).rootView.findViewById(R.id.btnConfirm).performClick();
        Thread.sleep(5);
        hostFix(39.900, 5.5f);
        // 5.5 m/s × 3.6 = 19.8 km/h, shown with one decimal and the km/h suffix.
        assertEquals("19.8km/h", ((TextView) main.findViewById(R.id.tvMaxSpeed)).getText().toString());
        // This confirm ends the first route, and the next one starts the second.
        openCreateRoute(main).rootView.findViewById(R.id.btnConfirm).performClick();
        Thread.sleep(5);
        // a second route, 1 km from the first one's last fix
        openCreateRoute(main).rootView.findViewById(R.id.btnConfirm).performClick();
        // Idles two seconds of looper time so that delayed work from the new route runs before the
        // next fix.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 39.909 is 0.009 degrees, about 1 km, north of the first route's fix at 39.900. The
        // distance of "0" therefore shows that it was not measured from that fix.
        hostFix(39.909, 1f);
        assertEquals(39.909, main.routeRecorder.currentLocation.getLatitude(), 1e-6);
        assertEquals("0", ((TextView) main.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void settingsChangeTheMapAndTheRecording() {
        // A 00:00 to 24:00 window covers the whole day, so the CG check at the end always falls
        // inside it.
        AppUtils.putStringPref(app, "PREF_LOCATION_BEGIN_TIME", "00:00");
        AppUtils.putStringPref(app, "PREF_LOCATION_END_TIME", "24:00");
        MainActivity main = main();
        main.findViewById(R.id.ivSetting).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svSetting).getVisibility());

        main.findViewById(R.id.rbMapTypeSatellite).performClick();
        // The map type asserted after the satellite button is clicked.
        assertEquals(2, main.aMap.getMapType());
        main.findViewById(R.id.cbxMapModeTraffic).performClick();
        // Clicking the traffic checkbox is expected to flip the toggled flag on
        // recordingScheduler.
        assertTrue(main.recordingScheduler.toggled);

        main.findViewById(R.id.llLocationFrequency).performClick();
        ShadowLooper.idleMainLooper();
        app.ui.LocationFrequencyFragment dialog = (app.ui.LocationFrequencyFragment)
                main.getSupportFragmentManager().findFragmentByTag("locationFrequencySettingDialog");
        // Picking the 600 option must update both the stored interval and the label on the main
        // screen.
        dialog.rootView.findViewById(R.id.rbLocationFrequency600).performClick();
        assertEquals(600, AppUtils.getIntPref(app, "PREF_LOCATION_INTERVAL", 0));
        assertEquals(main.getString(R.string.location_frequency_600),
                ((TextView) main.findViewById(R.id.tvLocationFrequency)).getText().toString());
        // the window check that the new alarms run passes the new interval on to APL
        Robolectric.buildService(CG.class).create().startCommand(0, 1);
        // getNextStartedService takes the intent that CG sent to startService.
        Intent apl = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(APL.class.getName(), apl.getComponent().getClassName());
        assertEquals(600, apl.getIntExtra(INTERVAL_KEY, 0));
    }

    @Test
    public void compassResetsNorthAndLongPressClearsTheView() {
        // Covers the compass: a camera bearing of 90 makes the compass angle 360 − 90 = 270, and a
        // tap on the compass brings the bearing back to 0.
        MainActivity main = main();
        assertTrue(main.mapLoaded && main.mapWidth > 0 && main.mapHeight > 0);   // loaded after layout
        main.aMap.moveCamera(CameraUpdateFactory.changeBearing(90));
        ShadowLooper.idleMainLooper();
        assertEquals(270f, main.compassController.currentAngle, 0.01f);
        main.findViewById(R.id.ivCompass).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0f, main.aMap.getCameraPosition().bearing, 0.01f);

        // Non-zero values are planted so the long press can be seen resetting them to 0.
        main.sessionCount = 2;
        main.displayEndTime = 5;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no UP. Idling past the long-press timeout plus 100 ms
        // then lets the view's pending long-press callback fire.
        main.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(0, main.sessionCount);
        assertEquals(0L, main.displayEndTime);
    }

    @Test
    public void navigationSwitchesTabsAndMenuOpensHelp() {
        MainActivity main = main();
        // Selecting a bottom tab shows or hides the marker list, and the map tab hides it again.
        main.bottomNavigation.setSelectedItemId(R.id.navigation_marker_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMarkerList).getVisibility());
        main.bottomNavigation.setSelectedItemId(R.id.navigation_map);
        assertEquals(View.GONE, main.findViewById(R.id.llMarkerList).getVisibility());

        // The menu item is passed straight to onOptionsItemSelected, with no real menu inflated.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.miHelp));
        assertEquals(HelpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnRouteList).performClick();
        assertEquals(RouteListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Unlock opens the payment screen for a result with request code 121, which is the code
        // its result must come back with.
        main.findViewById(R.id.btnUnlock).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyPayjsActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(121, pay.requestCode);
    }
}
