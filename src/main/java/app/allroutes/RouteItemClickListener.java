/*
 * Handles a tap on a route row: records the position and route on the fragment and in MyApp's
 * static fields, then either shows an expiry hint or starts the photo intent with request code
 * 139.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.bean.SharedRouteBean;

import app.ui.AppUtils;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
	public final AllRoutesFragment activity;

	public RouteItemClickListener(AllRoutesFragment fragment) {
		this.activity = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		SharedRouteBean route = activity.adapter.routes.get(position);
		activity.selectedRoute = route;
		MyApp.sharedRoute = route;
		// Sharing is flagged when the tapped route's srid appears in the fragment's routeIds.
		MyApp.isSharing = activity.routeIds.contains(route.getSrid());
		// The hint replaces the photo screen only when the deadline check and the fixed cutoff
		// time have both passed.
		if (AppUtils.isDeadlinePassed(activity.activity)) {
			long now = System.currentTimeMillis();
			if (now > AppUtils.dateToMillis(2022, 6, 1)) {
				activity.activity.showExpiredHint();
				return;
			}
		}

		activity.startActivityForResult(activity.photoIntent, 139);
	}
}
