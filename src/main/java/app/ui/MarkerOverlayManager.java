/*
 * Runs the marker list: loads stored markers into a MarkerListAdapter, saves new map markers to
 * the database and keeps an id map that links map markers to row ids. loadMarkers must run first,
 * because it sets the idMap, markers and adapter that the other methods use. The selected fields
 * hold the last row opened from the overflow icon or the last marker saved. The shared
 * dialogIntent is filled and launched to edit that marker.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.List;

public class MarkerOverlayManager {
    public final Intent dialogIntent;
    public List<MarkerBean> markers;
    public final MarkerListCallback markerListener = new MarkerListCallbackImpl();
    public MarkerIdMap idMap;
    public MarkerListAdapter adapter;
    public final RouteDatabase database;
    public final MainActivity activity;
    /**
     * Stays -1 until a row is chosen through the overflow icon or a marker is saved.
     */
    public int selectedIndex = -1;
    public long selectedId;

    public MarkerBean selectedMarker;

    public final TextView hintView; // "nothing to list"
    public final LinearLayout listLayout;
    public final ListView listView;
    public final View.OnClickListener overflowClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The adapter stores the row position in this tag, a position in its (filtered) list.
            int index = (int)((ImageView)v).getTag();
            // An empty backing list leaves nothing to select, so the tap is ignored.
            if(markers == null || markers.size() < 1){
                return;
            }
            selectedIndex = index;
            selectedMarker = adapter.markers.get(index);
            selectedId = selectedMarker.getMid();
            dialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_action", "ACTION_CLICK_INFOWINDOW");
            dialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerType", "MARKER_TYPE_OVERFLOW");
            dialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerName", selectedMarker.getTitle());
            dialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerColorId", selectedMarker.getColor());

            // The result comes back to the activity under request code 103.
            activity.startActivityForResult(dialogIntent, 103);
        }
    };

    public MarkerOverlayManager(MainActivity mainActivity){
        this.activity = mainActivity;
        // Taken from the application at construction; if it is null or closed, loadMarkers leaves
        // the list unloaded.
        database = MyApp.db;
        listLayout = (LinearLayout) activity.findViewById(R.id.llMarkerList);
        listView = (ListView) activity.findViewById(R.id.lvMarkerList);
        hintView = (TextView)activity.findViewById(R.id.tvHintOfNothing);

        dialogIntent = new Intent(activity, MarkerDialogActivity.class);
    }

    public interface MarkerListCallback {
    }

    public class MarkerListCallbackImpl implements MarkerListCallback {
        public final MarkerOverlayManager owner = MarkerOverlayManager.this;
    }

    public void saveMarker(Marker marker, String makeTimeWithChineseFormat, int colorId, long makeTime) {
        LatLng lastPos = marker.getPosition();

        ContentValues values = new ContentValues();
        values.put("lat", lastPos.latitude);
        values.put("lng", lastPos.longitude);
        values.put("color", colorId);
        values.put("make_time", makeTime);
        values.put("marker_desc", makeTimeWithChineseFormat);
        values.put("selected", 1);
        // Inserts through the static RouteDatabase.db handle, not the database field; insert
        // returns -1 on failure and the new row id otherwise.
        long id = RouteDatabase.db.insert("tMarker", "_id", values);

        if (id == -1) {
            Log.e("AllMyLocations", "ERROR in saving marker.");
        } else {
            selectedId = id;
            selectedMarker = new MarkerBean(id, lastPos.latitude, lastPos.longitude, makeTimeWithChineseFormat, "", colorId, makeTime, true);
            // The new marker goes to index 0 of the list given to the adapter, so it shows as the
            // first row and becomes the selection.
            selectedIndex = 0;
            markers.add(0, selectedMarker);
            adapter.notifyDataSetChanged();
            hintView.setVisibility(View.GONE);

            // Linking both directions lets removeMarker find the map marker by id later.
            idMap.markerIds.put(marker, id);
            idMap.idMarkers.put(id, marker);

            Log.d("AllMyLocations", "one marker saved:" + makeTimeWithChineseFormat);
        }
    }
    
    public final void mapMarker(MarkerBean marker, long id) {
        // If the activity finds no map marker for the bean, no link is stored.
        Marker marker2 = activity.findMapMarker(marker);
        if (marker2 != null) {
            idMap.markerIds.put(marker2, id);
            idMap.idMarkers.put(id, marker2);
        }
    }

    public final void removeMarker(long mid) {
        Marker toRemove = idMap.getMarker(mid);
        // Unknown ids do nothing; a known one is removed from the map and from both lookup tables.
        if (toRemove != null) {
            toRemove.remove();
            if (idMap.markerIds != null) {
                idMap.markerIds.remove(toRemove);
            }
            if (idMap.idMarkers != null) {
                idMap.idMarkers.remove(mid);
            }
        }
    }

    public int countSelected() {
        int c = 0;
        List<MarkerBean> list1 = markers;
        int selectedCount = c;
        // Counts beans flagged selected, e.g. three checked out of five gives 3.
        for (MarkerBean marker : list1) {
            if (marker.getSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    public void loadMarkers(int sortType) {
        // A new MarkerIdMap keeps the existing static tables, so links from earlier loads remain.
        idMap = new MarkerIdMap();
        if(database == null || !database.isDatabaseOpen()){
            return;
        }
        // Loads the markers made between time 0 and now, in the given sort order.
        markers = database.loadSortedMarkers(0, System.currentTimeMillis(), sortType);

        adapter = new MarkerListAdapter(activity, markers, overflowClickListener, markerListener);
        listView.setAdapter(adapter);

        // The hint shows only when no marker was loaded.
        hintView.setVisibility(markers.size() < 1 ? View.VISIBLE : View.GONE);
    }

}
