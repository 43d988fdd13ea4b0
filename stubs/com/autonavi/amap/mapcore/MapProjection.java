// Stand-in for the AMap SDK (MapProjection): Web-Mercator conversion between lon/lat and level-20 map pixels.
package com.autonavi.amap.mapcore;

import com.amap.api.maps.model.LatLng;

public class MapProjection {
    /** Width of the whole world in pixels at level 20: 256 * 2^20. */
    private static final double WORLD = 256.0 * (1 << 20);
    private static final double MAX_LAT = 85.0511287798;

    public static void lonlat2Geo(double lon, double lat, IPoint out) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        out.x = (int) ((lon + 180.0) / 360.0 * WORLD);
        out.y = (int) ((0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * WORLD);
    }

    /** The inverse of lonlat2Geo (not an SDK member; markers use it for setGeoPoint). */
    public static LatLng geo2LatLng(int x, int y) {
        double lon = x / WORLD * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / WORLD))));
        return new LatLng(lat, lon);
    }
}
