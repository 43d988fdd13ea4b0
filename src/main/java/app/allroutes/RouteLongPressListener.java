/*
 * Opens the long-press options for a shared route in the group list, using the same row-to-index
 * shift as the item-click listener. It loads the route's points from the database and attaches
 * them to the route. It then fills the long-press intent and starts it for a result with request
 * code 132.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.MyApp;

public final class RouteLongPressListener implements AdapterView.OnItemLongClickListener
{
	public final GroupRouteListFragment fragment;
	
	public RouteLongPressListener(GroupRouteListFragment frag)
	{
		fragment = frag;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int pos, long id)
	{
		if(pos != fragment.lastClickedPosition)
		{
			if(fragment.lastClickedPosition >= 0 && pos >= fragment.lastClickedPosition)
			{
				pos--;
			}
			
			fragment.selectedPosition = pos;
			fragment.selectedRoute = fragment.adapter.routes.get(pos);
			
			MyApp.sharedRoute = fragment.selectedRoute;
			
			//Load points data for sharing.
			String points = fragment.database.loadSharedRoutePoints(fragment.selectedRoute.getSrid());
			fragment.selectedRoute.setPoints(points);
			
			fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
			// Follow is offered only when stored points exist; an empty points string offers only
			// share and delete.
			fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", points.length() > 0? "shareAndFollowAndDelete" : "shareAndDelete");
			fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.routeName", fragment.selectedRoute.getRouteName());
			fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.shareTime", fragment.selectedRoute.getShareTime());
			// Marks the route as not the user's own.
			fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.isMyOwnRoute", false);
			
			fragment.startActivityForResult(fragment.longPressIntent, 132);
		}
		// Always returns true, so the long press is consumed even on the ignored row.
		return true;
	}
}
