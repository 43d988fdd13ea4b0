/*
 * Draws the routes marked as selected in the database as polylines on the map and keeps the lines
 * so they can be removed later. drawAll only adds lines, redrawTracks removes the existing lines
 * and draws them again, and clearAll only removes them. The points of each drawn track are also
 * passed to MyBounds, and clearing resets the MyBounds routes, so the map lines and MyBounds stay
 * in step.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.privilia.android.allmylocations.bean.MyRouteBean;

import java.util.ArrayList;

public class MySelectedTracks {
    private final MainActivity mActivity;
    private final AMap aMap;
    private final MyDatabaseAdapter myDB;
    private final int iDefaultRouteColor;
    private final int iDefaultRouteWidth;
    private ArrayList<Polyline> polylines; // 当前地图上绘制的轨迹线

    MySelectedTracks(MainActivity activity, MyDatabaseAdapter database, AMap map){
        mActivity = activity;
        aMap = map;
        myDB = database;
        // Route color and width come from preferences and are used for any route whose own value
        // is 0.
        iDefaultRouteColor = AppUtils.getPref(mActivity,"PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
        iDefaultRouteWidth = AppUtils.getIntPref(mActivity, "PREF_ROUTE_LINE_WIDTH", 18);
    }

    /**
     * Adds lines without removing earlier ones; use redrawTracks when lines may already be shown.
     */
    public void drawAll(){
        drawTracks();
    }

    public void redrawTracks(){
        clearTracks();
        drawTracks();
    }

    public void clearAll(){
        clearTracks();
    }

    // 移除地图上所有轨迹
    private void clearTracks(){
        if (polylines != null) {
            for (Polyline line : polylines) {
                if (line != null){
                    line.remove();
                }
            }
            Log.d("AllMyLocations", polylines.size() + " tracks removed!");
        }
        // A fresh list means a later clear does not try to remove the same lines again.
        polylines = new ArrayList<>();
        MyBounds.clearRoutes();
    }

    // 绘制所有选中的轨迹
    private void drawTracks(){
        polylines = new ArrayList<>();

        ArrayList<MyRouteBean> listRoutes = myDB.getSelectedMyRoutes();
        for (MyRouteBean route : listRoutes) {
            ArrayList<LatLng> latLngs;
            // Points are limited to the route's time window and filtered by the maximum-accuracy
            // setting.
            latLngs = myDB.getLatLngsByTime(route.getStartTime(), route.getEndTime(),AppUtils.getMaxAccuracy(mActivity));

            // 颜色或宽度为0时使用默认值
            int trackColor = route.getColor();
            if (trackColor == 0)
                trackColor = iDefaultRouteColor;

            int trackWidth = route.getWidth();
            if (trackWidth == 0)
                trackWidth = iDefaultRouteWidth;

            // Fewer than two points cannot form a line, so such a route is skipped and its points
            // do not reach MyBounds.
            if (latLngs != null && latLngs.size() >= 2) {
                PolylineOptions options = new PolylineOptions().
                        color(trackColor).
                        width(trackWidth).
                        geodesic(true);
                Polyline polyline = aMap.addPolyline(options);
                polyline.setPoints(latLngs);
                polylines.add(polyline);
                MyBounds.addRoutePoints(latLngs);
            }
        }

        Log.d("AllMyLocations", polylines.size() + " tracks shown.");
    }

    /**
     * Returns the box enclosing every point, or null for an empty list instead of building an
     * empty box.
     */
    private LatLngBounds getBounds(ArrayList<LatLng> ds) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (ds.size() > 0) {
            for (int i = 0; i < ds.size(); i++) {
                boundsBuilder.include(ds.get(i));
            }
            return boundsBuilder.build();
        } else
            return null;
    }
}
