/*
 * Tests route sharing end to end against a local RouteServer that is started before each test and
 * whose base URL is set in the "allmylocations.server" system property. shareScreen saves a
 * three-point route and registers the Photos provider, which reports two camera photos. share then
 * drives the share screen to upload the route and share it, and await polls each asynchronous step
 * while idling the main looper. The tests read the shared route back through the list screens, the
 * route page, the review screen and a bare RemoteApiClient, and one checks the web share link. The
 * property and the server are cleared after each test.
 */
package com.privilia.android.allmylocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.privilia.android.allmylocations.bean.StarsReviewsBean;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;
import com.privilia.android.allmylocations.routelist.RouteListActivity;
import com.privilia.android.allmylocations.routelist.RouteReviewActivity;
import com.privilia.android.allmylocations.routelist.RouteShareActivity;
import com.privilia.android.allmylocations.routelist.SelectPhotosActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.allroutes.AllRoutesFragment;
import app.ui.RemoteApiClient;
import app.ui.RouteDatabase;
import server.RouteServer;

@RunWith(RobolectricTestRunner.class)
public class SharedRoutesTest {
    /**
     * Fixed base time for every timestamp in the tests. The route runs from START to START +
     * 180000, its points fall at START, +60000 and +120000, and the photos are taken at START +
     * 90000 and +90001, so both photos fall inside the route's time span.
     */
    private static final long START = 1_700_000_000_000L;
    /**
     * Created fresh by startServer before each test and stopped by stopServer after it.
     */
    private RouteServer server;

    /** The camera photos the app finds through MediaStore: the route's photo and a second one not picked. */
    public static class Photos extends ContentProvider {
        /**
         * Set by shareScreen before the provider is registered. Only this file is written to disk;
         * the second row's path + ".2" names a file that does not exist.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, arguments and sort order and always returns the same two
         * rows. Only the requested columns are filled: "_data" gets the path, "datetaken" gets
         * START + 90000 + n, "_id" gets 7 + n, and any other column gets 0. So row 0 is (path,
         * START + 90000, 7) and row 1 is (path.2, START + 90001, 8).
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int n = 0; n < 2; n++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_data") ? path + (n > 0 ? ".2" : "") : projection[i].equals("datetaken") ? START + 90_000 + n
                            : projection[i].equals("_id") ? 7 + n : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        /**
         * The provider is read-only: type, insert, delete and update do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void startServer() throws Exception {
        // Passes 0 as the port and reads the address back from baseUrl, so the test uses whatever
        // address the server reports instead of a fixed one.
        server = RouteServer.start(0);
        // Set before any activity is built in a test, and cleared again in stopServer.
        System.setProperty("allmylocations.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so a later test never starts with the URL of a server
        // that is already gone.
        System.clearProperty("allmylocations.server");
        server.stop();
    }

    /**
     * Checks the condition first, so a condition that is already true returns at once. Otherwise
     * it polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each time so that
     * messages posted from background HTTP callbacks are delivered. The final assertTrue fails the
     * test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Shares with everyone, the choice most tests need.
     */
    private long shareRoute() throws Exception {
        return shareRoute(R.id.rbGlobalShare);
    }

    /**
     * Builds the bean for a route owned by the current user, with values that mirror the route
     * shareScreen saves: the same name, type 2001, START to START + 180000, and the same distance
     * and counts. It lets a test set MyApp.sharedRoute without downloading the list.
     */
    private static SharedRouteBean myRoute(long srid) {
        return new SharedRouteBean(0, srid, MyApp.userId, "Ann", "Lake walk", "", 2001, START, START + 180_000,
                180_000, 250f, 1f, 2f, 1, 0, 0, 0, 0, "", "", "", false, 0, 5);
    }

