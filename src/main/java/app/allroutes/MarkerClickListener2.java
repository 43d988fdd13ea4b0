/*
 * Records the tapped marker as the photo activity's selectedMarker and opens its info window, so
 * that MapClickListener2 can close it later.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

public final class MarkerClickListener2 implements AMap.OnMarkerClickListener {
    public final RoutePhotoActivity32 activity;

    @Override
    public boolean onMarkerClick(final Marker marker) {
        final RoutePhotoActivity32 theActivity;
        theActivity = activity;
        theActivity.selectedMarker = marker;
        marker.showInfoWindow();
        // Returning true marks the click as handled, so the map's default marker handling is
        // skipped.
        return true;
    }

    public MarkerClickListener2(final RoutePhotoActivity32 activity) {
        this.activity = activity;
    }
}
