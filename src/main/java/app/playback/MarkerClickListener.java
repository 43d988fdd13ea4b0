/*
 * Marker tap handler that records the marker as the host's selection, so MapClickListener can
 * later hide it, and opens its info window.
 */
package app.playback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

/**
 * Shows details when a replay marker is selected.
 */
public final class MarkerClickListener implements AMap.OnMarkerClickListener {
    public final AnimationVideoActivity activity;

    public MarkerClickListener(AnimationVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        activity.selectedMarker = marker;
        marker.showInfoWindow();
        // Returning true marks the tap as handled, so the map skips its own default marker
        // handling.
        return true;
    }
}
