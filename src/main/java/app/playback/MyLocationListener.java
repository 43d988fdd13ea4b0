/*
 * Position-change handler that moves the replay camera to the user's fix, but only for the first
 * few calls counted on the host and only once the map has loaded.
 */
package app.playback;

import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

/**
 * Centers the replay map on the user's current position.
 */
public final class MyLocationListener implements AMap.OnMyLocationChangeListener {
    public final AnimationVideoActivity activity;

    public MyLocationListener(AnimationVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMyLocationChange(Location location) {
        int maxAttempts = 2;
        // The counter is incremented before the check on every call, ignored fixes included:
        // starting from 0, calls seeing 0 and 1 pass and every later call returns.
        if (activity.pendingCount++ >= maxAttempts) {
            return;
        }

        double minFloat = 1e-6;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (Math.abs(latLng.latitude) < minFloat &&
            Math.abs(latLng.longitude) < minFloat) {
            // Ignore an empty (0,0) fix
            return;
        }

        // Before the map has loaded the fix is dropped, though it has still used up one of the
        // counted calls.
        if (activity.mapLoaded) {
            // Zoom & animate centering
            activity.aMap.getCameraPosition();
            float DEF_ZOOM = 16;
            float DEF_BEARING = 0;
            float DEF_TILT = 0;
            // Zoom 16 with zero bearing and tilt gives a north-up, flat view; animateCamera moves
            // there smoothly instead of jumping.
            CameraPosition newPosition = new CameraPosition(latLng, DEF_ZOOM, DEF_BEARING, DEF_TILT);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(newPosition);
            activity.aMap.animateCamera(cameraUpdate);
        }
    }
}
