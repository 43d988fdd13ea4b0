/*
 * Toggles the route details on the speed/altitude chart screen with each click, using the
 * activity's chartReady flag as the shown/hidden state. The description row appears only when
 * there is non-blank text.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.SpeedAltitudeChartActivity;

final public class DetailsToggleClickListener implements View.OnClickListener {
    public final SpeedAltitudeChartActivity activity;
    public final String routeDescription;

    public DetailsToggleClickListener(SpeedAltitudeChartActivity activity, String routeDescription) {
        this.activity = activity;
        this.routeDescription = routeDescription;
    }

    @Override
    public void onClick(View v) {
        final SpeedAltitudeChartActivity a = activity;
        final String description = routeDescription;

        int visibility;
        // When the flag is true, it is cleared and the description, altitude and details views are
        // all hidden with GONE.
        if (a.chartReady){
            a.chartReady = false;
            visibility = View.GONE;
            a.findViewById(R.id.tvRouteDesc).setVisibility(visibility);
        } else {
            a.chartReady = true;
            if (description == null || "".equals(description.trim())) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            // The description's visibility is applied before visibility is reset to VISIBLE, so
            // the altitude and details rows appear even when the description stays hidden.
            a.findViewById(R.id.tvRouteDesc).setVisibility(visibility);
            visibility = View.VISIBLE;
        }
        a.findViewById(R.id.tvRouteAltitude).setVisibility(visibility);
        a.findViewById(R.id.tlDetails).setVisibility(visibility);
    }
}
