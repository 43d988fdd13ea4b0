package app.route.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Utility class to convert between different point types.
 */
public class PointConverter {

    /**
     * Converts a LatLonPoint to a LatLng.
     * @param point The point to convert.
     * @return The converted LatLng point.
     */
    public static LatLng toLatLng(LatLonPoint point) {
        // There is no null check, so a null point throws NullPointerException here.
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        return new LatLng(lat, lng);
    }

}
