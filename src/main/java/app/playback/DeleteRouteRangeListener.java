/*
 * Confirmation-dialog handler that deletes stored location rows within the replayed time span that
 * fall inside a map rectangle. It then reports the result and restarts the replay when anything
 * was removed. The time span comes from the first and last entries of the activity's locations
 * list, and the rectangle from the two corners passed in.
 */
package app.playback;

import android.content.DialogInterface;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

import app.ui.RouteDatabase;

import java.util.ArrayList;

/**
 * Deletes the replayed locations inside the given bounds after confirmation.
 */
public final class DeleteRouteRangeListener implements DialogInterface.OnClickListener {
    public final AnimationVideoActivity activity;
    public final LatLng northWest;
    public final LatLng southEast;

    public DeleteRouteRangeListener(AnimationVideoActivity activity, LatLng nw, LatLng se) {
        this.activity = activity;
        northWest = nw;
        southEast = se;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        long startTime = activity.locations.get(0).getTime();
        ArrayList<Location> locations = activity.locations;
        long endTime = locations.get(locations.size() - 1).getTime();
        int count;
        // A zero or backward span (end not after start) skips the delete and sets count to -1,
        // which falls into the "nothing removed" message.
        if (endTime > startTime) {
            // Matches rows strictly inside the box: with nw (40.0, 116.0) and se (39.9, 116.5),
            // only lat in (39.9, 40.0) and lng in (116.0, 116.5) qualify, while the time bounds
            // are inclusive.
            String where = new StringBuilder().append(" location_time >= ").append(startTime)
                    .append(" and location_time <= ").append(endTime)
                    .append(" and lat < ").append(northWest.latitude).append(" and lat > ").append(southEast.latitude)
                    .append(" and lng > ").append(northWest.longitude).append(" and lng < ").append(southEast.longitude)
                    .toString();
            count = RouteDatabase.db.delete("tLocation", where, null);
        } else {
            count = -1;
        }
        if (count > 0) {
            // Reload map and locations
            activity.showSnackbar(activity.getString(R.string.message_locations_removed, count));
            activity.startReplay();
        } else {
            activity.showSnackbar(activity.getString(R.string.message_no_locations_removed));
        }
    }
}
