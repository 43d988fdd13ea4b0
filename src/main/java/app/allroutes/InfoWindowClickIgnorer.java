/*
 * Shared stateless AMap info-window click listener that does nothing, so the single INSTANCE can
 * be registered wherever such clicks should be ignored.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public final class InfoWindowClickIgnorer implements AMap.OnInfoWindowClickListener {
    public static final InfoWindowClickIgnorer INSTANCE = new InfoWindowClickIgnorer();

    @Override
    public final void onInfoWindowClick(Marker marker) {
        // Do nothing
    }
}
