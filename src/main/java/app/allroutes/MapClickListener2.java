/*
 * Tapping anywhere on the map closes the info window of the marker the photo activity last
 * selected and clears that selection. With no selection the tap does nothing. MarkerClickListener2
 * is what sets selectedMarker.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

public final class MapClickListener2 implements AMap.OnMapClickListener {
    public final RoutePhotoActivity32 activity;

    @Override
    public void onMapClick(final LatLng latLng) {
        final RoutePhotoActivity32 theActivity;
        theActivity = this.activity;
        if (theActivity.selectedMarker != null) {
            theActivity.selectedMarker.hideInfoWindow();
            theActivity.selectedMarker = null;
        }

    }

    public MapClickListener2(final RoutePhotoActivity32 activity) {
        this.activity = activity;
    }
}
