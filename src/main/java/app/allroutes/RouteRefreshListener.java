/*
 * Handles pull-to-refresh on the group route list by showing the spinner and reloading the last
 * share time for the selected group. It then posts message 73 to the fragment's handler after 4
 * seconds.
 */
package app.allroutes;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RouteRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	public final GroupRouteListFragment fragment;

	public RouteRefreshListener(GroupRouteListFragment frag)
	{
		fragment = frag;
	}
	
	@Override
	public final void onRefresh()
	{
    	//Start refreshing.
    	fragment.refreshLayout.setRefreshing(true);	
    	
		fragment.loadLastShareTime(fragment.selectedGroupId);
    	
		fragment.handler.sendEmptyMessageDelayed(73, 4000L);
	}
}
