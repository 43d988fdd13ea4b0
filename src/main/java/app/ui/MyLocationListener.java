/*
 * Handles AMap my-location updates. Every fix is stored as the activity's currentLocation and
 * counted in sessionCount, and only the first two fixes move the map. The first fix centers the
 * camera at zoom 16, unless it is (0, 0) or the map is not loaded yet, and it is not retried on
 * later fixes. The second fix becomes MapBounds.center without the zero check and triggers
 * showBounds with the activity's map size.
 */
package app.ui;

import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.MainActivity;

public final class MyLocationListener implements AMap.OnMyLocationChangeListener {
    public final MainActivity activity;

    @Override
    public final void onMyLocationChange(Location loc) {
        // 更新location属性
        activity.currentLocation = loc;

        activity.sessionCount ++;
        if(activity.sessionCount == 1) {
            // 第一次返回的数据直接使用
            LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
            // 剔除经纬是(0. 0)确认定位不到的返回
            if (Math.abs(ll.latitude) < 0.000001 && Math.abs(ll.longitude) < 0.000001) {
                ;
            } else {
                if (activity.mapLoaded) {
                    // 跳到当前位置
                    activity.aMap.getCameraPosition();
                    activity.aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(ll, 16, 0, 0)));
                }
            }
        }
        else if(activity.sessionCount == 2) {
            // 第二次返回的数据用于地图显示中心
            MapBounds.center = new LatLng(loc.getLatitude(), loc.getLongitude());
            // 显示范围
            MapBounds.showBounds(activity.aMap, activity.mapWidth, activity.mapHeight);
        }
    }

    public MyLocationListener(final MainActivity activity) {
        this.activity = activity;
    }
}
