// Stand-in for the AMap SDK (LatLngBounds): a latitude/longitude rectangle with its Builder.
package com.amap.api.maps.model;

/**
 * Bounds are plain min/max boxes: the Builder seeds all four edges from the first point, widens
 * them per later point, and contains tests every edge inclusively, so a box never wraps across 180
 * degrees.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return point != null
                && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    /** A new bounds grown to take in the point; this one is left as it is. */
    public LatLngBounds including(LatLng point) {
        return new Builder().include(southwest).include(northeast).include(point).build();
    }

    @Override
    public String toString() {
        return "southwest=" + southwest + ", northeast=" + northeast;
    }

    public static final class Builder {
        private double south = Double.NaN, north, west, east;

        public Builder include(LatLng point) {
            if (point == null) return this;
            if (Double.isNaN(south)) {
                south = north = point.latitude;
                west = east = point.longitude;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        /** Null while no point has been included. */
        public LatLngBounds build() {
            if (Double.isNaN(south)) return null;
            return new LatLngBounds(new LatLng(south, west, false), new LatLng(north, east, false));
        }
    }
}
