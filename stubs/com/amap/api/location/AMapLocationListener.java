// Stand-in for the AMap SDK (AMapLocationListener): receives the location client's fixes and errors.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
