// Stand-in for the AMap SDK (AMapUtils): great-circle distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    private static final double EARTH_RADIUS = 6371008.8;

    /** Metres between the two points along the earth's surface (haversine); 0 if either is null. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) return 0.0F;
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }
}
