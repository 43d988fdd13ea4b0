// Stand-in for the AMap SDK (OverlayHost, not an SDK type): how markers and polylines tell their AMap they changed.
package com.amap.api.maps.model;

public interface OverlayHost {
    /** The overlay asks to be taken off the map. */
    void removeOverlay(Object overlay);

    /** The marker's info window was opened (true) or closed (false). */
    void infoWindowChanged(Marker marker, boolean shown);

    /** Something drawn changed; the map redraws. */
    void overlayChanged();
}
