// Stand-in for the AMap SDK (CameraUpdateFactory): builds camera moves (to a point, a zoom, a bearing or fitted bounds).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate changeBearing(final float bearing) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, c.zoom, c.tilt, bearing));
    }

    /** Fits the bounds into the map view, keeping padding pixels free on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h) -> fit(bounds, w, h, padding));
    }

    /** Fits the bounds into a width x height area, keeping padding pixels free on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                              final int padding) {
        return new CameraUpdate((c, w, h) -> fit(bounds, width, height, padding));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double spanX = (east - west) * Projection.TILE;
        double spanY = (south - north) * Projection.TILE;
        double freeX = Math.max(1, width - 2 * padding);
        double freeY = Math.max(1, height - 2 * padding);
        double zoom = Math.min(spanX > 0 ? log2(freeX / spanX) : Double.MAX_VALUE,
                spanY > 0 ? log2(freeY / spanY) : Double.MAX_VALUE);
        LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(centre, (float) Math.min(zoom, AMap.MAX_ZOOM), 0F, 0F);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
