/*
 * Narrows the routes shown by MyRouteListAdapter to those whose name or description contains the
 * typed text, ignoring case. The filter keeps its own source list, set at construction or through
 * setRouteList. It hands results to the adapter through setRouteListOnly, so each later search
 * still scans the source list rather than the last result.
 */
package com.privilia.android.allmylocations.routelist;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.allmylocations.bean.MyRouteBean;

import java.util.ArrayList;
import java.util.List;

public class MyRouteFilter extends Filter {
	private final MyRouteListAdapter adapter;
	private List<MyRouteBean> listRoute;
	/**
	 * Caches the size of listRoute and bounds the search loop, so it is refreshed together with
	 * the list in the constructor and in setRouteList.
	 */
	private int iRouteNumber;

	public MyRouteFilter(MyRouteListAdapter adapter, List<MyRouteBean> listRoute) {

		this.adapter = adapter;
		this.listRoute = listRoute;
		iRouteNumber = listRoute.size();
	}

	public void setRouteList(List<MyRouteBean> listRoute) {
		this.listRoute = listRoute;
		iRouteNumber = listRoute == null ? 0 : listRoute.size();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		if (listRoute == null) return null;
		FilterResults results = new FilterResults();
		// An empty or null query returns the source list itself, which restores every route,
		// including those with a lid of 0 or less.
		if (constraint == null || constraint.length() == 0) {
			results.values = listRoute;
			results.count = listRoute.size();
		} else {
			String strFilterString = constraint.toString().toLowerCase();

			List<MyRouteBean> listQueryRoute = new ArrayList<MyRouteBean>();

			for (int i = 0; i < iRouteNumber; i++) {
				MyRouteBean myRoute = listRoute.get(i);
				// Only routes with a positive lid can match: the query "Park" is lowercased to
				// "park", so a route named "City Park" with lid 7 is kept.
				if (myRoute.getLid() > 0 && (myRoute.getRouteName().toLowerCase().contains(strFilterString) ||
						myRoute.getRouteDesc().toLowerCase().contains(strFilterString))) {
					listQueryRoute.add(myRoute);
				}
			}
			results.values = listQueryRoute;
			results.count = listQueryRoute.size();
			Log.d("AllMyLocations", "MyRoute search results:" + results.count);
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// performFiltering returns null when no source list was set, and the adapter then keeps
		// showing whatever it had.
		if (results == null) {
			Log.e("AllMyLocations", "Query result null");
			return;
		} else {
			try {
				adapter.setRouteListOnly((List<MyRouteBean>) results.values);
				adapter.setAdPosition(-1);
				adapter.notifyDataSetChanged();
			} catch (ClassCastException e) {
				Log.e("AllMyLocations", "ClassCastException", e);
			}
		}
	}
}