    /** Opens the share screen of a route of three points and two camera photos, the first one picked or not. */
    private RouteShareActivity shareScreen(boolean picked) throws Exception {
        // Inserts three points 0.001 degrees apart in latitude and one minute apart, all inside
        // the saved route's time span.
        for (int i = 0; i < 3; i++) {
            ContentValues point = new ContentValues();
            point.put("lat", 30.2741234 + i * 0.001);
            point.put("lng", 120.1551234);
            point.put("accuracy", 10);
            point.put("location_time", START + i * 60_000);
            RouteDatabase.db.insert("tLocation", null, point);
        }
        File dcim = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dcim.mkdirs();
        Photos.path = new File(dcim, "walk.jpg").getPath();
        // Writes a real 40 by 30 JPEG, so the photo the upload reads has decodable bytes.
        try (FileOutputStream out = new FileOutputStream(Photos.path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Registers the provider under "media", the MediaStore authority, so the app's MediaStore
        // queries are answered by Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        // The picked flag decides whether the share screen starts with this photo already chosen;
        // false leaves it to be picked on the select screen.
        MyApp.db.saveLocalPhoto(Photos.path, picked);
        // The local id returned here goes into currentRoute, which ties the share screen to this
        // saved route.
        long lid = MyApp.db.saveRoute(START, START + 180_000, "Lake walk", 2001, 1, 250f, 2f, 1f, 0, 5);
        // Set before the share screen is built, because that screen is built without intent
        // extras.
        MyApp.currentRoute = new MyRouteBean(lid, 0, "Lake walk", "by the lake", 2001, START, START + 180_000, 180_000,
                250f, 1f, 2f, 1, 0, 0, 0, false, 0, 5, 150);

        // setup() runs the create, start and resume steps, so the views exist before the name is
        // typed.
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.tetMyName)).setText("Ann");
        return share;
    }

    /** Uploads the route with its picked photo and shares it (to everyone or to the first group); returns its server id. */
    private long shareRoute(int choice) throws Exception {
        // The photo is marked as picked, so it is uploaded with the route.
        return share(shareScreen(true), choice);
    }

    /**
     * The steps must run in this order: sharing needs the server id, so it waits for routeSrid
     * before choosing and sharing. The re-enabled share button is the sign that the share request
     * has finished.
     */
    private long share(RouteShareActivity share, int choice) throws Exception {
        share.findViewById(R.id.btnUpload).performClick();
        // no second upload while this one runs
        assertFalse(share.uploadButton.isEnabled());
        // routeSrid stays 0 until the upload is answered with the server's id.
        await(() -> share.routeSrid > 0);
        share.findViewById(choice).performClick();
        share.findViewById(R.id.btnShare).performClick();
        // Waits for the share button to come back on before returning the id.
        await(() -> share.shareButton.isEnabled());
        return share.routeSrid;
    }

    @Test
    public void sharedRouteComesBackInTheGlobalList() throws Exception {
        long srid = shareRoute();
        // The local route row, found by its start time, has taken the server id as its sid.
        Cursor sid = RouteDatabase.db.rawQuery("select sid from tRoute where startTime=" + START, null);
        sid.moveToFirst();
        assertEquals(srid, sid.getLong(0));
        sid.close();

        // A one-element array, so the handler lambda can store the reply.
        final ResponseBean[] answer = new ResponseBean[1];
        RemoteApiClient client = new RemoteApiClient(RuntimeEnvironment.getApplication());
        // Replaces the client's handler so its reply is caught on the main looper, where await
        // delivers it.
        client.handler = new Handler(Looper.getMainLooper(), msg -> {
            answer[0] = (ResponseBean) msg.obj;
            return true;
        });
        // With both arguments 0, the reply here is the global list, which holds only this route.
        client.downloadSharedGroupRoutes(0, 0);
        await(() -> answer[0] != null);
        // The reply message is a JSON array of SharedRouteBean.
        List<SharedRouteBean> routes = JSON.parseArray(answer[0].getMessage(), SharedRouteBean.class);
        assertEquals(1, routes.size());
        assertEquals(srid, routes.get(0).getSrid());
        assertEquals("Lake walk", routes.get(0).getRouteName());
        assertEquals("浙江省", routes.get(0).getProvince());
        // One photo, not two: only the picked camera photo was uploaded.
        assertEquals(1, routes.get(0).getPhotos());

        // The route's page downloads its points and photos and saves them.
        MyApp.sharedRoute = routes.get(0);
        // Cleared before building the page, as in the other tests that open a shared route's page.
        MyApp.isSharing = false;
        RoutePhotoActivity32 page = Robolectric.buildActivity(RoutePhotoActivity32.class).setup().get();
        // photoCount reaches 1 only once the page has finished downloading the route.
        await(() -> page.photoCount == 1);
        assertEquals(3, page.trackPoints.size());
        assertEquals(30.2741234, page.trackPoints.get(0).latitude, 0);
        String photoUrl = page.photos.get(0).getPath();
        // The photo URL carries the owner's user id and the photo's taken time, START + 90000,
        // which is the first provider row.
        assertTrue(photoUrl, photoUrl.startsWith("http://images.routes.example/" + MyApp.userId + "/" + (START + 90_000)));
        // Fetches the URL with the app's own client to confirm that the server holds the photo's
        // bytes.
        try (okhttp3.Response photo = RemoteApiClient.httpClient.newCall(new okhttp3.Request.Builder().url(photoUrl).build()).execute()) {
            assertTrue(photo.body().bytes().length > 0);
        }
    }

