// Stand-in for the AMap SDK (AMapLocation): an Android Location with AMap's error code, error text and location type.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No location provider available. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;

    private final int errorCode;
    private final String errorInfo;

    /** A fix from Android's LocationManager. */
    public AMapLocation(Location fix) {
        super(fix);
        errorCode = LOCATION_SUCCESS;
        errorInfo = "success";
    }

    /** A failed attempt: no coordinates, just the reason. */
    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider == null ? "" : provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 (GPS) for a fix from the GPS provider, 5 for one from any other provider, 0 on an error. */
    public int getLocationType() {
        if (errorCode != LOCATION_SUCCESS) return 0;
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }
}
