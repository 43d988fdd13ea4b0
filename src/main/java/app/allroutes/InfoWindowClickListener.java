/*
 * Provides one shared info-window click listener whose handler is empty, so taps on info windows
 * do nothing.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public final class InfoWindowClickListener implements AMap.OnInfoWindowClickListener
{
    public static final InfoWindowClickListener instance = new InfoWindowClickListener();

    @Override
    public final void onInfoWindowClick(Marker marker)
    {
    }
}
