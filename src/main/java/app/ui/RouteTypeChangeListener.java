/*
 * Switches which fields of a CreateRouteDialog are visible when its route-type radio group
 * changes. Choosing start shows the location-frequency row. Choosing end or the one-key option
 * shows the route-name hint and field instead. Any other id leaves the views as they are.
 */
package app.ui;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privilia.android.allmylocations.R;

public final class RouteTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final CreateRouteDialog host;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Hidden views use GONE rather than INVISIBLE, so they take no layout space.
        if (checkedId == R.id.rbStart) {
            host.rootView.findViewById(R.id.llLocationFrequency).setVisibility(
                    View.VISIBLE);
            host.rootView.findViewById(R.id.tvRouteNameHint).setVisibility(
                    View.GONE);
            host.rootView.findViewById(R.id.etRouteName).setVisibility(
                    View.GONE);
        } else if (checkedId == R.id.rbEnd) {
            host.rootView.findViewById(R.id.llLocationFrequency).setVisibility(
                    View.GONE);
            host.rootView.findViewById(R.id.tvRouteNameHint).setVisibility(
                    View.VISIBLE);
            host.rootView.findViewById(R.id.etRouteName).setVisibility(
                    View.VISIBLE);
        } else if (checkedId == R.id.rbOneKey) {
            host.rootView.findViewById(R.id.llLocationFrequency).setVisibility(
                    View.GONE);
            host.rootView.findViewById(R.id.tvRouteNameHint).setVisibility(
                    View.VISIBLE);
            host.rootView.findViewById(R.id.etRouteName).setVisibility(
                    View.VISIBLE);
            // Only the one-key choice fills the name field, using default_route_name formatted
            // with host.routeName. Choosing end keeps whatever text the field already holds.
            TextView tvRouteName = (TextView)host.rootView.findViewById(R.id.etRouteName);
            tvRouteName.setText(host.getString(R.string.default_route_name,
                    host.routeName));
        }
    }

    public RouteTypeChangeListener(final CreateRouteDialog host) {
        this.host = host;
    }
}
