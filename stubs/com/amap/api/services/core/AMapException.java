// Stand-in for the AMap SDK (AMapException): a search-service error with its message; also holds the result codes used here.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** A client-side failure, here: the platform geocoder failed or is missing. */
    public static final int CODE_AMAP_CLIENT_UNKNOWN_ERROR = 1900;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
