/*
 * Tests the main map screen's markers, clusters, date lookups, area deletion and drawn tracks
 * under Robolectric. Each test builds MainActivity and drives it by touch events sent to the map
 * view, by menu items and by button clicks. It plays a dialog activity's part by building that
 * activity from the intent the screen started and handing its result back with receiveResult. Data
 * is written straight into the shared static RouteDatabase.db, so the @Before method empties the
 * marker and location tables and resets MarkerIdMap, while the tests that write tRoute rows delete
 * those rows themselves.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.content.ContentProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.cluster.ClusterItem;
import app.cluster.ClusterOverlay;
import app.cluster.SimpleClusterItem;
import app.ui.AddressPickListener;
import app.ui.SpeedFrequencyDialog;
import app.ui.LatLngCheckedListener;
import app.ui.LocationDate;
import app.ui.MarkerIdMap;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenMarkersTest {
    /**
     * Extras the screen puts on the dialog intent (action, marker name, colour) are read under EX,
     * while answers handed back (name, colour, navigation mode) use PR.
     */
    static final String EX = "com.example.android.allmylocations.", PR = "com.privilia.android.allmylocations.";
    /**
     * A fixed millisecond timestamp, so every run sees the same days; adding 86_400_000 moves one
     * day later.
     */
    static final long DAY1 = 1_700_000_000_000L;

    /**
     * Fine-location permission is granted before any screen is built. Only tMarker and tLocation
     * are emptied. MarkerIdMap's two static maps are nulled so that marker ids from a previous
     * test's map do not carry over.
     */
    @Before
    public void clean() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        RouteDatabase.db.delete("tMarker", null, null);
        RouteDatabase.db.delete("tLocation", null, null);
        MarkerIdMap.markerIds = null;
        MarkerIdMap.idMarkers = null;
    }

    MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work setup posted to the main thread before the test inspects the
        // screen.
        ShadowLooper.idleMainLooper();
        return a;
    }

    static void tap(MainActivity a, LatLng at, int dy) {
        // The point is projected with the current camera, so callers move the camera first; dy
        // shifts the touch vertically in pixels, and negative values land above the point, where
        // the marker icon and its info window are drawn.
        Point p = a.aMap.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // Down and up at one spot 10 ms apart reads as a tap, not as a drag or a long press.
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    static Intent answer(String name, int color) {
        // The result a marker-name dialog returns: the name and the colour index under the PR
        // prefix.
        return new Intent().putExtra(PR + "intentExtraName_markerName", name).putExtra(PR + "intentExtraName_markerColorId", color);
    }

    static void location(double lat, double lng, long time) {
        ContentValues v = new ContentValues();
        // Each row has accuracy 10, which passes a maximum accuracy of 150 but not one of 5.
        v.put("lat", lat); v.put("lng", lng); v.put("alt", 0); v.put("speed", 1); v.put("bearing", 0);
        v.put("accuracy", 10); v.put("location_time", time);
        RouteDatabase.db.insert("tLocation", null, v);
    }

    static int count(String table) {
        // The table name is pasted into the SQL, so callers may append a where clause, as in
        // "tRoute where startTime = …".
        Cursor c = RouteDatabase.db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Saves a marker by a map tap in marking mode and the name dialog. */
    MainActivity markPoint(LatLng at, String name, int color) {
        MainActivity a = main();
        // Zoom 15 centred on the point keeps it inside the view, so the projected tap lands on the
        // map.
        a.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 15));
        tap(a, at, 0);
        // A plain map tap is expected to switch the screen into marking mode.
        assertTrue(a.markingMode);
        // Saving does not write the marker yet; it starts the name dialog, and that dialog's
        // result writes it.
        a.findViewById(R.id.btnMarkSave).performClick();
        Intent dialog = shadowOf(a).getNextStartedActivity();
        assertEquals("ACTION_NEW_MARKERNAME", dialog.getStringExtra(EX + "intentExtraName_action"));
        // Result code 1 with a name and a colour is the confirmed answer that creates the tMarker
        // row.
        shadowOf(a).receiveResult(dialog, 1, answer(name, color));
        return a;
    }

    @Test
    public void mapTapInMarkingModeSavesMarker() {
        MainActivity a = markPoint(new LatLng(31.2, 121.4), "Home", 2);
        assertEquals(1, count("tMarker"));
        MarkerBean bean = a.markerListController.markers.get(0);
        assertEquals("Home", bean.getTitle());
        assertEquals(2, bean.getColor());
        assertEquals(View.GONE, a.markingLayout.getVisibility());
        // idMap links the stored marker id to the Marker on the map, whose title follows the saved
        // name.
        assertEquals("Home", a.markerListController.idMap.getMarker(bean.getMid()).getTitle());
    }

    @Test
    public void infoWindowOpensDialogWhoseAnswersReachMain() {
        LatLng at = new LatLng(31.2, 121.4);
        // The name carries a phone number so that the dialog offers a dial row for it.
        MainActivity a = markPoint(at, "Shop 13812345678", 0);
        Marker marker = a.markerListController.idMap.getMarker(a.markerListController.markers.get(0).getMid());
        a.loadLocationsByDateRange(DAY1, DAY1 + 1000);     // a shown day's clusters take the map's listeners
        a.aMap.moveCamera(CameraUpdateFactory.changeBearing(90));
        // Turning the map to bearing 90 leaves the compass at 360 − 90 = 270 degrees.
        assertEquals(270f, a.compassController.currentAngle, 0.01f);
        tap(a, at, -5);                  // the marker: MarkerClickListener shows its window
        assertEquals(marker, a.infoMarker);
        tap(a, at, -40);                 // its info window: InfoWindowClickListener, request 101
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        Intent open = started.intent;

        // The colour is put on the intent here to check that the dialog reads it back when editing
        // starts.
        MarkerDialogActivity d = Robolectric.buildActivity(MarkerDialogActivity.class,
                open.putExtra(EX + "intentExtraName_markerColorId", 3)).setup().get();
        d.findViewById(R.id.llDial1).performClick();
        assertEquals("tel:13812345678", shadowOf(d).getNextStartedActivity().getDataString());
        d.editLayout.performClick();
        assertEquals(3, d.markerColorIndex);          // the colour sent is read back
        d.nameEdit.setText("Shop");
        // Child 4 of the colour row becomes colour index 4 on the stored marker.
        d.markerColorLayout.getChildAt(4).performClick();
        d.confirmButton.performClick();
        assertEquals(1, shadowOf(d).getResultCode());
        // The two activities were built separately, so the dialog's result intent is handed back
        // by hand.
        shadowOf(a).receiveResult(open, 1, shadowOf(d).getResultIntent());
        assertEquals("Shop", marker.getTitle());
        assertEquals(4, a.markerListController.markers.get(0).getColor());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.1);
        fix.setLongitude(121.3);
        // The simulated location becomes the trip's origin, "31.1,121.3".
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Result code 7 asks for navigation, and the mode "hiking" is expected to become
        // travelmode "walking".
        shadowOf(a).receiveResult(open, 7, new Intent().putExtra(PR + "navigationMode", "hiking"));
        Uri trip = shadowOf(a).getNextStartedActivity().getData();   // handed on to a map app
        assertEquals("walking", trip.getQueryParameter("travelmode"));
        assertEquals("31.1,121.3", trip.getQueryParameter("origin"));
        // The marker's position is written with six decimals.
        assertEquals("31.200000,121.400000", trip.getQueryParameter("destination"));
        // Result code 13 with no data deletes the marker from the table and from the list.
        shadowOf(a).receiveResult(open, 13, null);
        assertEquals(0, count("tMarker"));
        assertTrue(a.markerListController.markers.isEmpty());
        // Clears the clusters that the day load created.
        a.clusterController.clear();
    }

    @Test
    public void listFilterOverflowAndShowHide() {
        MainActivity a = markPoint(new LatLng(31.2, 121.4), "Park", 0);
        // A second marker, "Bank", is saved straight through the controller with time DAY1, so the
        // filter has something to drop.
        a.markerListController.saveMarker(a.aMap.addMarker(new com.amap.api.maps.model.MarkerOptions().position(new LatLng(31.3, 121.5))), "Bank", 1, DAY1);
        a.bottomNavigation.setSelectedItemId(R.id.navigation_marker_list);
        MenuBuilder menu = new MenuBuilder(a);
        // The menu is built by hand so that the search view exists for the test to type into.
        a.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.miSearchAddress).getActionView();
        // "par" matches "Park" but not "Bank"; true submits the query.
        search.setQuery("par", true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.markerListController.adapter.getCount());
        ListView list = a.findViewById(R.id.lvMarkerList);
        // A ListView creates its child rows only when laid out, so measure and layout come before
        // getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        View row = list.getChildAt(0);
        row.findViewById(R.id.ivOverflow).performClick();   // row 0 of the filtered list is "Park"
        assertEquals("Park", shadowOf(a).getNextStartedActivity().getStringExtra(EX + "intentExtraName_markerName"));

        CheckBox box = row.findViewById(R.id.cbxMarker);
        // The checkbox tag holds the marker's row id.
        long id = (Long) box.getTag();
        box.performClick();                                  // hide on the map
        // Hiding removes the marker from the map and stores selected 0 in its row.
        assertEquals(null, a.markerListController.idMap.getMarker(id));
        Cursor c = RouteDatabase.db.rawQuery("select selected from tMarker where _id=" + id, null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        box.performClick();                                  // show again
        // Showing it again puts a new Marker on the map under the same id.
        Marker shown = a.markerListController.idMap.getMarker(id);
        // Switching coordinates on rewrites the shown markers' snippets with their latitude and
        // longitude, hence "31.2".
        new LatLngCheckedListener(a).onCheckedChanged(null, true);
        assertTrue(shown.getSnippet().contains("31.2"));
    }

    @Test
    public void filterSearchesMarkersAddedAfterIt() {
        ArrayList<MarkerBean> beans = new ArrayList<>();
        beans.add(new MarkerBean(1, 0, 0, "Old", "", 0, 1, true));
        app.ui.MarkerListAdapter adapter = new app.ui.MarkerListAdapter(main(), beans, null, null);
        // The bean is added at index 0 after the adapter was built and the filter still finds it,
        // so the adapter searches the list it was given rather than a copy taken at construction.
        beans.add(0, new MarkerBean(2, 0, 0, "New cafe", "", 0, 2, true));
        // Upper-case "CAFE" matching "New cafe" shows that the match ignores case.
        adapter.getFilter().filter("CAFE");
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getCount());
        assertEquals("New cafe", ((MarkerBean) adapter.getItem(0)).getTitle());
        // An empty filter brings back both beans.
        adapter.getFilter().filter("");
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void clusterGroupsNearItemsAndIconsByBand() throws Exception {
        MainActivity a = main();
        a.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2, 121.4), 12));
        // At zoom 12 the first two items, about 15 m apart, group together, while the third, a few
        // kilometres off, stands alone.
        ArrayList<ClusterItem> items = new ArrayList<>(Arrays.asList(
                new SimpleClusterItem(new LatLng(31.2, 121.4), "", ""),
                new SimpleClusterItem(new LatLng(31.2001, 121.4001), "", ""),
                new SimpleClusterItem(new LatLng(31.23, 121.43), "", "")));
        ClusterOverlay overlay = new ClusterOverlay(a.aMap, items, a.clusterController.iconSize, a);
        overlay.style = a.clusterController;
        // Clusters are computed off the main thread; this waits up to 100 × 20 ms = 2 s for both
        // cluster markers.
        for (int i = 0; i < 100 && overlay.markers.size() < 2; i++) Thread.sleep(20);
        assertEquals(2, overlay.clusters.size());
        assertEquals(2, overlay.clusters.get(0).items.size());
        // Counts 2 and 49 share one icon and 50 gets another, so a band boundary lies between 49
        // and 50.
        assertTrue(a.clusterController.getDrawable(2) == a.clusterController.getDrawable(49));
        assertTrue(a.clusterController.getDrawable(49) != a.clusterController.getDrawable(50));
        // clear() acts on the renderer, so the overlay is set as the renderer before clearing.
        a.clusterController.renderer = overlay;
        a.clusterController.clear();
        assertTrue(overlay.markers.isEmpty());
    }

    @Test
    public void pickedAddressIsMarked() throws Exception {
        MainActivity a = main();
        a.searchKeyword = "Tower";
        // The constructor is reached through reflection with setAccessible so that test addresses
        // can be built.
        java.lang.reflect.Constructor<GeocodeAddress> make = GeocodeAddress.class.getDeclaredConstructor(String.class, LatLonPoint.class);
        make.setAccessible(true);
        // Index 1 picks "B" at 31.5, 121.6.
        new AddressPickListener(a, Arrays.asList(make.newInstance("A", new LatLonPoint(1, 2)), make.newInstance("B", new LatLonPoint(31.5, 121.6))))
                .onClick(null, 1);
        // 50 ms of idling lets delayed work on the main looper run before the marker is checked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(new LatLng(31.5, 121.6), a.searchMarker.getPosition());
        // The marker takes the search keyword as its title, not the address name.
        assertEquals("Tower", a.searchMarker.getTitle());
        assertTrue(a.searchMarker.isInfoWindowShown());
    }

    @Test
    public void routePlanningReturnsParamsToMain() {
        // Each markPoint builds its own screen; the third screen loads both markers from the
        // table.
        markPoint(new LatLng(31.2, 121.4), "Lake", 0);
        markPoint(new LatLng(31.5, 121.7), "Hill", 0);
        MainActivity a = main();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.miRoutePlanning));
        Intent open = shadowOf(a).getNextStartedActivity();
        RoutePlanningActivity r = Robolectric.buildActivity(RoutePlanningActivity.class, open).setup().get();
        // Confirm stays disabled until the acknowledgement box is ticked.
        assertTrue(!r.confirmButton.isEnabled());
        ((CheckBox) r.findViewById(R.id.cbxIKnow)).setChecked(true);
        // The route runs from the second marker to the first.
        r.fromSpinner.setSelection(1);
        r.toSpinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        r.confirmButton.performClick();
        // Result code 10 carries the route parameters back to the main screen.
        assertEquals(10, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(open, 10, shadowOf(r).getResultIntent());
        Intent trip = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trip.getAction());
        assertEquals("driving", trip.getData().getQueryParameter("travelmode"));
        assertTrue(trip.getData().getQueryParameter("origin").startsWith("31."));
        assertEquals("", trip.getData().getQueryParameter("destination"));   // the current position, no fix yet
        // One waypoint: no "|" separator and a single "lat,lng" pair.
        assertEquals(1, trip.getData().getQueryParameter("waypoints").split("\\|").length);
        assertEquals(2, trip.getData().getQueryParameter("waypoints").split(",").length);
    }

    @Test
    public void routePlanningOpensWithNoMarkers() {
        MainActivity a = main();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.miRoutePlanning));
        RoutePlanningActivity r = Robolectric.buildActivity(RoutePlanningActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // With no markers the pass-by text stays empty.
        assertEquals("", ((TextView) r.findViewById(R.id.tvPassby)).getText().toString());
    }

    @Test
    public void datesQueryCountsStaysPerDayInsideTheBox() {
        // Rows at DAY1 and 600 000 ms later lie in the box and form one stay of 600 000 ms; the
        // row outside ends it, and the next day's single row gives a stay of 0.
        location(31.2, 121.4, DAY1);
        location(31.2, 121.4, DAY1 + 600_000);
        location(35.0, 120.0, DAY1 + 700_000);               // outside: closes the stay
        location(31.2, 121.4, DAY1 + 86_400_000L);           // next day, single row
        // The two LatLngs are opposite corners of the box, and 150 is the largest accuracy
        // admitted.
        ArrayList<LocationDate> dates = MyApp.db.getTimesAtThisLocation(new LatLng(31.3, 121.3), new LatLng(31.1, 121.5), 150);
        assertEquals(2, dates.size());
        assertEquals(600_000, dates.get(0).elapsed);
        assertEquals(0, dates.get(1).elapsed);
        assertEquals(AppUtilsDate(DAY1 + 86_400_000L), dates.get(1).dateText);
        // With a limit of 5, every row (accuracy 10) is filtered out, so no dates are found.
        assertEquals(0, MyApp.db.getTimesAtThisLocation(new LatLng(31.3, 121.3), new LatLng(31.1, 121.5), 5).size());
    }

    static String AppUtilsDate(long t) {
        // Formats like the screen's date texts, so the assertions compare against the same string.
        return app.ui.AppUtils.formatTimestamp(t, 10);
    }

    @Test
    public void pickingADateLoadsItsLocationsAndPhotos() {
        long start = app.ui.AppUtils.getStartOfDay(DAY1);
        location(31.2, 121.4, start + 3_600_000);
        location(31.201, 121.401, start + 7_200_000);
        // The columns the photo query reads; the Photos provider returns this cursor for any
        // query.
        MatrixCursor photos = new MatrixCursor(new String[]{"_id", "datetaken", "_data", "orientation"});
        photos.addRow(new Object[]{7, start + 3_600_000, "/p/a.jpg", 0});
        photos.addRow(new Object[]{8, start + 7_200_000, "/p/b.jpg", 0});
        // Registered under the media store authority so that the screen's photo lookups reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Photos(photos));
        try {
            // Picasso accepts one singleton per process; when an earlier test has set it, the
            // IllegalStateException is ignored and that instance is used.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
        MainActivity a = main();
        // Zoom 14 on the two points keeps them inside the selection frame.
        a.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2, 121.4), 14));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.miDatesAtPlace));
        // 100 ms of idling lets the frame appear before it is accepted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.ivAcceptRubber).performClick();
        // Both points are on one day, so one date is listed.
        assertEquals(1, a.locationDateController.locationDates.size());
        assertTrue(a.firstNavItem.isVisible());

        ListView dates = a.findViewById(R.id.lvLocationDate);
        // Picking the date loads its locations and switches back to the map.
        dates.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.locations.size());
        // The date text shows the time of the day's first location.
        assertEquals(AppUtilsDate(start + 3_600_000), a.dateTextView.getText().toString());
        assertNotNull(a.clusterController.renderer);
        assertEquals(R.id.navigation_map, a.bottomNavigation.getSelectedItemId());

        assertEquals(View.VISIBLE, a.photoPanel.thumbnailStrip.getVisibility());
        // The photo at position 1 opens full size; the index reads "2/2", counting from 1.
        a.photoPanel.photoGrid.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, a.photoPanel.photoFrame.getVisibility());
        assertEquals("2/2", ((TextView) a.findViewById(R.id.tvPhotoIndex)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // With the strip at scroll 0, photo 0 is current, and its time matches the location at
        // 31.2, 121.4.
        a.photoPanel.thumbnailStrip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals(new LatLng(31.2, 121.4), a.photoPanel.locationMarker.getPosition());   // photo 0 at scroll 0
        a.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, a.photoPanel.photoFrame.getVisibility());
        a.findViewById(R.id.ivCloseLocationDate).performClick();
        assertTrue(!a.firstNavItem.isVisible());
        assertEquals(View.VISIBLE, a.messageLayout.getVisibility());
        // A press held past the long-press timeout clears the shown day: the message, thumbnails,
        // clusters, track and locations are dropped, and the track's point count becomes -1.
        a.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, a.messageLayout.getVisibility());
        assertEquals(View.GONE, a.photoPanel.thumbnailStrip.getVisibility());
        assertEquals(null, a.clusterController.renderer);
        assertEquals(-1, a.trackOverlayController.getPointCount());
        assertEquals(null, a.locations);
    }

    /**
     * Answers every query with the one cursor it holds, whatever the URI, projection or selection;
     * writes change nothing.
     */
    static class Photos extends ContentProvider {
        final Cursor cursor;
        Photos(Cursor cursor) { this.cursor = cursor; }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void areaDeleteRemovesOnlyLocationsInsideTheFrame() {
        long start = app.ui.AppUtils.getStartOfDay(DAY1);
        location(31.2, 121.4, start + 1000);
        location(31.2, 121.4, start + 2000);
        // This row lies far outside the frame, so it is the one that survives.
        location(39.9, 116.4, start + 3000);
        MainActivity a = main();
        a.loadLocationsByDateRange(start, start + 86_400_000L);
        a.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2, 121.4), 14));
        a.aMap.moveCamera(CameraUpdateFactory.changeBearing(45));        // the map turned by a gesture
        a.onOptionsItemSelected(new RoboMenuItem(R.id.miRemoveLocations));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The frame is accepted while the map is turned, and the deletion still takes just the two
        // rows under it.
        a.findViewById(R.id.ivAcceptRubber).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("tLocation"));
        assertEquals(1, a.locations.size());
        assertEquals(1, a.trackOverlayController.getPointCount());
        // After the delete, removing mode ends and the frame is hidden.
        assertTrue(!a.removingMode);
        assertEquals(View.GONE, a.rubberLayout.getVisibility());
        a.clusterController.clear();
        // The time window is inclusive, the box edges exclusive; an empty window gives -1.
        location(31.2, 121.4, start + 5000);
        // Latitude 31.2 equals the lower edge, so the row is outside and nothing is deleted.
        assertEquals(0, MyApp.db.deleteLocationsInArea(start, start + 9000, 31.2, 31.3, 121.3, 121.5));
        // A window whose start comes after its end returns -1.
        assertEquals(-1, MyApp.db.deleteLocationsInArea(start + 9000, start, 31.0, 31.3, 121.3, 121.5));
        // The row at start + 5000 sits on the window's end and inside the box, so exactly one row
        // goes.
        assertEquals(1, MyApp.db.deleteLocationsInArea(start, start + 5000, 31.0, 31.3, 121.3, 121.5));
    }

    /** A tap on an arrow over the day's clusters, on its info window, its start/end row, confirmed; the answer goes back to the screen. */
    static void startOrEndAt(MainActivity a, Marker arrow) {
        // Zoom 19 spreads the points apart so the tap reaches the arrow alone.
        a.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(arrow.getPosition(), 19));
        ShadowLooper.idleMainLooper();
        tap(a, arrow.getPosition(), 0);
        assertEquals(arrow, a.infoMarker);
        // 30 pixels above the arrow hits its info window, which starts the dialog.
        tap(a, arrow.getPosition(), -30);
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        MarkerDialogActivity d = Robolectric.buildActivity(MarkerDialogActivity.class, open).setup().get();
        d.startAndEndLayout.performClick();
        d.confirmButton.performClick();
        // The dialog's own result code and intent go back unchanged.
        shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    @Test
    public void shownDayArrowsStartAndEndARouteAndFollowTheSetting() throws Exception {
        long start = app.ui.AppUtils.getStartOfDay(DAY1);
        // Four points 1 200 000 ms (20 minutes) apart, each 0.001 degrees further north.
        for (int i = 0; i < 4; i++) location(31.2 + i * 0.001, 121.4, start + i * 1_200_000L);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        a.loadLocationsByDateRange(start, start + 86_400_000L);
        assertEquals(4, a.trackOverlayController.getPointCount());
        assertEquals(3, a.trackOverlayController.arrowMarkers.size());       // every 15 minutes
        startOrEndAt(a, a.trackOverlayController.arrowMarkers.get(0));
        // The first arrow marks the second point, so the route starts at start + 1 200 000 and
        // holds the three points from there on.
        assertEquals(start + 1_200_000L, a.routeRecorder.startTime);
        assertEquals(3, a.routeRecorder.getPointCount());
        // The third arrow, at start + 3 600 000, ends the route and stores it.
        startOrEndAt(a, a.trackOverlayController.arrowMarkers.get(2));
        assertEquals(1, count("tRoute"));
        assertEquals(1, count("tRoute where startTime = " + (start + 1_200_000L) + " and endTime = " + (start + 3_600_000L)));
        // @Before leaves tRoute alone, so the stored route is removed here.
        RouteDatabase.db.delete("tRoute", null, null);

        a.findViewById(R.id.llSpeedFrequency).performClick();                // the arrows setting
        // Idling lets the settings dialog fragment attach so its view can be found; the hourly
        // option is then picked.
        ShadowLooper.idleMainLooper();
        ((SpeedFrequencyDialog) a.getSupportFragmentManager().findFragmentByTag("speedFrequencySettingDialog"))
                .requireView().findViewById(R.id.rbSpeedFrequency3600).performClick();
        assertEquals(1, a.trackOverlayController.arrowMarkers.size());       // every hour: at 3 600 s
        ClusterOverlay overlay = a.clusterController.renderer;
        screen.destroy();                                                    // its clustering threads end with the screen
        // Waits at most 2 s for the clustering thread to end.
        overlay.calculateThread.join(2000);
        assertFalse(overlay.calculateThread.isAlive());
    }

    @Test
    public void selectedTracksAreDrawn() {
        long start = app.ui.AppUtils.getStartOfDay(DAY1);
        location(31.2, 121.4, start + 1000);
        location(31.21, 121.41, start + 2000);
        ContentValues v = new ContentValues();
        v.put("routeName", "Walk"); v.put("routeType", 1); v.put("startTime", start); v.put("endTime", start + 5000);
        v.put("selected", 1); v.put("maxAccuracy", 150);
        // A selected route from start to start + 5000 spans both points, giving one polyline of
        // two points.
        RouteDatabase.db.insert("tRoute", null, v);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        assertEquals(1, a.trackRenderer.polylines.size());
        assertEquals(2, a.trackRenderer.polylines.get(0).getPoints().size());
        location(31.22, 121.42, start + 6000);
        // The second selected route, from start + 1500 to start + 7000, covers the points at 2000
        // and 6000.
        v.put("startTime", start + 1500); v.put("endTime", start + 7000);
        RouteDatabase.db.insert("tRoute", null, v);                       // ticked in the route list
        // Going through restart reloads the selected tracks, so the new route is drawn.
        screen.pause().stop().restart().start().resume();
        assertEquals(2, a.trackRenderer.polylines.size());
        RouteDatabase.db.execSQL("update tRoute set selected=0");         // both unticked
        screen.pause().stop().restart().start().resume();
        // Rows are deleted so later tests find no routes; the restart before has already cleared
        // the polylines.
        RouteDatabase.db.delete("tRoute", null, null);
        assertTrue(a.trackRenderer.polylines.isEmpty());
    }
}
