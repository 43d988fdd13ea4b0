/*
 * Imports GPX, KML and KMZ files through the import screen's file picker and checks the rows
 * written to tMarker, tRoute and tImportedLocation, as well as the hint text. importFile returns
 * the chosen file as the picker's result and polls the import task until it finishes. rows
 * flattens a query into "a,b;" text, so a whole table is compared as one string. t converts times
 * with the app's own XmlUtils parser, so expected and stored times match.
 */
package com.privilia.android.allmylocations.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.privilia.android.allmylocations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.RouteDatabase;
import app.util2.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * One Point placemark with a time, one named gx:Track with two timed points that carry
     * altitudes, and one unnamed LineString of three points without altitude.
     */
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><name>Hills</name>"
            + "<Placemark><name>Hut</name><TimeStamp><when>2022-05-01T08:00:00Z</when></TimeStamp><Point><coordinates>120.1,30.1</coordinates></Point></Placemark>"
            + "<Placemark><name>Climb</name><gx:Track><when>2022-05-01T09:00:00Z</when><when>2022-05-01T09:10:00Z</when>"
            + "<gx:coord>120.0 30.0 100</gx:coord><gx:coord>120.0 30.01 250</gx:coord></gx:Track></Placemark>"
            + "<Placemark><LineString><coordinates>120.2,30.2 120.2,30.21 120.2,30.22</coordinates></LineString></Placemark>"
            + "</Document></kml>";

    @Before
    public void emptyTables() {
        // Each test starts with these three tables empty.
        for (String table : new String[]{"tRoute", "tMarker", "tImportedLocation"}) RouteDatabase.db.delete(table, null, null);
    }

    private static File write(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Picks the file on the import screen and waits for its task. */
    private static ImportActivity importFile(File file) throws Exception {
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        activity.findViewById(R.id.btnSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        // Only one of the two tasks is set, depending on the file type. The loop polls it up to
        // 1000 times, 5 ms apart (about 5 s), and returns even if the task never finishes.
        AsyncTask<?, ?, ?> task = activity.importGpxTask != null ? activity.importGpxTask : activity.importKmlTask;
        for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = RouteDatabase.db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Columns are joined by "," and each row ends with ";", so an empty result is "".
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(c.getString(i));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    private static long t(String time) {
        return XmlUtils.parseTime(time);
    }

    @Test
    public void gpxImportsTimesElevationsAndNames() throws Exception {
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><metadata><name>Trip</name><desc>Spring</desc></metadata>"
                + "<wpt lat=\"30.1\" lon=\"120.1\"><name>Camp</name><desc>Lake</desc><time>2022-05-01T16:00:00+08:00</time></wpt>"
                + "<wpt lat=\"30.2\" lon=\"120.2\"><time>2022-05-01T08:30:00Z</time></wpt>"
                + "<trk><trkseg><trkpt lat=\"30.0\" lon=\"120.0\"><ele>12.5</ele><time>2022-05-01T09:00:00Z</time></trkpt>"
                + "<trkpt lat=\"30.001\" lon=\"120.0\"><ele>14</ele><time>2022-05-01T09:00:10Z</time></trkpt>"
                + "<trkpt lat=\"30.002\" lon=\"120.0\"><ele>15</ele><time>2022-05-01T09:00:20Z</time></trkpt></trkseg></trk></gpx>";
        ImportActivity activity = importFile(write("trip.gpx", gpx.getBytes(StandardCharsets.UTF_8)));

        // A waypoint's name and description become "Camp(Lake)". 16:00+08:00 is 08:00Z, so Camp
        // sorts before the 08:30Z waypoint, whose description is empty because it has neither name
        // nor desc.
        assertEquals("Camp(Lake)," + t("2022-05-01T08:00:00Z") + ";," + t("2022-05-01T08:30:00Z") + ";",
                rows("select marker_desc, make_time from tMarker order by make_time"));
        // the unnamed track takes the metadata's name and description
        String routeId = rows("select _id from tRoute").replace(";", "");
        // 20000 ms is the 20 seconds from the first to the last track point, and 12001 is the
        // route type stored for these imports.
        assertEquals("Trip,Spring,12001," + t("2022-05-01T09:00:00Z") + "," + t("2022-05-01T09:00:20Z") + ",20000;",
                rows("select routeName, routeDesc, routeType, startTime, endTime, duration from tRoute"));
        // Each track point keeps its elevation and time and belongs to the single imported route.
        assertEquals(routeId + ",12.5," + t("2022-05-01T09:00:00Z") + ";" + routeId + ",14," + t("2022-05-01T09:00:10Z") + ";"
                        + routeId + ",15," + t("2022-05-01T09:00:20Z") + ";",
                rows("select rid, alt, location_time from tImportedLocation order by location_time"));
        // The hint shows the route name and its 3 points.
        assertEquals(activity.getString(R.string.hint_gpx_import, "Trip", 3), activity.hint3View.getText().toString());
    }

    @Test
    public void gpxWithABadTimeFailsAndOffersTheMail() throws Exception {
        // A time that cannot be parsed fails the whole import.
        String gpx = "<gpx><trk><trkseg><trkpt lat=\"30.0\" lon=\"120.0\"><time>yesterday</time></trkpt></trkseg></trk></gpx>";
        ImportActivity activity = importFile(write("bad.gpx", gpx.getBytes(StandardCharsets.UTF_8)));
        // The error text names the bad value and makes the mail button visible, and no point is
        // saved.
        assertTrue(activity.hint3View.getText().toString().contains("Unable to parse time: yesterday"));
        assertEquals(View.VISIBLE, activity.sendMailButton.getVisibility());
        assertEquals("", rows("select _id from tImportedLocation"));
    }

    @Test
    public void kmlAndKmzImportMarkersRoutesAndPhotos() throws Exception {
        ImportActivity activity = importFile(write("hills.kml", KML.getBytes(StandardCharsets.UTF_8)));
        assertEquals("Hut," + t("2022-05-01T08:00:00Z") + ";", rows("select marker_desc, make_time from tMarker"));
        // Climb's 600000 ms is the 10 minutes between its two times. The unnamed LineString takes
        // the document's name, Hills. Rows are ordered by id, in file order.
        assertEquals("Climb,600000,12001;Hills,2,12001;",
                rows("select routeName, duration, routeType from tRoute order by _id"));
        String[] ids = rows("select _id from tRoute order by _id").split(";");
        // The track points keep altitudes 100 and 250, while the LineString's three points, which
        // have no altitude, are stored as -999.
        assertEquals(ids[0] + ",100;" + ids[0] + ",250;" + ids[1] + ",-999;" + ids[1] + ",-999;" + ids[1] + ",-999;",
                rows("select rid, alt from tImportedLocation order by _id"));
        // The hint reports the document name and a count of 6.
        assertEquals(activity.getString(R.string.hint_gpx_import, "Hills", 6), activity.hint3View.getText().toString());

        // Empties the tables so the KMZ import starts from the same state.
        emptyTables();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // A KMZ is a zip holding the KML document plus an image entry.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KML.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("images/a.jpg"));
            zip.write(new byte[]{1, 2, 3});
        }
        activity = importFile(write("hills.kmz", bytes.toByteArray()));
        // The extra argument 1 is the one image taken from the archive.
        assertEquals(activity.getString(R.string.hint_kmz_import, "Hills", 6, 1), activity.hint3View.getText().toString());
        // The image is written under the app's external "images" folder with the entry's file
        // name.
        assertTrue(new File(activity.getExternalFilesDir("images"), "a.jpg").isFile());
    }
}
