/*
 * Keeps the marker list in the main activity, the database rows behind it and the markers drawn on
 * the map in step. setMarkerList loads the rows, builds the adapter and starts a fresh
 * ShownMarkersMap, so it must run before any method that reads listMarker, markerListAdapter or
 * that map. Row clicks, checkbox callbacks and the bulk select and unselect methods each flip a
 * bean's selected flag, draw or remove its map marker through showMarkerByBean or
 * unshowMarkerById, and write the flag to the database. The clicked fields hold the last row
 * touched by a click, the overflow icon or addMarker, and the clicked-marker methods act on that
 * row.
 */
package com.privilia.android.allmylocations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

public class MarkerListVM {

    private final MainActivity activity;
    private final MyDatabaseAdapter myDB;
    private final Intent intentMarker;

    private final LinearLayout llMarkerList;
    private final TextView tvHintOfNothing;
    private final ListView lvMarker;
    private List<MarkerBean> listMarker;
    private MarkerBean clickedMarkerBean;
    /**
     * Set together with clickedMarkerBean and clickedMarkerPosition; getClickedMarker,
     * editClickedMarker and deleteSelectedMarkerFromList all use these three values as a unit.
     */
    private long clickedMarkerId;
    /**
     * Stays -1 until a row is clicked, its overflow icon is tapped, or addMarker succeeds.
     */
    private int clickedMarkerPosition = -1;
    private MarkerListAdapter markerListAdapter;
    /**
     * Pairs each drawn map marker with its database id and is looked up both ways, by id and by
     * marker. It is replaced on every setMarkerList call, so earlier pairings are forgotten.
     */
    private ShownMarkersMap shownMarkersMap;

    MarkerListVM(MainActivity activity) {
        this.activity = activity;
        myDB = MyApp.getDB();
        llMarkerList = (LinearLayout) activity.findViewById(R.id.llMarkerList);
        lvMarker = (ListView) activity.findViewById(R.id.lvMarkerList);
        tvHintOfNothing = (TextView) activity.findViewById(R.id.tvHintOfNothing);

        // One Intent is reused for every overflow tap; its extras are overwritten on each use.
        intentMarker = new Intent(activity, MarkerDialogActivity.class);
        setMarkerItemClickListener();
    }

    private void setMarkerItemClickListener() {
        lvMarker.setOnItemClickListener((adapterView, itemView, position, id) -> {
            // Reads the bean from the adapter's own list, so position counts the rows the adapter
            // currently shows.
            List<MarkerBean> list = markerListAdapter.getList();
            if (list == null || list.size() < 1 || position >= list.size())
                return;

            clickedMarkerPosition = position;
            clickedMarkerBean = list.get(position);
            clickedMarkerId = clickedMarkerBean.getMid();

            // Toggles the row. A selected row is cleared, loses its highlight and has its map
            // marker removed. An unselected row is highlighted and drawn.
            if (clickedMarkerBean.getSelected()) {
                clickedMarkerBean.setSelected(false);
                itemView.setBackgroundResource(0);
                unshowMarkerById(clickedMarkerId);
            } else {
                clickedMarkerBean.setSelected(true);
                itemView.setBackgroundResource(R.color.route_marker_row_clicked_background);
                showMarkerByBean(clickedMarkerBean, clickedMarkerId);
            }

            // Saves the new shown state through rememberMarker. The checkbox path uses
            // setMarkerSelected instead.
            rememberThisMarker(clickedMarkerId, clickedMarkerBean.getSelected());
        });
    }

    private final View.OnClickListener markerOverflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row position comes from the icon's tag, so whoever builds the rows must store an
            // Integer there.
            int position = (Integer) ((ImageView) view).getTag();
            if (listMarker == null || listMarker.size() < 1)
                return;
            clickedMarkerPosition = position;
            clickedMarkerBean = listMarker.get(position);
            clickedMarkerId = clickedMarkerBean.getMid();

            intentMarker.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_CLICK_INFOWINDOW");
            intentMarker.putExtra("com.privilia.android.allmylocations.intentExtraName_markerType", "MARKER_TYPE_OVERFLOW");
            intentMarker.putExtra("com.privilia.android.allmylocations.intentExtraName_markerName", clickedMarkerBean.getTitle());
            intentMarker.putExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", clickedMarkerBean.getColor());

