/*
 * Confirmation handler that deletes recorded locations inside a rectangle. The time span comes
 * from the first and last entries of the given list, and the bounds come from the stored corner
 * coordinates. If anything was deleted, it shows the count, redraws the active recording's route
 * from the database and refreshes the summary; otherwise it reports that nothing was removed.
 */
package app.ui;

import android.content.DialogInterface;
import android.location.Location;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;

public final class RemoveLocationsListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    /**
     * Raw list of Location objects; it must hold at least one element, or get(0) throws before
     * anything is deleted.
     */
    public final ArrayList locations;
    public final double startLatitude;
    public final double startLongitude;
    public final double endLatitude;
    public final double endLongitude;

    public RemoveLocationsListener(MainActivity activity, ArrayList locations, double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        this.activity = activity;
        this.locations = locations;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //--- remove locations
        int total = activity.dbHelper.deleteLocationsInArea(((Location) locations.get(0)).getTime(), ((Location) locations.get(locations.size() - 1)).getTime(),
                startLatitude, startLongitude, endLatitude, endLongitude);
        if (total > 0) {
            activity.showMessage(activity.getString(R.string.message_locations_removed, total));
            // The route is redrawn only when a recorder exists and already has points.
            if (activity.routeRecorder != null && activity.routeRecorder.getPointCount() > 0) {
                activity.routeRecorder.routeDrawer.reset();
                long startTime = activity.routeRecorder.startTime;
                // Reloading needs a start time above 10000; for a start of 0 the route stays
                // cleared after reset.
                if (startTime > 10000L) {
                    // The reload reads from MyApp.db rather than the activity's dbHelper, using
                    // the same accuracy limit the app applies elsewhere.
                    activity.routeRecorder.routeDrawer.setLocations(MyApp.db.loadLocations(startTime, 0, AppUtils.getMaxAccuracy(activity)));
                    activity.routeRecorder.routeDrawer.drawRoute(false);
                }
            }
            //--- update locations summary
            activity.refreshLocationSummary();
        } else {
            activity.showMessage(activity.getString(R.string.message_no_locations_removed));
        }
    }
}
