// Stand-in for the AMap SDK (Polyline): a drawn line through points, with colour and width, removable from its map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final OverlayHost host;
    private volatile List<LatLng> points;
    private volatile int color;
    private volatile float width;

    public Polyline(PolylineOptions options, OverlayHost host) {
        this.host = host;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<LatLng>(points);
        host.overlayChanged();
    }

    public void setColor(int color) {
        this.color = color;
        host.overlayChanged();
    }

    public void setWidth(float width) {
        this.width = width;
        host.overlayChanged();
    }

    public void remove() {
        host.removeOverlay(this);
    }

    // Read by the map's renderer.

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
