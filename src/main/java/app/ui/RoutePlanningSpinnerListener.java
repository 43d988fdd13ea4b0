/*
 * Spinner listener for the route destination. Position 0 means the current location, and every
 * other position maps to the marker one place earlier in the activity's marker list. It stores the
 * index, a display name and a "lat;lng" parameter on the activity.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.RoutePlanningActivity;
import com.privilia.android.allmylocations.bean.MarkerBean;

public class RoutePlanningSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final RoutePlanningActivity activity;

    public RoutePlanningSpinnerListener(RoutePlanningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long selectedId) {
        Log.d("AllMyLocations", "spTo selected: " + selectedIndex);
        activity.toIndex = selectedIndex;
        if (selectedIndex == 0) {
            activity.toName = "CurrentLocation";
            activity.toParam = "CurrentLocation";
        } else {
            // The offset is one because row 0 is the current-location entry, so position 3 reads
            // markers.get(2).
            MarkerBean marker = activity.markers.get(selectedIndex - 1);
            activity.toName = marker.getTitle();
            // Latitude comes first, each value goes through the activity's coordinateFormat, and a
            // semicolon joins them.
            activity.toParam = activity.coordinateFormat.format(marker.getLatitude()) + ";" +
                    activity.coordinateFormat.format(marker.getLongitude());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
