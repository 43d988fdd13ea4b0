package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class BackupPayTest {

    /** RouteDatabase's statics outlive a Robolectric test: open this test's own database file. */
    @Before
    public void ownDatabase() {
        RouteDatabase.dbHelper.close();
        RouteDatabase.DatabaseHelper.instance = null;
        RouteDatabase.openCount = 0;
        MyApp.openDb();
        MyApp.initInstallTime();
    }

    private static String routesAndMarkers() {
        StringBuilder sb = new StringBuilder();
        for (com.privilia.android.allmylocations.bean.MyRouteBean r : MyApp.db.loadRoutes(0, 0)) sb.append(r.getRouteName()).append(';');
        for (com.privilia.android.allmylocations.bean.MarkerBean m : MyApp.db.loadMarkers(0, Long.MAX_VALUE)) sb.append(m.getTitle()).append(';');
        return sb.toString();
    }

    /** Picks the file for the request the activity just made, then lets the task run to its end. */
    private static void pick(BackupActivity activity, String action, Uri file) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backupThenRestoreBringsBackRoutesAndMarkers() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MyApp.db.saveRoute(1000, 61000, "Lake walk", 2001, 0, 1200f, 2f, 1f, 0, 8);
        ContentValues marker = new ContentValues();
        marker.put("lat", 31.2);
        marker.put("lng", 121.5);
        marker.put("marker_desc", "Bridge");
        marker.put("make_time", 5000L);
        RouteDatabase.db.insert("tMarker", null, marker);
        String before = routesAndMarkers();
        Uri file = Uri.parse("content://host.files/backup.bak");
        ByteArrayOutputStream picked = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(file, picked);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(file, () -> new ByteArrayInputStream(picked.toByteArray()));

        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.btnBackup).performClick();
        pick(activity, Intent.ACTION_CREATE_DOCUMENT, file);
        assertTrue(picked.size() > 0);

        MyApp.db.saveRoute(70000, 90000, "Later route", 2001, 0, 10f, 1f, 1f, 0, 8);
        RouteDatabase.db.delete("tMarker", null, null);
        assertNotEquals(before, routesAndMarkers());

        activity.findViewById(R.id.btnRestore).performClick();
        pick(activity, Intent.ACTION_GET_CONTENT, file);
        assertEquals(17, shadowOf(activity).getResultCode());
        assertEquals(before, routesAndMarkers());
    }
}