    @Test
    public void globalTabListsTheSharedRouteAndTheSearchFindsIt() throws Exception {
        long srid = shareRoute();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // The adapter is created asynchronously, so the null check has to come before the count.
        await(() -> list.globalRoutesFragment.adapter != null && list.globalRoutesFragment.adapter.getCount() == 1);
        AllRoutesFragment global = list.globalRoutesFragment;
        assertEquals(srid, global.adapter.routes.get(0).getSrid());
        assertEquals("浙江省", global.adapter.routes.get(0).getProvince());

        // Both words match ("walk" in the name, "ann" in the user), ignoring case. Waiting until
        // the adapter's list is no longer the fragment's full list makes sure the filtered result
        // has really arrived, not the old one.
        list.onQueryTextChange("walk ann");
        await(() -> global.adapter.getCount() == 1 && global.adapter.routes != global.routes);
        // "lake" matches but "bike" does not, and the empty result shows that every word must
        // match.
        list.onQueryTextChange("lake bike");
        await(() -> global.adapter.getCount() == 0);

        // An empty query brings the full list back.
        list.onQueryTextChange("");
        await(() -> global.adapter.getCount() == 1);
        // Clicking the first row sets MyApp.sharedRoute and starts the route's page.
        global.listView.performItemClick(null, 0, 0);
        assertEquals(RoutePhotoActivity32.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(srid, MyApp.sharedRoute.getSrid());

        // A star given on the route's page reaches the list's counts when the list is opened again.
        MyApp.isSharing = false;
        // The star is given on a page built for the route that the click set.
        Robolectric.buildActivity(RoutePhotoActivity32.class).setup().get().findViewById(R.id.ivStar).performClick();
        // Waits until no call is running, so the star upload has finished before the list is
        // reopened.
        await(() -> RemoteApiClient.httpClient.dispatcher().runningCallsCount() == 0);
        RouteListActivity again = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // The new list downloads the counts again, so one star shows the upload was counted.
        await(() -> again.globalRoutesFragment.adapter != null && again.globalRoutesFragment.adapter.routes.get(0).getStars() == 1);
    }

    @Test
    public void photoPickedOnItsOwnIsUploadedWithTheRoute() throws Exception {
        // Starts with the photo not picked, so it can only reach the upload through the select
        // screen.
        RouteShareActivity share = shareScreen(false);
        share.findViewById(R.id.btnSelectPhotos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        // SelectPhotosActivity needs Picasso's provider registered before it is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SelectPhotosActivity select = Robolectric.buildActivity(SelectPhotosActivity.class, pick.intent).setup().get();
        select.shareBox.setPressed(true);
        select.shareBox.performClick();
        // Returns RESULT_OK to the share screen with the same intent, as the select screen would.
        shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // The bean needs the server id that share returns, so the page downloads this route.
        MyApp.sharedRoute = myRoute(share(share, R.id.rbGlobalShare));
        MyApp.isSharing = false;
        RoutePhotoActivity32 page = Robolectric.buildActivity(RoutePhotoActivity32.class).setup().get();
        // One downloaded photo shows that the photo picked on the select screen went up with the
        // route.
        await(() -> page.photoCount == 1);
    }

    @Test
    public void groupListShowsTheRouteSharedToThatGroup() throws Exception {
        // Inserts group 5, owned by the current user, so that sharing to the first group shares to
        // it.
        ContentValues group = new ContentValues();
        group.put("sgid", 5);
        group.put("group_name", "Walkers");
        group.put("my_aid", MyApp.userId);
        RouteDatabase.db.insert("tGroup", null, group);
        long srid = shareRoute(R.id.rbGroupShare);

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // Group routes are shown only after the group menu item is chosen.
        shadowOf(list).clickMenuItem(R.id.miGroup);
        await(() -> list.groupRoutesFragment != null && list.groupRoutesFragment.adapter != null
                && list.groupRoutesFragment.adapter.getCount() == 1);
        assertEquals(srid, list.groupRoutesFragment.adapter.routes.get(0).getSrid());
        assertEquals(5, list.groupRoutesFragment.adapter.routes.get(0).getSgid());
        // The global list must finish loading before its size can be checked. It is empty because
        // the route was shared to the group only.
        await(() -> list.globalRoutesFragment.routes != null);
        assertEquals(0, list.globalRoutesFragment.routes.size());
    }

    @Test
    public void myOwnSharedRouteIsEditedOnItsPage() {
        // Server id 7 is never uploaded; this test works only on the local tSharedRoute row, so it
        // needs no await.
        MyApp.sharedRoute = myRoute(7);
        // The colour is set here so the test can check that the edit keeps it.
        MyApp.sharedRoute.setColor(0xFF00FF00);
        MyApp.db.saveSharedRoute(MyApp.sharedRoute);
        ActivityController<RoutePhotoActivity32> page = Robolectric.buildActivity(RoutePhotoActivity32.class).setup();
        page.get().findViewById(R.id.tvRouteName).performClick();
        // Idles the looper so the edit dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRouteName)).setText("Lake loop");
        ((EditText) dialog.findViewById(R.id.etRouteWidth)).setText("9");
        // a rotation brings the dialog back with what was typed
        page.recreate();
        ShadowLooper.idleMainLooper();
        // After recreate() the old dialog reference is stale. The live dialog is the one held by
        // the DialogFragment tagged "editSharedRoute".
        dialog = (android.app.AlertDialog) ((DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("editSharedRoute")).getDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The name and width come from the typed text that survived the recreate; the colour must
        // be unchanged.
        Cursor row = RouteDatabase.db.rawQuery("select routeName, width, color from tSharedRoute where srid=7", null);
        assertTrue(row.moveToFirst());
        assertEquals("Lake loop", row.getString(0));
        assertEquals(9, row.getInt(1));
        assertEquals(0xFF00FF00, row.getInt(2));
        row.close();
    }

    @Test
    public void reviewPostedComesBackWithItsStars() throws Exception {
        long srid = shareRoute();
        MyApp.sharedRoute = myRoute(srid);
        MyApp.isSharing = false;
        RoutePhotoActivity32 page = Robolectric.buildActivity(RoutePhotoActivity32.class).setup().get();
        page.findViewById(R.id.ivStar).performClick();
        // The star is first recorded locally, one row per route.
        await(() -> RouteDatabase.db.rawQuery("select 1 from tSharedRouteMyStar where srid=" + srid, null).getCount() == 1);

        RouteReviewActivity reviews = Robolectric.buildActivity(RouteReviewActivity.class).setup().get();
        // The screen first downloads the stored reviews and, on that answer, rebuilds its list from
        // the database; posted before it is answered, the review could be dropped from the list or
        // shown twice. So the star upload and that download finish first.
        await(() -> RemoteApiClient.httpClient.dispatcher().runningCallsCount() == 0);
        ((EditText) reviews.findViewById(R.id.etReview)).setText("Fine views");
        reviews.findViewById(R.id.ivSend).performClick();
        // Waits until the posted review shows in the screen's list.
        await(() -> reviews.reviews.size() == 1);

        // Clears the local reviews, so the second screen can only show the review by downloading
        // it from the server.
        RouteDatabase.db.delete("tSharedRouteReview", null, null);
        RouteReviewActivity again = Robolectric.buildActivity(RouteReviewActivity.class).setup().get();
        await(() -> again.reviews.size() == 1);
        assertEquals("Fine views", again.reviews.get(0).getReview());
        assertEquals("Ann", again.reviews.get(0).getMyName());

        final ResponseBean[] answer = new ResponseBean[1];
        RemoteApiClient client = new RemoteApiClient(RuntimeEnvironment.getApplication());
        client.handler = new Handler(Looper.getMainLooper(), msg -> {
            answer[0] = (ResponseBean) msg.obj;
            return true;
        });
        // The counts reply is a JSON array; the first entry is for this route.
        client.downloadStarsReviews(0);
        await(() -> answer[0] != null);
        StarsReviewsBean counts = JSON.parseArray(answer[0].getMessage(), StarsReviewsBean.class).get(0);
        assertEquals(srid, counts.getSrid());
        assertEquals(1, counts.getStars());
        assertEquals(1, counts.getReviews());
    }

    @Test
    public void shareLinkCarriesTheIdInHexWithItsCheckDigit() throws Exception {
        long srid = shareRoute();
        // The first route shared on a fresh server gets id 1000, the number the link check below
        // relies on.
        assertEquals(1000, srid);
        // Opened with the server id as an extra, so this screen shares the existing route without
        // uploading it again.
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class,
                new android.content.Intent().putExtra("com.privilia.android.allmylocations.routeSrid", srid)).setup().get();
        share.findViewById(R.id.rbWebShare).performClick();
        share.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, whose EXTRA_INTENT is the send intent that holds the link.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // 1000 is 3e8; its digits 1, 0, 0, 0 plus 9 give 10, so the check digit is a.
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("https://routes.example/?at=4&d=3e8a&"));
    }
}
