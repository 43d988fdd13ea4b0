/*
 * Map click handler for the route detail activity: any tap on the map hides the open marker info
 * window and clears infoMarker.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public final class MapClickListener implements AMap.OnMapClickListener {
    public final MyRouteDetailActivity activity;

    @Override
    public final void onMapClick(LatLng latLng) {
        MyRouteDetailActivity activity = this.activity;
        // The null check makes repeated taps harmless once no info window is open.
        if (activity.infoMarker != null) {
            activity.infoMarker.hideInfoWindow();
            activity.infoMarker = null;
        }
    }

    public MapClickListener(MyRouteDetailActivity myRouteDetailActivity) {
        this.activity = myRouteDetailActivity;
    }
}
