/*
 * Drives the list of recorded days. setData installs a fresh adapter over the given list. Tapping
 * a row highlights it, dims the previously tapped row, and asks MainActivity to replay that day's
 * route and photos before switching to the map tab. The close icon empties the list and closes the
 * tab.
 */
package com.privilia.android.allmylocations;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class LocationDateListVM {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long ONE_DAY = 86400000L;
	private ListView lvLocationDate;
	private ArrayList<LocationDate> listLocationDate;
	private int iClickedPosition;
	private int iJustClickedColor;
	private int iPreviouslyClickedColor;
	private MainActivity activity;

	LocationDateListVM(MainActivity activity) {
		this.activity = activity;
		lvLocationDate = activity.findViewById(R.id.lvLocationDate);

		// -1 means no row has been tapped yet, so no previous highlight needs dimming.
		iClickedPosition = -1;
		iJustClickedColor = Color.parseColor("#80A0A0A0");
		iPreviouslyClickedColor = Color.parseColor("#80D0D0D0");
		lvLocationDate.setOnItemClickListener((parent, view, position, id) -> {
			view.setBackgroundColor(iJustClickedColor);
			if(iClickedPosition >= 0) {
				// child views are indexed from the first visible row; the old row may be scrolled away
				View previousView = parent.getChildAt(iClickedPosition - parent.getFirstVisiblePosition());
				if(previousView != null) {
					previousView.setBackgroundColor(iPreviouslyClickedColor);
				}
			}
			iClickedPosition = position;
			// setData must have run before any tap, since the lookup reads the list it stored.
			LocationDate locationDate = listLocationDate.get(iClickedPosition);
			long midnight = locationDate.getMidnight();
			activity.showLocationDate(locationDate.getLocationDate());
			// Replays from midnight up to the same instant one day later. For example, a midnight
			// of 1,700,000,000,000 ends at 1,700,086,400,000.
			activity.replayRouteAndPhoto(midnight, ONE_DAY + midnight);
			activity.switchToMapTab();
		});
		activity.findViewById(R.id.ivCloseLocationDate).setOnClickListener(v -> {
			// An empty list replaces the adapter, so no rows remain once the tab closes.
			setData(new ArrayList<>());
			activity.closeLocationDateTab();
		});

	}

	public void setData(ArrayList<LocationDate> listLocationDate) {
		this.listLocationDate = listLocationDate;
		LocationDateListAdapter cla = new LocationDateListAdapter(activity, listLocationDate);
		lvLocationDate.setAdapter(cla);
	}

}
