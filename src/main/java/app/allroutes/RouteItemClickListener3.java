/*
 * Opens the photo screen for a tapped shared route in the group list, unless the expiry check
 * shows a hint instead. Taps on lastClickedPosition itself are ignored.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.MyApp;

import app.ui.AppUtils;

public final class RouteItemClickListener3 implements AdapterView.OnItemClickListener
{
	public final GroupRouteListFragment fragment;
	
	public RouteItemClickListener3(GroupRouteListFragment frag)
	{
		fragment = frag;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long l)
	{
		if(pos != fragment.lastClickedPosition)
		{
			// Rows at or after lastClickedPosition map to one index lower in adapter.routes. For
			// example, with lastClickedPosition 2, a tap at row 5 selects routes[4].
			if(fragment.lastClickedPosition >= 0 && pos >= fragment.lastClickedPosition)
			{
				pos--;
			}
			
			fragment.selectedPosition = pos;
			fragment.selectedRoute = fragment.adapter.routes.get(pos);
			
			MyApp.sharedRoute = fragment.selectedRoute;
			// The route counts as shared when its srid is among the ids in reviewCounts.
			MyApp.isSharing = fragment.reviewCounts.contains(fragment.selectedRoute.getSrid());

			// The hint is shown only when AppUtils.isDeadlinePassed is true and the clock is past
			// a fixed cutoff.
			if (AppUtils.isDeadlinePassed(fragment.activity) && System.currentTimeMillis() > AppUtils.dateToMillis(2022, 6, 1))
			{
				fragment.activity.showExpiredHint();
			}
			else
			{
				fragment.startActivityForResult(fragment.routePhotoIntent, 140);
			}
		}
	}
}
