/*
 * Gathers points for the AMap camera in static state that every caller shares. Route points and
 * marker points go into separate bounds builders, and the last known location is kept alone.
 * Callers clear and refill each builder, then call zoom, which merges both sets with the location
 * and animates the camera to fit them.
 */
package com.privilia.android.allmylocations;

import android.location.Location;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MyBounds {
    /**
     * Clearing swaps in a new builder instead of emptying this one.
     */
    private static LatLngBounds.Builder boundsBuilderOfRoutes= new LatLngBounds.Builder();
    private static LatLngBounds.Builder boundsBuilderOfMarkers= new LatLngBounds.Builder();
    private static LatLng currentLatLng;

    public MyBounds() {
    }

    public static void addRoutePoints(ArrayList<LatLng> routePoints) {
        for (LatLng p : routePoints) {
            boundsBuilderOfRoutes.include(p);
        }
    }

    public static void addMarkerPoint(LatLng markerPoint) {
        boundsBuilderOfMarkers.include(markerPoint);
    }

    public static void addCurrentLocation(Location location) {
        // Only the latest location is kept; each call replaces the one before.
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static void clearRoutes() {
        boundsBuilderOfRoutes = new LatLngBounds.Builder();
    }

    public static void clearMarkers() {
        boundsBuilderOfMarkers = new LatLngBounds.Builder();
    }

    public static void zoom(AMap map, int width, int height) {
        try {
            // When both builders are empty, the camera centres on the current location at zoom 16.
            // If there is no location either, the camera does not move.
            LatLngBounds bounds = join();
            if (bounds == null) {
                if (currentLatLng != null)
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, 16, 0, 0)));
            } else {
                if (currentLatLng != null)
                    bounds = bounds.including(currentLatLng);
                // For example, a 1080 by 1920 map gives 1080 / 10 = 108 pixels of padding, and the
                // height passed is 1920 - 108 = 1812.
                int padding = Math.min(width, height) / 10;    // offset from edges of the map 10% of screen
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height - padding, padding), 600, null);
            }
        } catch (Exception e) {
            Log.e("AllMyLocations", "Exception at MyBounds.show()", e);
        }
    }

    /**
     * return the bounds of all routes and markers
     * */
    private static LatLngBounds join() {
        LatLngBounds boundsRoute = boundsBuilderOfRoutes.build();
        LatLngBounds boundsMarker = boundsBuilderOfMarkers.build();
        // An empty builder is treated as building null. When both sets exist, the marker bounds
        // grow to cover the two corners of the route bounds.
        if (boundsMarker == null && boundsRoute == null)
            return null;
        else if (boundsMarker != null && boundsRoute != null)
            return boundsMarker.including(boundsRoute.northeast).including(boundsRoute.southwest);
        else if (boundsMarker == null)
            return boundsRoute;
        else
            return boundsMarker;
    }
}
