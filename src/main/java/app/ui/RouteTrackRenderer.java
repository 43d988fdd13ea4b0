/*
 * Draws the selected recorded routes and the selected shared routes onto an AMap map, reading them
 * from the app's database tables. loadTracks first removes what the previous call drew. It then
 * builds one polyline for each route with at least two points and one marker for each marker of a
 * shared route, and feeds every point into MapBounds. Line color, line width and whether snippets
 * show coordinates come from default shared preferences read once in the constructor; a route
 * whose own color or width is 0 uses those defaults.
 */
package app.ui;

import android.database.Cursor;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.bean.MarkerBean;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Load tracks on the map.
 * Presented with route lines and markers.
 * (1) Load the selected tracks from database, and render them on the current map.
 * (2) Tracks' appearances (color, width) are configurable.
 * (3) Keeps references to all drawn route lines.
 *
 */
public class RouteTrackRenderer {
    public final MainActivity activity;
    public final AMap map;
    public final RouteDatabase dbHelper;
    /**
     * Lines of both recorded and shared routes from the last loadTracks call; null until the first
     * call.
     */
    public ArrayList<Polyline> polylines;
    /**
     * Markers of shared routes only, replaced together with polylines on each call.
     */
    public ArrayList<Marker> sharedMarkers;
    public final int defaultColor;
    public final int defaultWidth;
    public final DecimalFormat coordFormat;
    /**
     * Fixed at construction, so later changes to the preference only reach renderers created
     * afterwards.
     */
    public final boolean showLatLng;

    public RouteTrackRenderer(MainActivity activity, RouteDatabase dbHelper, AMap map) {
        this.activity = activity;
        this.map = map;
        this.dbHelper = dbHelper;
        this.coordFormat = new DecimalFormat("##0.000000");

        this.defaultColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
        this.defaultWidth = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_WIDTH", 18);
        this.showLatLng = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_SHOW_LATITUDE_LONGITUDE", false);
    }

