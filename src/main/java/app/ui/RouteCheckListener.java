/*
 * Keeps the route planning confirm button enabled exactly while the checkbox it listens to is
 * checked, so confirming needs that box ticked.
 */
package app.ui;

import android.widget.CompoundButton;

import com.privilia.android.allmylocations.RoutePlanningActivity;

public final class RouteCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RoutePlanningActivity activity;

    public RouteCheckListener(RoutePlanningActivity routePlanningActivity) {
        this.activity = routePlanningActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.confirmButton.setEnabled(isChecked);
    }

}
