/*
 * Filters MarkerListAdapter rows by a case-insensitive substring match on each marker's title or
 * snippet. performFiltering always searches the full list kept here, not the last result, so
 * narrowing and widening a query both work. publishResults gives the result list to the adapter
 * through setList and refreshes it. An empty or null query hands back the full list object itself.
 */
package com.privilia.android.allmylocations;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

public class MarkerFilter extends Filter {
	private static final String TAG = "AllMyLocations";
	private final MarkerListAdapter adapter;

	private List<MarkerBean> listMarker;
	private int iMarkerNumber;

	public MarkerFilter(MarkerListAdapter adapter, List<MarkerBean> listMarker) {
		super();
		this.adapter = adapter;
		this.listMarker = listMarker;
		iMarkerNumber = listMarker.size();
	}

	/**
	 * Replaces the list searched by later queries. It does not refilter on its own.
	 */
	public void setRouteList(List<MarkerBean> listMarker) {
		this.listMarker = listMarker;
	}

	@Override
	protected FilterResults performFiltering(CharSequence queryString) {
		// With no list, the result is null. publishResults then only logs, and the adapter keeps
		// its current rows.
		if(listMarker == null) {
			return null;
		}
		FilterResults fr = new FilterResults();
		if (queryString == null || queryString.length() == 0) {
			fr.values = listMarker;
			fr.count = listMarker.size();
		} else {
			List<MarkerBean> listMyResult = new ArrayList<>();
			String query = queryString.toString().toLowerCase();
			MarkerBean markerBean;
			for(int i=0; i< listMarker.size(); i++) {
				markerBean = listMarker.get(i);
				// A null title or snippet never matches. For example, the query "Park" matches the
				// title "Central park" or the snippet "parking".
				if((markerBean.getTitle() != null && markerBean.getTitle().toLowerCase().contains(query))
						|| (markerBean.getSnippet() != null && markerBean.getSnippet().toLowerCase().contains(query))) {
					listMyResult.add(markerBean);
				}
			}
			fr.values = listMyResult;
			fr.count = listMyResult.size();
			Log.d(TAG, "MyRoute search results:" + fr.count);
		}
		return fr;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if(results == null) {
			Log.e(TAG, "Query result null");
			return;
		}
		try {
			//noinspection unchecked
			adapter.setList((List<MarkerBean>) results.values);
			adapter.notifyDataSetChanged();
		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCastException", e);
		}
	}

}
