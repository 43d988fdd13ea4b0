/*
 * Robolectric tests of the route detail screen, built around one fixture route. storeRoute writes
 * that route to RouteDatabase and sets it as MyApp.currentRoute, so it must run before openDetail
 * builds the activity that shows it. ExportTest reuses both helpers and T0. The tests cover
 * drawing and figures, renaming through the long-press screen's result, the speed chart, replay,
 * the rubber eraser, the deadline gate and printing. Results between activities are relayed by
 * hand with receiveResult.
 */
package com.privilia.android.allmylocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {
    /**
     * Epoch milliseconds. The points fall at T0, +10 s and +20 s, the marker at +5 s, and the
     * route ends at +30 s.
     */
    static final long T0 = 1700000000000L;
    /**
     * Set by setUp; the rename test uses its id to find the row in tRoute.
     */
    MyRouteBean route;

    @Before
    public void setUp() {
        route = storeRoute();
    }

    /** A stored route of three points 10 s apart with one marker; it is the current route. */
    static MyRouteBean storeRoute() {
        // Clears the three tables so the counts checked later depend only on the rows written
        // here.
        for (String table : new String[]{"tLocation", "tMarker", "tRoute"}) {
            RouteDatabase.db.delete(table, null, null);
        }
        // Point i sits at 39.9 + i * 0.001, 116.4 + i * 0.001, altitude 50 + i, time T0 + i *
        // 10000. For i = 2 that gives 39.902, 116.402, 52 and T0 + 20000.
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("lat", 39.9 + i * 0.001);
            v.put("lng", 116.4 + i * 0.001);
            v.put("alt", 50 + i);
            v.put("speed", 1.5f);
            v.put("accuracy", 5);
            v.put("location_time", T0 + i * 10000L);
            RouteDatabase.db.insert("tLocation", null, v);
        }
        ContentValues m = new ContentValues();
        // The marker lies between the first two points in place and in time (T0 + 5000).
        m.put("lat", 39.9005);
        m.put("lng", 116.4005);
        m.put("marker_desc", "Gate");
        m.put("make_time", T0 + 5000L);
        RouteDatabase.db.insert("tMarker", null, m);
        ContentValues r = new ContentValues();
        r.put("routeName", "Park walk");
        r.put("routeType", 2001);
        r.put("startTime", T0);
        r.put("endTime", T0 + 30000L);
        r.put("duration", 30000L);
        // insert returns the new row id, which becomes the bean's id, so a rename updates this
        // very row.
        long id = RouteDatabase.db.insert("tRoute", null, r);
        // The bean's figures are given directly, not worked out from the points; 250f is the
        // distance the detail screen shows as "250m".
        MyRouteBean route = new MyRouteBean(id, 0, "Park walk", "", 2001, T0, T0 + 30000L, 30000L, 250f, 30f, 5.4f, 0,
                0, 60, 0, false, 0, 0, 150);
        // The detail screen takes its route from MyApp.currentRoute, not from an intent extra.
        MyApp.currentRoute = route;
        return route;
    }

    static MyRouteDetailActivity openDetail() {
        // setup() runs the activity through create, start and resume; idling then runs the loading
        // work it posted.
        MyRouteDetailActivity a = Robolectric.buildActivity(MyRouteDetailActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void detailDrawsTrackMarkersAndFigures() {
        MyRouteDetailActivity a = openDetail();
        // One overlay point for each stored location.
        assertEquals(3, a.routeOverlay.getPointCount());
        assertEquals("Park walk", a.getTitle().toString());
        assertEquals("250m", ((TextView) a.findViewById(R.id.tvDistance)).getText().toString());
    }

    /** Rename through the long-press screen: its answer reaches the detail screen and is stored. */
    @Test
    public void renameAnswerIsStored() {
        MyRouteDetailActivity a = openDetail();
        // Edit starts the long-press screen for a result with request code 132.
        shadowOf(a).clickMenuItem(R.id.miEdit);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(132, request.requestCode);
        LongPressRouteListActivity lp = Robolectric.buildActivity(LongPressRouteListActivity.class, request.intent).setup().get();
        lp.routeNameEdit.setText("Lake walk");
        lp.findViewById(R.id.btnConfirm).performClick();
        assertTrue(lp.isFinishing());
        // Once the result is relayed, the new name must appear both in tRoute and in the shared
        // current route.
        shadowOf(a).receiveResult(request.intent, shadowOf(lp).getResultCode(), shadowOf(lp).getResultIntent());
        Cursor c = RouteDatabase.db.rawQuery("select routeName from tRoute where _id=" + route.getLid(), null);
        c.moveToFirst();
        assertEquals("Lake walk", c.getString(0));
        c.close();
        assertEquals("Lake walk", MyApp.currentRoute.getRouteName());
    }

    @Test
    public void speedChartKeepsTheRouteData() {
        MyRouteDetailActivity a = openDetail();
        shadowOf(a).clickMenuItem(R.id.miSpeedChart);
        // The chart is started with a plain startActivity, and its intent carries the route data
        // the chart screen reads.
        Intent chart = shadowOf(a).getNextStartedActivity();
        SpeedAltitudeChartActivity c = Robolectric.buildActivity(SpeedAltitudeChartActivity.class, chart).setup().get();
        ShadowLooper.idleMainLooper();
        // The first data set has one y value for each of the three stored points.
        assertEquals(3, c.chart.getData().getDataSets().get(0).getYVals().size());
    }

    /** A route still being recorded has no end time: its chart ends at the last stored point. */
    @Test
    public void speedChartOfARouteWithNoEndTime() {
        MyRouteDetailActivity a = openDetail();
        shadowOf(a).clickMenuItem(R.id.miSpeedChart);
        Intent chart = shadowOf(a).getNextStartedActivity();
        // An end time of 0 in routeTime is how a route still being recorded looks; the chart must
        // still reach the third point, so at least 3 x values.
        chart.putExtra("com.privilia.android.allmylocations.routeTime", new long[]{T0, 0});
        SpeedAltitudeChartActivity c = Robolectric.buildActivity(SpeedAltitudeChartActivity.class, chart).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(c.chart.getData().getXVals().size() >= 3);
    }

    @Test
    public void replayMovesTheMarkerToTheLastPoint() throws Exception {
        MyRouteDetailActivity a = openDetail();
        // Advances the main looper by 2 s so delayed posts from the map setup run before replay.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The animation duration is set to 1 so playback ends within the wait below.
        app.ui.AppUtils.putIntPref(a, "PREF_ANIMATION_DURATION", 1);
        a.findViewById(R.id.btnReplay).performClick();
        ShadowLooper.idleMainLooper();
        app.playback.AnimationSettingsFragment settings = (app.playback.AnimationSettingsFragment)
                a.getSupportFragmentManager().findFragmentByTag("animationSettingDialog");
        // Play in the settings dialog fragment starts the animation and sets playing.
        settings.getView().findViewById(R.id.btnPlay).performClick();
        assertTrue(a.playing);
        // Waits up to 50 × 100 ms for playback to finish; the marker should then rest on the third
        // point, 39.902 and 116.402.
        for (int i = 0; i < 50 && a.playing; i++) {
            Thread.sleep(100);
        }
        assertEquals(39.902, a.animator.marker.getPosition().latitude, 1e-6);
        assertEquals(116.402, a.animator.marker.getPosition().longitude, 1e-6);
    }

    @Test
    public void rubberErasesThePointsInTheBox() {
        MyRouteDetailActivity a = openDetail();
        shadowOf(a).clickMenuItem(R.id.miRubber);
        // Rubber mode shows its frame only after delayed posts, hence the 2 s of idle time.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ivRubber).getVisibility());
        // Accepting the box asks for confirmation in an AlertDialog; only its positive button
        // erases.
        a.findViewById(R.id.ivAcceptRubber).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = RouteDatabase.db.rawQuery("select count(*) from tLocation", null);
        c.moveToFirst();
        int left = c.getInt(0);
        c.close();
        // How many points fall inside the box depends on the frame, so the test only asks for
        // fewer than 3 and checks that the overlay matches the table.
        assertTrue(left < 3);
        assertEquals(left, a.routeOverlay.getPointCount());
    }

    /** Gated actions run while the deadline is ahead and show the unlock hint once it has passed. */
    @Test
    public void gatesBlockFollowAndExportAfterTheDeadline() {
        MyRouteDetailActivity a = openDetail();
        // Before any deadline is set, Follow selects the current route.
        shadowOf(a).clickMenuItem(R.id.miFollow);
        assertTrue(MyApp.currentRoute.getSelected());
        // A deadline one second in the past turns on the gate for the three actions below.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putLong("PREF_DEADLINE", System.currentTimeMillis() - 1000).apply();
        // Clearing the selection lets the test see whether the gated Follow sets it again.
        MyApp.currentRoute.setSelected(false);
        shadowOf(a).clickMenuItem(R.id.miFollow);
        shadowOf(a).clickMenuItem(R.id.miExport);
        shadowOf(a).clickMenuItem(R.id.miSpeedChart);
        assertTrue(!MyApp.currentRoute.getSelected());
        // None of the gated items starts an activity, and the route stays unselected.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void printCapturesTheScreenForThePrintService() {
        MyRouteDetailActivity a = openDetail();
        shadowOf(a).clickMenuItem(R.id.miPrint);
        // Idling for 1 s lets the posted capture run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The host has no print service, so the capture reaching the print step is what is seen.
        boolean captured = false;
        // Any log line under the tag with exactly this text counts as proof that the capture
        // finished.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("AllMyLocations")) {
            captured |= "screenCapture completed---".equals(item.msg);
        }
        assertTrue(captured);
    }
}
