/*
 * Robolectric tests that drive the route detail screen's export flow from start to finish. Each
 * run goes through the export menu, then the long-press screen where a format is picked, then the
 * document picker, and finally reads back the file that was written. Before each test, the route
 * from RouteDetailTest.storeRoute is put back in the database and made MyApp.currentRoute. The GPX
 * output is parsed back into the import table. The KML, CSV and KMZ outputs are checked for the
 * third point's coordinates.
 */
package com.privilia.android.allmylocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.importer.gpx.GpxParser;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Sharing T0 keeps the expected times in step with the stored points, which fall at T0, T0 +
     * 10000 and T0 + 20000 ms.
     */
    static final long T0 = RouteDetailTest.T0;

    @Before
    public void setUp() {
        // storeRoute empties tLocation, tMarker and tRoute first, so every test sees exactly three
        // points and one marker.
        RouteDetailTest.storeRoute();
    }


    /** Export menu -> long-press screen (type chosen there) -> file picker (136) -> written file. */
    File export(MyRouteDetailActivity a, int typeButton) throws Exception {
        // The menu item starts LongPressRouteListActivity for a result; its intent is captured so
        // that screen can be built with the same extras.
        shadowOf(a).clickMenuItem(R.id.miExport);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        LongPressRouteListActivity lp = Robolectric.buildActivity(LongPressRouteListActivity.class, request.intent).setup().get();
        lp.findViewById(typeButton).performClick();
        // Confirm finishes the long-press screen; its result is relayed to the detail screen by
        // hand, since Robolectric does not deliver it between activities.
        lp.findViewById(R.id.btnConfirm).performClick();
        shadowOf(a).receiveResult(request.intent, shadowOf(lp).getResultCode(), shadowOf(lp).getResultIntent());
        // The chosen format makes the detail screen ask for a new document with request code 136;
        // EXTRA_TITLE carries the proposed file name, which is reused for the file in the cache
        // directory.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(136, pick.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        // The URI only needs to match the stream registered on the shadow resolver below, so that
        // openOutputStream on it writes into the cache file.
        Uri uri = Uri.parse("content://documents/" + file.getName());
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        shadowOf(a.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling runs the work posted to the main thread, which is enough for GPX, KML and CSV to
        // be read right away; the KMZ test waits further.
        ShadowLooper.idleMainLooper();
        return file;
    }

    /**
     * Reads the whole file at once, decoded as UTF-8.
     */
    static String read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void gpxHoldsPointsAndReadsBack() throws Exception {
        File gpx = export(RouteDetailTest.openDetail(), R.id.rbGpx);
        String text = read(gpx);
        // Point 2 of storeRoute is at 39.9 + 2 * 0.001 = 39.902 and 116.4 + 2 * 0.001 = 116.402.
        assertTrue(text.contains("<trkpt lat=\"39.902\" lon=\"116.402\">"));
        assertTrue(text.contains("<time>2023-11-14T22:13:40.000Z</time>"));
        assertTrue(text.contains("<name>Gate</name>"));
        // The written GPX is read back by the app's own importer, from its file URI, into
        // tImportedLocation.
        GpxParser parser = new GpxParser(RouteDetailTest.openDetail(), MyApp.db, Uri.fromFile(gpx));
        parser.parse();
        Cursor c = RouteDatabase.db.rawQuery("select lat, lng, location_time from tImportedLocation order by location_time", null);
        assertEquals(3, c.getCount());
        // Rows are ordered by time, so the last row is the third point, at T0 + 20000.
        c.moveToLast();
        assertEquals(39.902, c.getDouble(0), 1e-6);
        assertEquals(T0 + 20000L, c.getLong(2));
        c.close();
    }

    @Test
    public void kmlKmzAndCsvHoldThePoints() throws Exception {
        // One activity serves all four exports; each export call takes the next started activity,
        // so they must run one after another.
        MyRouteDetailActivity a = RouteDetailTest.openDetail();
        assertTrue(read(export(a, R.id.rbKml)).contains("116.402"));
        String csv = read(export(a, R.id.rbCsv));
        assertTrue(csv.contains("name: Park walk"));
        // The CSV line for the third point begins with 3, followed by its time, latitude and
        // longitude.
        assertTrue(csv.contains("3,2023-11-14T22:13:40Z,39.902,116.402"));
        // The KMZ task asks MediaStore for photos on its own thread, which the host's fake media
        // provider does not serve: a provider with no photos stands in for it.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                new NoPhotosProvider());
        File kmz = export(a, R.id.rbKmz);
        // The KMZ is written by a background task, which ends by reporting "Done.".
        TextView progress = a.findViewById(R.id.tvProgressMessage);
        // Polls for up to 100 rounds of 100 ms (about 10 s), idling the main looper each time so
        // the task's progress posts reach the TextView; the loop stops early once "Done." shows.
        for (int i = 0; i < 100 && !progress.getText().toString().endsWith("Done."); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The KMZ is a zip whose first entry must be doc.kml, holding the same coordinates as the
        // KML.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(kmz))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("doc.kml", entry.getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            zip.transferTo(out);
            assertTrue(out.toString("UTF-8").contains("116.402"));
        }
    }

    /**
     * Every query answers with an empty MatrixCursor carrying the asked-for columns, so a photo
     * lookup finds no rows; inserts, updates and deletes change nothing.
     */
    static class NoPhotosProvider extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) { return new android.database.MatrixCursor(projection); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