    /**
     * Draw the selected routes and the selected shared routes with their markers.
     */
    public final void loadTracks() {
        // Replaced on every call; the lines and markers of an earlier call leave the map first.
        if (polylines != null) {
            // Both lists are assigned together below, so a non-null polylines means sharedMarkers
            // is non-null too.
            for (Polyline polyline : polylines) polyline.remove();
            for (Marker marker : sharedMarkers) marker.remove();
        }
        polylines = new ArrayList<>();
        sharedMarkers = new ArrayList<>();
        // 1. routes. Time desc.
        ArrayList<MyRouteBean> routes = new ArrayList<>();
        // Only rows with selected=1 are read, newest start time first; column 15 is not read
        // because the query already guarantees the flag, so the bean is given true.
        Cursor routeCursor = RouteDatabase.db.query("tRoute",
                new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime", "duration",
                        "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration", "markDistance",
                        "selected", "color", "width", "maxAccuracy"}, " selected=1 ", null, null, null, " startTime DESC ");
        while (routeCursor.moveToNext()) {
            routes.add(new MyRouteBean(routeCursor.getLong(0), routeCursor.getLong(1), routeCursor.getString(2),
                    routeCursor.getString(3), routeCursor.getInt(4), routeCursor.getLong(5), routeCursor.getLong(6),
                    routeCursor.getLong(7), routeCursor.getFloat(8), routeCursor.getFloat(9), routeCursor.getFloat(10),
                    routeCursor.getInt(11), routeCursor.getInt(12), routeCursor.getInt(13), routeCursor.getInt(14),
                    true, routeCursor.getInt(16), routeCursor.getInt(17), routeCursor.getInt(18)));
        }
        routeCursor.close();
        // Now search the database and draw a line
        for (MyRouteBean routeBean : routes) {
            int routeType = routeBean.getRouteType();
            long startTime = routeBean.getStartTime();
            long endTime = routeBean.getEndTime();
            float maxAccuracy = routeBean.getMaxAccuray();
            // Imported routes keep their points in a separate table
            long lid = routeType > 10000 ? routeBean.getLid() : -1L;
            ArrayList<LatLng> points = new ArrayList<>();
            // Points are loaded only for a non-empty time range that ends after
            // RouteDatabase.startOf2010; otherwise the list stays empty and no line is drawn.
            if (endTime > startTime && endTime > RouteDatabase.startOf2010) {
                // Half-open window on location_time plus an accuracy cap: with startTime 1000,
                // endTime 5000 and maxAccuracy 30, a fix at 4999 with accuracy 25 is kept, while a
                // fix at 5000 or with accuracy 40 is not.
                String selection = " location_time >= " + startTime + " and location_time < " + endTime
                        + " and accuracy <= " + maxAccuracy;
                String table;
                // Routes whose routeType is above 10000 take their points from tImportedLocation
                // restricted to their lid; all others read tLocation for the time window alone.
                if (lid > -1L) {
                    selection = selection + " and rid = " + lid;
                    table = "tImportedLocation";
                } else {
                    table = "tLocation";
                }
                Cursor pointCursor = RouteDatabase.db.query(table, new String[]{"_id", "lat", "lng"},
                        selection, null, null, null, " location_time ASC ");
                while (pointCursor.moveToNext()) {
                    points.add(new LatLng(pointCursor.getDouble(1), pointCursor.getDouble(2)));
                }
                pointCursor.close();
            }
            int color = routeBean.getColor();
            // A stored color or width of 0 falls back to the defaults read in the constructor.
            if (0==color) color = this.defaultColor;
            int width = routeBean.getWidth();
            if (0==width) width = this.defaultWidth;
            // A polyline needs at least two points; a route with zero or one point is skipped and
            // does not widen the bounds.
            if (points.size() >= 2) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .color(color).width(width).geodesic(true);
                Polyline polyline = map.addPolyline(polylineOptions);
                polyline.setPoints(points);
                polylines.add(polyline);
                MapBounds.includePoints(points);
            }
        }
        Log.d("AllMyLocations", polylines.size() + " tracks shown.");

        // 2. Shared points and markers.
        ArrayList<SharedRouteBean> sharedRoutes = new ArrayList<>();
        // Joins shared routes to their group relations and keeps rows whose route is selected and
        // whose relation is not deleted, newest share first; a route shared with several groups
        // yields one row per relation.
        Cursor sharedCursor = RouteDatabase.db.rawQuery("select gpr.sgid, gpr.srid, aid, nickname, routeName, routeDesc, routeType,  startTime, endTime, duration, distance, averageSpeed, maxSpeed,  photos, stars, reviews, shares, gpr.shareTime, country, province, city,  selected, color, width  from tSharedRoute as route inner join tGroupRouteRelation as gpr on route.srid = gpr.srid where route.selected > 0  and gpr.deleted = 0  order by gpr.shareTime DESC ",
                null);
        while (sharedCursor.moveToNext()) {
            // Null text columns are replaced with empty strings before the bean is built.
            String nickname = sharedCursor.getString(3);
            String routeName = sharedCursor.getString(4);
            String routeDesc = sharedCursor.getString(5);
            sharedRoutes.add(new SharedRouteBean(sharedCursor.getLong(0), sharedCursor.getLong(1),
                    sharedCursor.getString(2), nickname == null ? "" : nickname, routeName == null ? "" : routeName,
                    routeDesc == null ? "" : routeDesc, sharedCursor.getInt(6), sharedCursor.getLong(7),
                    sharedCursor.getLong(8), sharedCursor.getLong(9), sharedCursor.getFloat(10),
                    sharedCursor.getFloat(11), sharedCursor.getFloat(12), sharedCursor.getInt(13),
                    sharedCursor.getInt(14), sharedCursor.getInt(15), sharedCursor.getInt(16),
                    sharedCursor.getLong(17), sharedCursor.getString(18), sharedCursor.getString(19),
                    sharedCursor.getString(20), sharedCursor.getInt(21) == 1, sharedCursor.getInt(22),
                    sharedCursor.getInt(23)));
        }
        sharedCursor.close();
        for (SharedRouteBean route : sharedRoutes) {
            // The points and markers of each shared route come from dbHelper, looked up by its
            // srid.
            ArrayList<LatLng> sharedPoints  = dbHelper.loadSharedPositions(route.getSrid());
            Log.d("AllMyLocations", "Follow sharedRoute:"+route.getRouteName()+","+sharedPoints.size());
            int color = route.getColor();
            if (0==color) color = this.defaultColor;
            int width = route.getWidth();
            if (0==width) width = this.defaultWidth;
            if (sharedPoints.size() >= 2) {
                PolylineOptions polylineOptions = new PolylineOptions()
                        .geodesic(true)
                        .color(color)
                        .width(width);

                Polyline polyline = map.addPolyline(polylineOptions);
                polyline.setPoints(sharedPoints);
                polylines.add(polyline);
                MapBounds.includePoints(sharedPoints);
            }
            // views of shared markers.
            for (MarkerBean markerBean : dbHelper.loadSharedRouteMarkers(route.getSrid())
            ) {
                LatLng latlng = new LatLng(markerBean.getLatitude(), markerBean.getLongitude());
                int mcolor = markerBean.getColor();
                // Out-of-range colors use bitmap 0: with five marker bitmaps, a stored color of 7
                // or -1 is drawn with the first one.
                if (mcolor < 0 || mcolor >= activity.markerBitmaps.length) {
                    mcolor = 0;
                }
                // The snippet joins the make time from AppUtils.formatTimestamp with the output of
                // formatLatLing2, which is given coordFormat with its six decimal places and the
                // showLatLng flag read at construction.
                MarkerOptions markerOptions = new MarkerOptions().position(latlng)
                        .icon(BitmapDescriptorFactory.fromBitmap(activity.markerBitmaps[mcolor]))
                        .title(markerBean.getTitle())
                        .snippet(AppUtils.formatTimestamp(markerBean.getMakeTime(), 19) + AppUtils.formatLatLing2(coordFormat, latlng, showLatLng));
                Marker mMarker = map.addMarker(markerOptions);
                // Each marker carries a bundle with its make time and marker type, for code that
                // reads it back from the map marker.
                mMarker.setObject(AppUtils.createMarkerBundle(markerBean.getMakeTime(), "MARKER_TYPE_MARKER"));
                sharedMarkers.add(mMarker);

                // Marker positions are added to MapBounds.arrowBounds one at a time, next to the
                // route points passed to includePoints.
                MapBounds.arrowBounds.include(latlng);
            }
        }
    }

}
