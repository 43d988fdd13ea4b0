// Stand-in for the AMap SDK (SpatialRelationUtil): the point of a polyline nearest to a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    /**
     * Over every segment of the line, the foot of the perpendicular from the point (kept within the
     * segment), measured on a local flat projection. Gives the index of the nearest segment's first
     * point and that foot; with one point, index 0 and that point; null for no points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> line, LatLng point) {
        if (line == null || line.isEmpty() || point == null) return null;
        if (line.size() == 1) return new Pair<Integer, LatLng>(0, line.get(0));
        double scale = Math.cos(Math.toRadians(point.latitude));
        Pair<Integer, LatLng> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < line.size() - 1; i++) {
            LatLng a = line.get(i);
            LatLng b = line.get(i + 1);
            double ax = a.longitude * scale, ay = a.latitude;
            double dx = b.longitude * scale - ax, dy = b.latitude - ay;
            double length = dx * dx + dy * dy;
            double t = length == 0 ? 0
                    : Math.max(0, Math.min(1, ((point.longitude * scale - ax) * dx + (point.latitude - ay) * dy) / length));
            LatLng foot = new LatLng(a.latitude + t * (b.latitude - a.latitude),
                    a.longitude + t * (b.longitude - a.longitude));
            double distance = AMapUtils.calculateLineDistance(point, foot);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Pair<Integer, LatLng>(i, foot);
            }
        }
        return best;
    }
}
