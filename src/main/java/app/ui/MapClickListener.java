/*
 * Handles a tap on the map using mode flags kept on MainActivity. A tap first closes any open info
 * window. Otherwise, outside removing and date-query modes, it starts marking mode by swapping the
 * panels and dropping a marker at the tapped point. The marker is tagged with a bundle from
 * AppUtils.createMarkerBundle holding the current time and marker type.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.privilia.android.allmylocations.MainActivity;

import java.util.Objects;

public final class MapClickListener implements AMap.OnMapClickListener {
    public final MainActivity activity;

    public MapClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapClick(LatLng location) {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);

        final String TAG = "AllMyLocations";
        Log.d(TAG, "onMapClick()---");

        // Closing an open info window takes precedence and does nothing else, so a second tap is
        // needed to start marking.
        if (activity.infoMarker != null) {
            activity.infoMarker.hideInfoWindow();
            activity.infoMarker = null;
        } else if (!activity.removingMode && !activity.queryingDateMode) {
            // A tap while already in marking mode changes nothing.
            if (!activity.markingMode) {
                activity.markingMode = true;
                activity.showLocationsLayout.setVisibility(View.GONE);
                activity.markingLayout.setVisibility(View.VISIBLE);
                // Marking mode and the panel swap stay in effect even before the map has loaded;
                // only the camera move and the marker are skipped.
                if (!activity.mapLoaded) {
                    return;
                }
                activity.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, activity.aMap.getCameraPosition().zoom));
                activity.markingMarker = activity.aMap.addMarker(new MarkerOptions()
                        .position(location)
                        .icon(BitmapDescriptorFactory.fromBitmap(activity.markerBitmaps[0])));
                activity.markingMarker.setObject(AppUtils.createMarkerBundle(System.currentTimeMillis(), "MARKER_TYPE_MARKER"));
            }
        } else {
            Log.d(TAG, "exit on MapClick()---");
        }
    }
}