            // Opens the marker dialog with request code 103; the activity receives the result.
            activity.startActivityForResult(intentMarker, 103);
        }
    };

    public void setMarkerList(int mode) {
        // The map is replaced before the database check. If the database is closed, old pairings
        // are still dropped, while listMarker and the adapter keep their previous values, or stay
        // null on the first call.
        shownMarkersMap = new ShownMarkersMap();

        if (myDB == null || !myDB.isOpen())
            return;

        // Loads markers stamped from 0 up to now and passes mode through unchanged; refresh uses
        // 1.
        listMarker = myDB.getMarkers(0, System.currentTimeMillis(), mode);
        markerListAdapter = new MarkerListAdapter(activity, listMarker, markerOverflowClickListener, markerCheckedListener);
        lvMarker.setAdapter(markerListAdapter);

        if (listMarker.size() < 1)
            tvHintOfNothing.setVisibility(View.VISIBLE);
        else
            tvHintOfNothing.setVisibility(View.GONE);
    }

    public void queryMarker(String queryString) {
        // Needs setMarkerList to have built the adapter first, or markerListAdapter is null.
        markerListAdapter.getFilter().filter(queryString);
    }

    private final MarkerCheckedListener markerCheckedListener = new MarkerCheckedListener() {
        @Override
        public void onMarkerChecked(long mid, MarkerBean mb, boolean isChecked) {
            myDB.setMarkerSelected(mid, isChecked);

            // Draws or removes only the given marker, which is the same effect as a row click, but
            // the row background is not touched here.
            if (isChecked)
                showMarkerByBean(mb, mid);
            else
                unshowMarkerById(mid);
        }
    };

    public interface MarkerCheckedListener {
        void onMarkerChecked(long mid, MarkerBean mb, boolean isChecked);
    }

    private void showMarkerByBean(MarkerBean mb, long mid) {
        // The activity draws the marker. A null return stores no pairing, so a later
        // unshowMarkerById for that id does nothing.
        Marker returnMarker = activity.showClickedMarker(mb);
        if (returnMarker != null)
            shownMarkersMap.put(returnMarker, mid);
    }

    private void unshowMarkerById(long mid) {
        // An id with no drawn marker is ignored.
        Marker marker = shownMarkersMap.get(mid);
        if (marker != null) {
            marker.remove();
            shownMarkersMap.remove(marker, mid);
        }
    }

    public Marker getClickedMarker() {
        // Gives null when the clicked marker is not currently drawn.
        return shownMarkersMap.get(clickedMarkerId);
    }

    public LatLng getClickedMarkerLatLng() {
        // Built from the bean's stored coordinates, not from a map marker, so it works even when
        // nothing is drawn.
        return new LatLng(clickedMarkerBean.getLatitude(), clickedMarkerBean.getLongitude());
    }

    public void deleteSelectedMarkerFromList() {
        // Deletes the database row, drops the list entry at the recorded position, hides the list
        // panel when it becomes empty, then removes the map marker.
        if (clickedMarkerPosition < listMarker.size()) {
            myDB.deleteMarker(clickedMarkerId);
            listMarker.remove(clickedMarkerPosition);
            markerListAdapter.notifyDataSetChanged();
            if (listMarker.size() < 1) {
                tvHintOfNothing.setVisibility(View.VISIBLE);
                llMarkerList.setVisibility(View.GONE);
            }
            unshowMarkerById(clickedMarkerId);
        } else
            activity.showMessageWithSnackBar("Error of marker list, exit the app and restart. ");
    }

    public void deleteMarkerFromMap(Marker marker) {
        // The code treats -1 as a marker with no known id and stops there.
        long mid = shownMarkersMap.get(marker);
        if (mid == -1)
            return;

        MarkerBean markerBeanToBeRemoved = null;
        // The bean is found by a linear scan over ids. If the list has no such bean, only the
        // pairing and the database row are removed.
        for (MarkerBean mb : listMarker) {
            if (mb.getMid() == mid) {
                markerBeanToBeRemoved = mb;
                break;
            }
        }
        if (markerBeanToBeRemoved != null) {
            listMarker.remove(markerBeanToBeRemoved);
            markerListAdapter.notifyDataSetChanged();
        }
        if (listMarker.size() < 1) {
            tvHintOfNothing.setVisibility(View.VISIBLE);
            llMarkerList.setVisibility(View.GONE);
        }

        shownMarkersMap.remove(marker, mid);
        Log.d("AllMyLocations", "===marker deleted:" + myDB.deleteMarker(mid));
    }

    public void editMarker(Marker marker, String selectedTitle, int colorId) {
        // Same id lookup as deleteMarkerFromMap. The first bean with a matching id is updated in
        // memory before the database edit is logged.
        long mid = shownMarkersMap.get(marker);
        if (mid == -1)
            return;

        for (MarkerBean mb : listMarker) {
            if (mb.getMid() == mid) {
                mb.setColor(colorId);
                mb.setTitle(selectedTitle);
                markerListAdapter.notifyDataSetChanged();
                break;
            }
        }

        Log.d("AllMyLocations", "The marker is renamed:" + selectedTitle + ", result:" + myDB.editMarker(mid, selectedTitle, colorId));
    }

    public void editClickedMarker(String selectedTitle, int colorId) {
        // Edits the clicked bean in place, so the list shows the change without reloading from the
        // database.
        clickedMarkerBean.setColor(colorId);
        clickedMarkerBean.setTitle(selectedTitle);
        markerListAdapter.notifyDataSetChanged();

        Log.d("AllMyLocations", "The marker is renamed:" + selectedTitle + ", result:" + myDB.editMarker(clickedMarkerId, selectedTitle, colorId));
    }

    public boolean isClickedMarkerSelected() {
        return clickedMarkerBean.getSelected();
    }

    public void performClickOnMarker() {
        // Replays a click on the recorded row through the item click listener, which toggles its
        // selection and map marker. The view is built fresh because the listener only changes that
        // view's background.
        lvMarker.performItemClick(markerListAdapter.getView(clickedMarkerPosition, null, null), clickedMarkerPosition, clickedMarkerId);
        markerListAdapter.notifyDataSetChanged();
    }

    public void addMarker(Marker newMarker, String title, int colorId, long rid) {
        LatLng ll = newMarker.getPosition();
        // The new row is saved already selected; a -1 id means the save failed and nothing else
        // changes.
        long mid = myDB.saveMarker(rid, ll.latitude, ll.longitude, title, colorId, true);

        if (mid == -1)
            Log.e("AllMyLocations", "ERROR in saving marker.");
        else {
            clickedMarkerId = mid;
            clickedMarkerBean = new MarkerBean(mid, ll.latitude, ll.longitude, title, "", colorId, rid, true);
            // The new bean goes to the top of the list and becomes the clicked row. The marker is
            // already on the map, so only its pairing is stored.
            clickedMarkerPosition = 0;
            listMarker.add(0, clickedMarkerBean);
            markerListAdapter.notifyDataSetChanged();

            tvHintOfNothing.setVisibility(View.GONE);

            shownMarkersMap.put(newMarker, mid);

            Log.d("AllMyLocations", "one marker saved:" + title);
        }
    }

    public void removeAllMarkersFromMap() {
        // Removes every drawn marker and clears selected flags in memory only; the database flags
        // are left as they were.
        for (Marker marker : shownMarkersMap.getMarkersSet()) {
            if (marker != null)
                marker.remove();
        }
        for (int i = 0; i < listMarker.size(); i++) {
            if (listMarker.get(i).getSelected())
                listMarker.get(i).setSelected(false);
        }
        markerListAdapter.notifyDataSetChanged();

        shownMarkersMap.clear();
    }

    public void removeAllFromMap() {
        removeAllMarkersFromMap();
    }

    public void refresh() {
        // Clears the map before reloading, since setMarkerList discards the old pairings without
        // removing their markers.
        removeAllFromMap();
        setMarkerList(1);
    }

    public void rememberThisMarker(final long clickedMarkerId, final boolean isShown) {
        myDB.rememberMarker(clickedMarkerId, isShown);
    }

    public void showSelectedMarkers() {
        if (listMarker == null || listMarker.size() < 1)
            return;

        int markerCount = 0;
        for (int i = 0; i < listMarker.size(); i++) {
            MarkerBean mb = listMarker.get(i);
            if (mb.getSelected()) {
                markerCount++;
                // Draws each bean still flagged as selected, for example after a reload, when the
                // new map of drawn markers starts empty.
                View markerItemView = markerListAdapter.getView(i, null, null);
                markerItemView.setBackgroundResource(R.color.route_marker_row_clicked_background);
                showMarkerByBean(mb, mb.getMid());
            }
        }
        if (markerCount > 0)
            markerListAdapter.notifyDataSetChanged();
    }

    public int getNumberOfAllSelectedMarkers() {
        int number = 0;
        for (MarkerBean mb : listMarker) {
            if (mb.getSelected())
                number++;
        }
        return number;
    }

    public void putAllSelectedMarkersInBounds() {
        // Rebuilds the marker bounds from the selected beans only, ready for MyBounds.zoom.
        MyBounds.clearMarkers();
        for (MarkerBean mb : listMarker) {
            if (mb.getSelected())
                MyBounds.addMarkerPoint(new LatLng(mb.getLatitude(), mb.getLongitude()));
        }
    }

    public void selectAllMarkers() {
        if (listMarker == null)
            return;

        // A spinner that cannot be cancelled is shown around the loop and dismissed after the
        // adapter refresh.
        ProgressDialog pdPlease = new ProgressDialog(activity);
        pdPlease.setCancelable(false);
        pdPlease.setCanceledOnTouchOutside(false);
        pdPlease.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdPlease.setTitle("Progress");
        pdPlease.setMessage("Progress---");
        pdPlease.show();
        for (MarkerBean mb : listMarker) {
            // Beans that are already selected are skipped, so their markers are not drawn a second
            // time.
            if (!mb.getSelected()) {
                mb.setSelected(true);
                showMarkerByBean(mb, mb.getMid());
                myDB.setMarkerSelected(mb.getMid(), true);
            }
        }
        markerListAdapter.notifyDataSetChanged();
        pdPlease.dismiss();
    }

    public void unselectAllMarkers() {
        if (listMarker != null) {
            for (MarkerBean mb : listMarker) {
                if (mb.getSelected()) {
                    mb.setSelected(false);
                    unshowMarkerById(mb.getMid());
                    myDB.setMarkerSelected(mb.getMid(), false);
                }
            }
            markerListAdapter.notifyDataSetChanged();
        }
    }

    private MarkerBean getMarkerBeanByMarker(Marker marker) {
        // Returns null when no bean in the list has the id found for this marker.
        long mid = shownMarkersMap.get(marker);
        for (MarkerBean mb : listMarker) {
            if (mb.getMid() == mid) {
                return mb;
            }
        }
        return null;
    }

    private void setMarkersSelected2(boolean isChecked, long from, long tillNow) {
        long startTime = System.currentTimeMillis();
        // Fetches the rows in the time range and matches each one by id against the list. Only
        // rows whose flag differs are flipped, drawn or removed.
        ArrayList<MarkerBean> newMarkers = myDB.getMarkers(from, tillNow);
        int startPosition = 0;
        for (int i = 0; i < newMarkers.size(); i++) {
            MarkerBean markerBeanFromDb = newMarkers.get(i);
            long mid = markerBeanFromDb.getMid();
            // both lists share the same order, so the search resumes at the last match
            for (int j = startPosition; j < listMarker.size(); j++) {
                MarkerBean mb = listMarker.get(j);
                if (mid == mb.getMid()) {
                    if (isChecked != mb.getSelected()) {
                        mb.setSelected(isChecked);
                        View markerItemView = markerListAdapter.getView(j, null, null);
                        markerItemView.setBackgroundResource(isChecked ? R.color.route_marker_row_clicked_background : 0);
                        if (isChecked)
                            showMarkerByBean(mb, mid);
                        else
                            unshowMarkerById(mid);

                    }
                    // If a database row has no match, the inner loop runs to the end and
                    // startPosition stays where it was.
                    startPosition = j;
                    break;
                }
            }
        }

        markerListAdapter.notifyDataSetChanged();

        Log.d("AllMyLocations", "setMarkersSelected:" + isChecked + ", time:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    public void exportSelectedMarkers() {
    }
}
