/*
 * Map tap handler for the replay screen that closes the info window of the marker last selected
 * through MarkerClickListener and clears that selection.
 */
package app.playback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

/**
 * Hides the selected marker's info window when the map is clicked.
 */
public final class MapClickListener implements AMap.OnMapClickListener {
    public final AnimationVideoActivity activity;

    public MapClickListener(AnimationVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        // With no selection the tap is ignored; clearing the field keeps a later tap from hiding
        // the window again.
        if (null != activity.selectedMarker) {
            activity.selectedMarker.hideInfoWindow();
            activity.selectedMarker = null;
        }
    }
}
