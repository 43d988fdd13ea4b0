package app.ui;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;

// Listener for click on a marker, to show the info window
public final class MarkerClickListener implements AMap.OnMarkerClickListener {
    public final MainActivity activity;

    @Override
    public final boolean onMarkerClick(Marker marker) {
        this.activity.infoMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    public MarkerClickListener(MainActivity callback) {

        this.activity = callback;
    }
}
