/*
 * Two-way lookup between map markers and their stored ids, kept in static maps that every instance
 * shares.
 */
package app.ui;

import com.amap.api.maps.model.Marker;

import java.util.HashMap;

public class MarkerIdMap {
    public static HashMap<Marker, Long> markerIds = null;
    public static HashMap<Long, Marker> idMarkers = null;

    /**
     * Only the first construction creates the maps; later instances reuse the same contents.
     */
    public MarkerIdMap(){
        if(markerIds == null) {
            markerIds = new HashMap<>();
        }
        if(idMarkers == null){
            idMarkers = new HashMap<>();
        }
    }

    public long getId(Marker target){
        if(markerIds.get(target) == null) {
            // -1 means the marker has no recorded id.
            return -1;
        }
        return markerIds.get(target);
    }

    public Marker getMarker(long id){
        return idMarkers.get(id);
    }
}
