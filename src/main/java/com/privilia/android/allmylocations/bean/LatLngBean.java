/*
 * Holds one route point as a plain latitude/longitude pair that a JSON parser can fill through the
 * no-argument constructor and setters, and turns it into the map library's LatLng with toLatLng.
 */
package com.privilia.android.allmylocations.bean;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a shared route, as it travels in the route payload (JSON "latitude"/"longitude").
 */
public class LatLngBean {
    private double latitude;
    private double longitude;

    public LatLngBean() {
    }

    public LatLngBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * A new LatLng is built on every call from the current field values, latitude first.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
