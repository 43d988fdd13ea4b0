/*
 * Spinner selection handler for the route start. It stores the chosen position and sets the start
 * name and parameter on the planning activity, with position 0 meaning the current location and
 * each later position a saved marker.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.RoutePlanningActivity;
import com.privilia.android.allmylocations.bean.MarkerBean;

/**
 * Updates the route start point from the spinner selection.
 */
public class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {


    public final RoutePlanningActivity activity;

    public RouteSpinnerListener(RoutePlanningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("AllMyLocations", "spFrom selected: "+position);

        activity.fromIndex = position;
        // Position 0 is not a marker, so later positions are shifted by one: position 3 reads
        // markers.get(2).
        if (0 == position) {
            activity.fromName = activity.fromParam = "CurrentLocation";
        } else {
            MarkerBean marker = activity.markers.get(position - 1);
            activity.fromName = marker.getTitle();
            // The parameter is latitude and longitude joined by ';', each formatted with the
            // activity's coordinateFormat.
            activity.fromParam = activity.coordinateFormat.format(marker.getLatitude()) + ';' +
                activity.coordinateFormat.format(marker.getLongitude());
        }
    }

    /**
     * With nothing selected, the previous start values stay in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
