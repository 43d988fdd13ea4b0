// Stand-in for the AMap SDK (UiSettings): the map's control and gesture switches, kept as set.
package com.amap.api.maps;

/**
 * Holds the control and gesture switches as plain flags, with zoom controls and all four gesture
 * kinds on by default.
 */
public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled;
    boolean myLocationButtonEnabled;
    boolean scaleControlsEnabled;
    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
