/*
 * Keeps a two-way lookup between map markers and check-in ids in two static maps that every
 * instance shares. The first construction creates the maps, and later instances reuse the same
 * data.
 */
package com.privilia.android.allmylocations;

import com.amap.api.maps.model.Marker;

import java.util.HashMap;
import java.util.Set;

// 在地图上显示的AMarker和CheckInId映射的HashMap
public class ShownMarkersMap {
    private static HashMap<Marker,Long> markersMapM2L = null;
    private static HashMap<Long,Marker> markersMapL2M = null;
    ShownMarkersMap() {
        if (markersMapM2L == null) {
            markersMapM2L = new HashMap<>();
        }
        if (markersMapL2M == null) {
            markersMapL2M = new HashMap<>();
        }
    }
    /**
     * Writes both directions so either lookup finds the pair.
     */
    public void put(Marker marker, long l) {
        markersMapM2L.put(marker, l);
        markersMapL2M.put(l, marker);
    }
    public Marker get(long l) {
        return markersMapL2M.get(l);
    }
    /**
     * Returns -1 when the marker has no id, whereas get(long) returns null for an unknown id.
     */
    public long get(Marker marker) {
        if (markersMapM2L.get(marker) == null) {
            return -1;
        } else {
            return markersMapM2L.get(marker);
        }
    }
    public void remove(Marker marker, long l) {
        if (markersMapM2L != null) {
            markersMapM2L.remove(marker);
        }
        if (markersMapL2M != null) {
            markersMapL2M.remove(l);
        }
    }
    /**
     * Returns the live key set of the marker map, not a copy, so later puts and removes show
     * through it.
     */
    public Set<Marker> getMarkersSet() {
        if (markersMapM2L == null) return null;
        return markersMapM2L.keySet();
    }
    public void clear() {
        if (markersMapM2L != null) {
            markersMapM2L.clear();
        }
        if (markersMapL2M != null) {
            markersMapL2M.clear();
        }
    }

}
