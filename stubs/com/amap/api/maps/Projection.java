// Stand-in for the AMap SDK (Projection): screen pixels <-> lat/lng, Web-Mercator on the camera's zoom, bearing and the view size.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    /** Pixels across the whole world at zoom 0. */
    static final double TILE = 256.0;
    private static final double MAX_LAT = 85.0511287798;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Longitude to a world fraction, 0 at 180 W, 1 at 180 E. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world fraction, 0 at the top of the Mercator square, 1 at its bottom. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
    }

    /** Screen pixels per world fraction at a zoom level. */
    static double scale(float zoom) {
        return TILE * Math.pow(2.0, zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double b = Math.toRadians(camera.bearing);
        double s = scale(camera.zoom);
        double wx = worldX(camera.target.longitude) + (dx * Math.cos(b) - dy * Math.sin(b)) / s;
        double wy = worldY(camera.target.latitude) + (dx * Math.sin(b) + dy * Math.cos(b)) / s;
        return new LatLng(latitude(wy), longitude(wx));
    }

    public Point toScreenLocation(LatLng latLng) {
        double s = scale(camera.zoom);
        double wx = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * s;
        double wy = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * s;
        double b = Math.toRadians(camera.bearing);
        return new Point((int) Math.round(width / 2.0 + wx * Math.cos(b) + wy * Math.sin(b)),
                (int) Math.round(height / 2.0 - wx * Math.sin(b) + wy * Math.cos(b)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(fromScreenLocation(new Point(0, 0)))
                .include(fromScreenLocation(new Point(width, 0)))
                .include(fromScreenLocation(new Point(0, height)))
                .include(fromScreenLocation(new Point(width, height)))
                .build();
        return new VisibleRegion(bounds);
    }
}
