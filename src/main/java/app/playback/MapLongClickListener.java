/*
 * Long-press handler on the replay map that clears the route and then re-registers the map
 * listeners on the host; the pressed position is not used.
 */
package app.playback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

/**
 * Handles a long press on the replay map.
 */
public final class MapLongClickListener implements AMap.OnMapLongClickListener {
    public final AnimationVideoActivity activity;

    public MapLongClickListener(AnimationVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapLongClick(LatLng latLng) {
        activity.clearRoute();
        activity.setMapListeners();
    }
}
