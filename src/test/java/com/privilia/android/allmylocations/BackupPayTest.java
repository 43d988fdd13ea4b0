package com.privilia.android.allmylocations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.exifinterface.media.ExifInterface;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.Protocol;
import server.RouteServer;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.ui.AppUtils;
import app.ui.LocationQueryCallback;
import app.ui.RemoteApiClient;
import app.ui.RouteDatabase;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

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

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.miBackup);
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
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

    /** The host's media store: images with their bucket and time taken, and each file's bytes. */
    public static class MediaStoreProvider extends ContentProvider {
        final SQLiteDatabase images = SQLiteDatabase.create(null);
        @Override public boolean onCreate() {
            images.execSQL("create table images (_id integer primary key, datetaken integer, bucket_display_name text)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return images.query("images", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, images.insert("images", null, values)); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoWithPositionBecomesLocation() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_MEDIA_LOCATION");
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        long taken = System.currentTimeMillis() - 10 * 24 * 3600 * 1000L;
        ContentValues photo = new ContentValues();
        photo.put("datetaken", taken);
        photo.put("bucket_display_name", "Camera");
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        Files.write(jpeg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setLatLong(31.2304, 121.4737);
        exif.saveAttributes();
        shadowOf(app.getContentResolver()).registerInputStream(MediaStore.setRequireOriginal(uri), new FileInputStream(jpeg));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.miRestorePhotoLocation);
        RestorePhotoLocationActivity activity = Robolectric.buildActivity(RestorePhotoLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btnConfirm).performClick();
        ShadowLooper.idleMainLooper();

        Cursor cursor = RouteDatabase.db.rawQuery("select lat, lng, location_time from tLocation", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(31.2304, cursor.getDouble(0), 1e-4);
        assertEquals(121.4737, cursor.getDouble(1), 1e-4);
        assertEquals(taken, cursor.getLong(2));
        assertEquals(1, cursor.getCount());
        cursor.close();
        media.images.close();
    }

    /** Lets the app's server calls end and their answers reach its screens. */
    private static void awaitServer() throws InterruptedException {
        do {
            Thread.sleep(50);
        } while (RemoteApiClient.httpClient.dispatcher().runningCallsCount() > 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unlockAgainstBillingStandInLeavesAppLocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() - 1000;
        AppUtils.putLongPref(app, "PREF_DEADLINE", deadline);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.btnBackup).performClick();
        ShadowLooper.idleMainLooper();
        backup.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult unlock = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(121, unlock.requestCode);

        RouteServer server = RouteServer.start(0);
        System.setProperty("allmylocations.server", server.baseUrl());
        try {
            MyPayjsActivity pay = Robolectric.buildActivity(MyPayjsActivity.class, unlock.intent).setup().get();
            awaitServer();
            assertFalse(pay.isFinishing());
            assertEquals(deadline, AppUtils.getLongPref(app, "PREF_DEADLINE", 0));
            assertTrue(AppUtils.isDeadlinePassed(app));
        } finally {
            System.clearProperty("allmylocations.server");
            server.stop();
        }
    }

    @Test
    public void paidAnswerMovesDeadlineAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.putLongPref(app, "PREF_DEADLINE", System.currentTimeMillis() - 1000);
        MyPayjsActivity pay = Robolectric.buildActivity(MyPayjsActivity.class).setup().get();
        awaitServer();
        long paidUntil = System.currentTimeMillis() + 365 * 24 * 3600 * 1000L;
        Request request = new Request.Builder().url("https://cr.service.example/cr/jspp/checkPay.jsp").build();
        Response paid = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create("{\"err\":0,\"ltm\":" + paidUntil + "}", RemoteApiClient.jsonMediaType)).build();
        new LocationQueryCallback(pay.payClient, request.url().toString(), 118).onResponse(null, paid);
        ShadowLooper.idleMainLooper();

        assertEquals(paidUntil, AppUtils.getLongPref(app, "PREF_DEADLINE", 0));
        assertFalse(AppUtils.isDeadlinePassed(app));
        assertEquals(1, shadowOf(pay).getResultCode());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(pay.isFinishing());
        AppUtils.putLongPref(app, "PREF_DEADLINE", 0);
        MyApp.initInstallTime();
        assertEquals(paidUntil, AppUtils.getLongPref(app, "PREF_DEADLINE", 0));
    }

    @Test
    public void backupCipherRoundTrip() throws Exception {
        byte[] plain = "SQLite format 3\u0000 tRoute tMarker".getBytes(StandardCharsets.ISO_8859_1);
        byte[] sealed = BackupActivity.createCipher(null, Cipher.ENCRYPT_MODE).doFinal(plain);
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("SQLite"));
        assertArrayEquals(plain, BackupActivity.createCipher(null, Cipher.DECRYPT_MODE).doFinal(sealed));
    }

    @Test
    public void helpOpensPrivacyPagesAndDownloadQrCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.miHelp);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(7, help.helpList.getExpandableListAdapter().getGroupCount());
        help.helpList.expandGroup(4);
        help.helpList.performItemClick(null, help.helpList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        Intent privacy = shadowOf(help).getNextStartedActivity();
        assertEquals(PrivacyAndAgreementActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("com.zihua.android.libcommonsv7.intentExtraName_url_privacy").startsWith("https://"));

        shadowOf(help).clickMenuItem(R.id.miDownload);
        assertEquals(View.VISIBLE, help.qrCodeLayout.getVisibility());
        help.qrCodeLayout.performClick();
        assertEquals(View.VISIBLE, help.helpList.getVisibility());
    }
}
