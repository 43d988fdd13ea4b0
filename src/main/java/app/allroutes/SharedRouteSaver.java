/*
 * Stores a received shared route. It decompresses the encoded point list, parses it as JSON into
 * LatLngBean objects, and inserts the points, the bean's markers and its photos into three
 * shared-route tables keyed by routeId, all inside one database transaction. While parsing it
 * rebuilds the activity's trackPoints list. After the transaction ends it sends message 72 to the
 * activity's handler.
 */
package app.allroutes;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privilia.android.allmylocations.bean.LatLngBean;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

import app.ui.RouteDatabase;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class SharedRouteSaver implements Runnable {
    public final SharedRouteBean sharedRoute;
    public final String encodedRoute, routeId, imageFolder;
    public final RoutePhotoActivity32 activity;

    public SharedRouteSaver(final RoutePhotoActivity32 activity, final String encodedRoute, final SharedRouteBean sharedRoute, final String routeId, final String imageFolder) {
        this.activity = activity;
        this.encodedRoute = encodedRoute;
        this.sharedRoute = sharedRoute;
        this.routeId = routeId;
        this.imageFolder = imageFolder;
    }

    @Override
    public final void run() {
        final RoutePhotoActivity32 theActivity = activity;
        final String routeJson1, routeId1, imageFolder1;
        routeJson1 = encodedRoute;
        final SharedRouteBean sharedRoute1 = sharedRoute;
        routeId1 = routeId;
        imageFolder1 = imageFolder;
        String routeJson = routeJson1;

        // The route points arrive gzipped, carried in an ISO-8859-1 string
        if (null != routeJson1 && routeJson1.length() != 0) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the string
                // yields the compressed bytes unchanged.
                final ByteArrayInputStream in = new ByteArrayInputStream(routeJson1.getBytes("ISO-8859-1"));
                final GZIPInputStream gunzip;
                gunzip = new GZIPInputStream(in);

                byte[] buffer = new byte[256];
                int n;

                // read returns -1 at the end of the stream, so the loop copies every decompressed
                // chunk of up to 256 bytes.
                while ((n = gunzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                // The decompressed bytes are turned back into text with the platform's default
                // charset. A null or empty encodedRoute skips this block and is parsed as it is.
                routeJson = out.toString();
            } catch (final IOException ioe) {
                Log.e("AllMyLocations", "IOException", ioe);
                // Corrupt compressed data ends the run here, before any table writes and without
                // notifying the handler.
                return;
            }
        }

        final List<MarkerBean> myMarkers;
        myMarkers = sharedRoute1.getMarkerList();

        final List<PhotoBean> myPhotos;
        myPhotos = sharedRoute1.getPhotoList();

        // All inserts commit together. If any statement throws, endTransaction runs without
        // setTransactionSuccessful, so the rows are rolled back and the exception leaves run
        // before message 72 is sent.
        RouteDatabase.db.beginTransaction();
        try {

        Log.d("AllMyLocations", "RPA3: process locations---");
        // A fresh list replaces trackPoints, so points from an earlier run are dropped.
        theActivity.trackPoints = new ArrayList<>();
        final List<LatLngBean> routePoints = JSON.parseArray(routeJson, LatLngBean.class);
        if (routePoints != null)
        for (final LatLngBean routePoint : routePoints) {
            theActivity.trackPoints.add(routePoint.toLatLng());
            final String addPoint = "INSERT into tSharedPosition(srid, lat, lng) values (?,?,?)";
            RouteDatabase.db.execSQL(addPoint, new Object[]{routeId1,
                    routePoint.getLatitude(), routePoint.getLongitude()});
        }

        Log.d("AllMyLocations", "RPA3: process markers---");
        for (final MarkerBean myMarker : myMarkers) {
            // Markers and photos use INSERT OR IGNORE, so a row that breaks a table constraint is
            // skipped instead of failing the transaction. Positions use a plain INSERT.
            final String addMarker = "INSERT OR IGNORE  into tMarkerInSharedRoute(srid, lat, lng, markerDesc, color, makeTime) values (?,?,?,?,?,?)";
            RouteDatabase.db.execSQL(addMarker, new Object[]{routeId1,
                    myMarker.getLatitude(), myMarker.getLongitude(), myMarker.getTitle(),
                    myMarker.getColor(), myMarker.getMakeTime()});
        }

        Log.d("AllMyLocations", "RPA3: process photos---");
        for (final PhotoBean photo : myPhotos) {
            // The stored photo path joins the image host, the folder, the photo's own path and a
            // resize query built from the activity's zoom size. For folder f, path a.jpg and a
            // zoom size of 800 by 600, it ends in f/a.jpg?imageView2/2/w/800/h/600.
            final String photoPath = StringUtils.newBuilderThree("http://images.routes.example/", imageFolder1, "/")
                    .append(photo.getPath()).append("?imageView2/2/w/")
                    .append(theActivity.zoomImageWidth).append("/h/")
                    .append(theActivity.zoomImageHeight).toString();
            final String addPhoto = "INSERT OR IGNORE  into tPhotoInSharedRoute(srid, lat, lng, path, takeTime, orientation) values (?,?,?,?,?,?)";
            RouteDatabase.db.execSQL(addPhoto, new Object[]{routeId1,
                    photo.getLatitude(), photo.getLongitude(), photoPath,
                    photo.getTakeTime(), photo.getOrientation()});
        }

        Log.d("AllMyLocations", "RPA3: saving---");
        RouteDatabase.db.setTransactionSuccessful();
        } finally {
        RouteDatabase.db.endTransaction();
        }
        Log.d("AllMyLocations", "RPA3: process end!---");
        theActivity.handler.sendEmptyMessage(72);
    }
}
