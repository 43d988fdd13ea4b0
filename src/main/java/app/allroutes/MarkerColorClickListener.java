/*
 * Click handler for one marker color circle, bound at construction to that circle's index.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

final public class MarkerColorClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;
    public final int position;

    public MarkerColorClickListener(LongPressRouteListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final LongPressRouteListActivity a = activity;
        // Clicking the color that is already selected does nothing; only a different position
        // redraws the circles through showMarkerColorCircles.
        if (a.markerColorIndex != position) {
            a.showMarkerColorCircles(position);
        }
    }
}
