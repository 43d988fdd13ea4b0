/*
 * Draws a recorded route on an AMap as a polyline with optional direction markers. setLocations
 * fills the location list and a parallel LatLng list, and drawRoute, zoomToRoute and
 * addArrowMarkers all read those lists by the same index. Arrow markers can be rebuilt later
 * through scheduleArrowUpdate, which posts a message to a main-looper handler that calls
 * addArrowMarkers with the stored interval. reset removes the line and the markers and clears both
 * point lists, so a new setLocations is needed before drawing again.
 */
package app.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;

import app.ui.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RouteOverlay {
    /**
     * The overlay is held weakly so a pending message does not keep it from being collected; a
     * message arriving after that is only logged.
     */
    public static class ArrowHandler extends Handler {
        public final WeakReference<RouteOverlay> overlayRef;

        public ArrowHandler(Looper looper, RouteOverlay overlay) {
            super(looper);
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void handleMessage(Message msg) {
            RouteOverlay routeOverlay = overlayRef.get();
            if (routeOverlay != null) {
                // Message 51 is the one scheduleArrowUpdate posts; other codes are ignored.
                if (msg.what == 51) {
                    routeOverlay.addArrowMarkers(routeOverlay.arrowIntervalSeconds);
                }
            } else {
                Log.e("AllMyLocations", "Compass: WeakReference is GCed: " + msg.what);
            }
        }
    }

    /**
     * Arrow spacing in seconds, remembered so a delayed redraw reuses the last interval; 0
     * disables arrows.
     */
    public int arrowIntervalSeconds = 0;

    /**
     * 8 dp in pixels, e.g. 16 px at density 2.0, used as the info window offset of arrow markers.
     */
    public final float offsetPx;
    public ArrayList<Marker> infoMarkers;
    public ArrayList<Marker> pointMarkers;
    public ArrayList<Marker> arrowMarkers;
    public ArrayList<LatLng> latLngs;
    public ArrayList<Location> locations;   // the locations of all points

    public final Context context;
    public final AMap map;
    public final Handler handler;
    public int lineColor;
    public int lineWidth;
    public PolylineOptions polylineOptions;
    public Polyline polyline;
    public final BitmapDescriptor arrowIcon;
    public final BitmapDescriptor dotIcon;

    public final boolean showLatLng;

    public ArrayList<MarkerBean> markerBeans;
    public ArrayList<MarkerBean> routeMarkerBeans;
    public final Bitmap[] markerBitmaps;

    public RouteOverlay(Context context, AMap map, int lineColor, int lineWidth) {
        this.context = context;
        this.map = map;

        // The handler uses the main looper, so delayed arrow redraws run on the UI thread.
        handler = new ArrowHandler(context.getMainLooper(), this);

        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        int color = AppUtils.THEME_BLUE;

        offsetPx = scale * 8;
        arrowIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.arrow_up_16_53));
        dotIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.blue_point_2));
        markerBitmaps = new Bitmap[] {
                BitmapFactory.decodeResource(resources, R.drawable.red_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.green_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.blue_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.orange_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.cyan_marker_86)
        };

        this.lineColor = lineColor;
        // A color or width of 0 means use the stored preference, defaulting to THEME_BLUE and 18;
        // the setters below follow the same rule.
        if (lineColor == 0)
            this.lineColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_ROUTE_LINE_COLOR", color);
        this.lineWidth = lineWidth;
        if (lineWidth == 0)
            this.lineWidth = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_ROUTE_LINE_WIDTH", 18);

        latLngs = new ArrayList<>();

        // Whether to show latitude and longitude in the marker snippets
        showLatLng = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_SHOW_LATITUDE_LONGITUDE", false);
    }

    public void reset() {
        // A null point list means the overlay is already reset, so repeated calls do nothing.
        if (latLngs != null) {
            if (polyline != null) {
                polyline.remove();
                polyline = null;
            }
            // After this, getPointCount returns -1 and drawRoute returns early until setLocations
            // runs again.
            latLngs = null;
            locations = null;
            clearArrowMarkers();
            clearPointMarkers();
            clearInfoMarkers();
        }
    }

    public final void addArrowMarkers(int interval) {
        // With no locations or a zero interval, nothing is drawn and existing arrows are kept.
        if (locations == null || locations.size() < 1 || interval == 0)
            return;

        arrowIntervalSeconds = interval;
        // The interval is compared against Location times, which are in milliseconds.
        interval *= 1000;
        Marker marker;
        clearArrowMarkers();
        arrowMarkers = new ArrayList<>();
        LatLng latLng;
        Location location;
        float speed;
        int bearing;
        int accuracy;
        long time;

        long lastTime = locations.get(0).getTime();

        for (int i = 0; i < locations.size(); i++) {
            time = locations.get(i).getTime();
            // A marker is placed at the first point at least one interval after the last marker;
            // e.g. an interval of 10 s with times 0, 4, 10, 15, 21 s puts arrows at 10 and 21, and
            // the first point is skipped because its gap is 0.
            if (time - lastTime < interval)
                continue;

            latLng = latLngs.get(i);
            location = locations.get(i);
            speed = location.getSpeed();
            bearing = (int) location.getBearing();
            accuracy = (int) location.getAccuracy();
            time = location.getTime();

            // A negative bearing gets a centered dot instead of a rotated arrow.
            if (bearing < 0) {
                marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(dotIcon)
                        .anchor(0.5f, 0.5f)
                        .zIndex(1)
                        .title(AppUtils.formatTimestamp(time, 19))
                        .snippet(AppUtils.formatAccuracyInfo(speed, accuracy, latLng, showLatLng)));
            } else {
                // The arrow is rotated by 360 minus the bearing modulo 360, e.g. a bearing of 90
                // gives 270.
                marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(arrowIcon)
                        .zIndex(1)
                        .setInfoWindowOffset(0, (int)offsetPx)
                        .rotateAngle(360 - bearing % 360)
                        .anchor(0.5f, 0.5f)
                        .title(AppUtils.formatTimestamp(time, 19))
                        .snippet(AppUtils.formatAccuracyInfo(speed, accuracy, latLng, showLatLng)));
            }
            // Records the marker's time and the type MARKER_TYPE_ARROW on the marker object.
            marker.setObject(AppUtils.createMarkerBundle(time, "MARKER_TYPE_ARROW"));
            arrowMarkers.add(marker);

            lastTime = time;
        }
    }

    public final void clearArrowMarkers() {
        if (arrowMarkers != null) {
            for (int i = 0; i < arrowMarkers.size(); i++) {
                arrowMarkers.get(i).remove();
            }
        }
        // The arrow list becomes null, unlike the point and info lists, which are replaced by
        // empty lists ready for new markers.
        arrowMarkers = null;
    }

    public void clearInfoMarkers() {
        if (infoMarkers != null) {
            for (Marker marker : infoMarkers) {
                if (marker != null)
                    marker.remove();
            }
        }
        infoMarkers = new ArrayList<>();
    }

    public void clearPointMarkers() {
        if (pointMarkers != null) {
            for (Marker marker : pointMarkers) {
                if (marker != null)
                    marker.remove();
            }
        }
        pointMarkers = new ArrayList<>();
    }

    public void scheduleArrowUpdate(int interval) {
        if (interval == 0)
            return;

        this.arrowIntervalSeconds = interval;
        // The redraw runs 100 ms later via message 51; a zero interval leaves the current interval
        // and arrows as they are.
        handler.sendEmptyMessageDelayed(51, 100);
    }

    public void drawRoute(boolean zoomToRoute) {
        // A line needs at least two points; one point or none draws nothing.
        if (map == null || latLngs == null || latLngs.size() <= 1)
            return;

        polylineOptions = new PolylineOptions()
                .color(lineColor)
                .width(lineWidth)
                .geodesic(true);
        // Width and color come from the resolved fields, so a value passed as 0 has already become
        // the preference value.
        polylineOptions.setPoints(latLngs);
        polyline = map.addPolyline(polylineOptions);

        if (zoomToRoute) {
            Log.d("AllMyLocations", "zoom in bounds---");
            zoomToRoute();
        }
    }

    // Calculates the bounds of the given points
    public final LatLngBounds boundsOf(ArrayList<LatLng> latLngs) {
        LatLngBounds bounds = null;
        LatLngBounds.Builder builder;

        builder = new LatLngBounds.Builder();
        // An empty list yields null bounds, which zoomToRoute checks before moving the camera.
        if (latLngs.size() > 0) {
            for (int i = 0; i < latLngs.size(); i++) {
                builder.include(latLngs.get(i));
            }
            bounds = builder.build();
        }

        return bounds;
    }

    public int getPointCount() {
        // -1 separates a reset overlay from one holding an empty route, which returns 0.
        if (latLngs != null)
            return latLngs.size();
        else
            return -1;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        if (lineColor == 0)
            this.lineColor = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
        // Changes apply at once to a line already on the map.
        if (polyline != null)
            polyline.setColor(this.lineColor);
    }

    public void setLocations(ArrayList<Location> locations) {
        // Each location yields one LatLng at the same index, which addArrowMarkers relies on when
        // reading both lists.
        this.locations = locations;
        latLngs = new ArrayList<>();

        for (Location location : locations) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            latLngs.add(latLng);
        }
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        if (lineWidth == 0)
            this.lineWidth = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_WIDTH", 18);
        if (polyline != null)
            polyline.setWidth(this.lineWidth);
    }

    // Adjust the map to zoom in on the range of routes
    public void zoomToRoute() {
        // A single point gives no area to fit, so the camera stays put; otherwise the bounds are
        // fitted with 200 px padding.
        if (latLngs.size() >= 2) {
            LatLngBounds bounds = boundsOf(latLngs);
            if (bounds != null)
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
        }
    }
}
