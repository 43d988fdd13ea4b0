/*
 * On confirmation, deletes the route's stored locations that fall inside a latitude/longitude box
 * and within the route's time span. It then recomputes distance and speeds, saves them to the
 * route's row and redraws. The box bounds are fixed at construction, while the activity supplies
 * the database, the location list and the route being edited.
 */
package app.allroutes;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.location.Location;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import app.ui.RouteDatabase;

import java.util.ArrayList;

public final class RemoveLocationsListener implements DialogInterface.OnClickListener {

    public final double maxLat;

    public final MyRouteDetailActivity activity;

    public final double maxLng;

    public final double minLat;

    public final double minLng;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RouteDatabase db = activity.database;
        // The time window runs from the first to the last loaded location, so the activity's
        // location list must not be empty when this runs.
        long startTime = activity.locations.get(0).getTime();
        ArrayList<Location> locations = activity.locations;
        int removed = db.deleteLocationsInArea(startTime, locations.get(locations.size() - 1).getTime(), minLat, minLng, maxLat, maxLng);
        if (removed > 0) {
            activity.showSnackbar(activity.getString(R.string.message_locations_removed, Integer.valueOf(removed)));
            // recompute the route statistics after the removal and store them
            float[] stats = activity.database.getRouteDistanceAndSpeed(activity.myRoute.getStartTime(), activity.myRoute.getEndTime(),
                    activity.maxAccuracy, activity.isImportedRoute ? activity.myRoute.getLid() : -1L);
            // stats[0] is the distance and stats[1] the maximum speed; imported routes are queried
            // with their id, and all others pass -1.
            float distance = activity.totalDistance = stats[0];
            activity.maxSpeed = stats[1];
            // Distance times 3600, divided by the route's time span in its stored units; for
            // example, 5000 over a span of 1,800,000 gives 10.
            activity.averageSpeed = distance * 3600.0F / (activity.myRoute.getEndTime() - activity.myRoute.getStartTime());
            activity.myRoute.setDistance(activity.totalDistance);
            activity.myRoute.setMaxSpeed(activity.maxSpeed);
            activity.myRoute.setAverageSpeed(activity.averageSpeed);
            long routeId = activity.routeId;
            ContentValues values = new ContentValues();
            values.put("distance", Float.valueOf(activity.totalDistance));
            values.put("maxSpeed", Float.valueOf(activity.maxSpeed));
            values.put("averageSpeed", Float.valueOf(activity.averageSpeed));
            // Writes the three recomputed values to the route's row, selected by its id, before
            // the info panel and the map are refreshed.
            RouteDatabase.db.update("tRoute", values, "_id=" + routeId, null);
            activity.refreshRouteInfo();
            activity.reloadRoute(false);
        } else {
            activity.showSnackbarRes(R.string.message_no_locations_removed);
        }
    }

    public RemoveLocationsListener(MyRouteDetailActivity myRouteDetailActivity, double d2, double d3, double d4, double d5) {
        super();
        this.activity = myRouteDetailActivity;
        this.minLat = d2;
        this.minLng = d3;
        this.maxLat = d4;
        this.maxLng = d5;
    }
}
