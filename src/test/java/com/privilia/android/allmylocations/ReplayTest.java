/*
 * Robolectric tests of route replay over points written straight into tLocation. One test goes
 * from the main menu's Replay item through ChooseDateActivity's date and time pickers, passes the
 * result back to MainActivity, and plays the resulting AnimationVideoActivity until the animator
 * finishes. The other sets the replay period through preferences, erases the points inside the
 * eraser box, and checks both the table and the reloaded list.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.playback.AnimationSettingsFragment;
import app.playback.MoveSmoothAnimator;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    Calendar start = Calendar.getInstance();

    /** Three locations 10 s apart, from 10:00 on the stored day. */
    @Before
    public void storeLocations() {
        start.set(2023, Calendar.MARCH, 5, 10, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The points are at (39.900, 116.400), (39.901, 116.401) and (39.902, 116.402), at start,
        // start + 10 s and start + 20 s.
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("lat", 39.9 + i * 0.001);
            v.put("lng", 116.4 + i * 0.001);
            v.put("accuracy", 5);
            v.put("location_time", start.getTimeInMillis() + i * 10000L);
            RouteDatabase.db.insert("tLocation", null, v);
        }
    }

    /**
     * The intent may be null, as in the eraser test. The two seconds of looper time let the
     * activity finish its loading before the test drives it.
     */
    static AnimationVideoActivity openReplay(Intent intent) {
        AnimationVideoActivity a = Robolectric.buildActivity(AnimationVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return a;
    }

    /** Main menu Replay, the period picked (09:59 to the end of that day), then played to the last point. */
    @Test
    public void replayOfAPeriodFromTheMainMenuReachesTheLastPoint() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.miReplay);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ChooseDateActivity choose = Robolectric.buildActivity(ChooseDateActivity.class, request.intent).setup().get();
        // Tapping the start field opens a date picker, and confirming the date then opens a time
        // picker, which is why each dialog is taken as the latest one shown.
        choose.startInput.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2023, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 09:59 is one minute before the first point, so all three points fall within the chosen
        // period.
        time.updateTime(9, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose.findViewById(R.id.btnConfirm).performClick();
        // ChooseDateActivity answers with result code 10, which is then delivered to MainActivity
        // as the answer to its own request.
        assertEquals(10, shadowOf(choose).getResultCode());
        shadowOf(main).receiveResult(request.intent, 10, shadowOf(choose).getResultIntent());

        AnimationVideoActivity replay = openReplay(shadowOf(main).getNextStartedActivity());
        // Sets a short animation duration before play, so the run fits within the polling loop
        // below.
        AppUtils.putIntPref(replay, "PREF_ANIMATION_DURATION", 1);
        replay.findViewById(R.id.btnPlay).performClick();
        ShadowLooper.idleMainLooper();
        AnimationSettingsFragment settings = (AnimationSettingsFragment)
                replay.getSupportFragmentManager().findFragmentByTag("animationSettingDialog");
        // The first Play opens the settings dialog tagged animationSettingDialog, and the Play
        // inside it starts the animation.
        settings.getView().findViewById(R.id.btnPlay).performClick();
        // Polls in real time, at most 50 × 100 ms = 5 s, and stops early once the animator reports
        // FINISHED.
        for (int i = 0; i < 50 && replay.routeAnimator.state != MoveSmoothAnimator.AnimationState.FINISHED; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, replay.locations.size());
        // The marker ends on the third point, 39.902 and 116.402.
        assertEquals(39.902, replay.routeAnimator.marker.getPosition().latitude, 1e-6);
        assertEquals(116.402, replay.routeAnimator.marker.getPosition().longitude, 1e-6);
    }

    /** The eraser's box on the replayed period: the points inside it are deleted and the replay reloads. */
    @Test
    public void eraserDeletesThePointsInsideTheBox() {
        // A period from 60 s before to 60 s after the first point covers all three points, at 0,
        // 10 and 20 s.
        AppUtils.putLongPref(RuntimeEnvironment.getApplication(), "PREF_REPLAY_START", start.getTimeInMillis() - 60000L);
        AppUtils.putLongPref(RuntimeEnvironment.getApplication(), "PREF_REPLAY_END", start.getTimeInMillis() + 60000L);
        // A duration of 0 is set before the replay starts, unlike the 1 used in the playback test.
        AppUtils.putIntPref(RuntimeEnvironment.getApplication(), "PREF_ANIMATION_DURATION", 0);
        AnimationVideoActivity replay = openReplay(null);
        replay.startReplay();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The box (200 dp at the map's centre) round the first point alone
        replay.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 17));
        replay.aMap.moveCamera(CameraUpdateFactory.changeBearing(45));   // the map turned by a gesture
        // Eraser mode takes its box from the current camera, so the camera has to be positioned
        // before it is turned on.
        replay.setEraserMode(true);
        ShadowLooper.idleMainLooper();
        replay.findViewById(R.id.ivConfirmRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = RouteDatabase.db.rawQuery("select count(*) from tLocation", null);
        c.moveToFirst();
        int left = c.getInt(0);
        c.close();
        // One of the three points is gone from the table, and the reloaded replay list matches it.
        assertEquals(2, left);
        assertEquals(2, replay.locations.size());
    }
}
