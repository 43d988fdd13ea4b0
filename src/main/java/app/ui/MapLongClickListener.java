/*
 * Map long-press handler: the pressed coordinate is ignored and the main activity's location view
 * is reset, wherever the user pressed.
 */
package app.ui;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.MainActivity;

public final class MapLongClickListener implements AMap.OnMapLongClickListener {
    public final MainActivity activity;

    public MapLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapLongClick(LatLng latLng) {
        activity.resetLocationView();
    }
}
