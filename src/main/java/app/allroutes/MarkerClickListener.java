/*
 * Records the tapped marker on the route detail activity and opens that marker's info window.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public final class MarkerClickListener implements AMap.OnMarkerClickListener {

    public final MyRouteDetailActivity activity;

    @Override
    public final boolean onMarkerClick(Marker marker) {
        activity.infoMarker = marker;
        marker.showInfoWindow();
        // Returning true marks the click as handled, so the map skips its default marker-click
        // behaviour.
        return true;
    }

    public MarkerClickListener(MyRouteDetailActivity myRouteDetailActivity) {
        super();
        this.activity = myRouteDetailActivity;
    }
}
