/*
 * Feeds a list view with one row per period of route statistics, drawing each row's distance and
 * duration as bars whose widths are scaled against the largest values in the list. The maximum bar
 * width comes from the screen and is computed once in the constructor. The two maxima are
 * recomputed whenever a new non-null list is set, so getView scales against the current list.
 * Weekly labels are rewritten before display, and one row, by default the first, gets a highlight
 * background.
 */
package com.privilia.android.allmylocations.routelist;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppUtils;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StatTimelineAdapter extends BaseAdapter {
	private final boolean isWeekly;
	/**
	 * Screen width minus 140 dp; a row holding the list's largest value gets a bar exactly this
	 * wide.
	 */
	private float maxWidthInPixels;
	private ArrayList<HashMap<String,Object>> listStat;
	private final LayoutInflater mInflater;
	private final Activity mActivity;
	/**
	 * Largest duration and distance in the current list, used as the denominators for bar widths.
	 */
	private long lMaxDuration;
	private float fMaxDistance;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;
	
	public StatTimelineAdapter(Activity activity, ArrayList<HashMap<String,Object>> statList, String dateFormat) {
		mActivity=activity;
		mInflater=LayoutInflater.from(mActivity);
		listStat=statList;
		isWeekly=dateFormat.equals("week");
		getMaxWidthInPixels();
		// statList must be non-null here, because the maxima scan iterates it without a check.
		getMaxDurationAndDistance();
	}
	public void setStatList(ArrayList<HashMap<String,Object>> statList) {
		listStat=statList;
		// A null list keeps the previous maxima, and getCount then reports zero rows, so no row is
		// bound against them.
		if (listStat != null) getMaxDurationAndDistance();
	}
		
	@Override
	public int getCount() {
		if (listStat == null) return 0;
		return listStat.size();
	}

	@Override
	public Object getItem(int position) {
		return listStat.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.row_stat_timeline, null);
			holder.tvYearMonthWeek=(TextView) v.findViewById(R.id.tvYearMonthWeek);
			holder.vDuration=v.findViewById(R.id.vDuration);
			holder.vDistance=v.findViewById(R.id.vDistance);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
        
		// Bind the data efficiently with the holder.
        HashMap<String,Object> item=listStat.get(position);
        //publish data
        String s=(String) item.get("yearMonth");
        if (isWeekly) s=getAdjustedWeekString(s); 
       	holder.tvYearMonthWeek.setText(s);
       	
       	//distance
       	float fDistance=(Float)item.get("distance");
    	// Width scales linearly, e.g. with 800 px available, a distance of 5 against a maximum of
    	// 20 gives a 200 px bar.
    	float width=maxWidthInPixels*fDistance/fMaxDistance;
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) holder.vDistance.getLayoutParams();	
        // A fresh params object keeps only the old height, replacing whatever width a recycled row
        // still had.
        layoutParams=new LinearLayout.LayoutParams((int)width,layoutParams.height);
  		holder.vDistance.setLayoutParams(layoutParams);

       	//duration
       	long lDuration=(Long)item.get("duration");
    	// The float factor makes this a floating-point division, so a duration of 30 against a
    	// maximum of 120 with 800 px gives 200 px, not a truncated integer ratio.
    	width=maxWidthInPixels*lDuration/lMaxDuration;
        LinearLayout.LayoutParams oldParams=(LinearLayout.LayoutParams) holder.vDuration.getLayoutParams();	
        layoutParams=new LinearLayout.LayoutParams((int)width,oldParams.height);
        // New params carry no margins, so the top margin from the layout is copied back
        // explicitly.
        layoutParams.setMargins(0, oldParams.topMargin, 0, 0);
  		holder.vDuration.setLayoutParams(layoutParams);

		//selected item has different background
  		if (position == selectedPosition) {
  			v.setBackgroundResource(R.color.timeline_clicked_background);
  		} else {
  			// Resource 0 clears the background, which is needed because a recycled row may still
  			// carry the highlight.
  			v.setBackgroundResource(0);
  		}

		return v;
	}

	// View holder design pattern to improve the use list performance.
    static class ViewHolder {
        private TextView tvYearMonthWeek;
        private View vDuration,vDistance;
    }

    private void getMaxWidthInPixels() {
        //width available for the distance and duration bars
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Reserves 140 dp, converted with the display density, for the rest of the row; this runs
        // only from the constructor.
        maxWidthInPixels=dm.widthPixels-AppUtils.dpToPx(dm.density, 140);
    }
	/**
	 * Adds one to the number after the dash, e.g. 2012-09 becomes 2012-10. A string without
	 * exactly one dash, or one whose second part is not numeric, is returned unchanged; the
	 * non-numeric case is logged first.
	 */
	private String getAdjustedWeekString(String s) {
		//convert 2012-07 to 2012-08
		String[] parts=s.split("-");
		if (parts.length != 2) {
			return s;
		}
		//shift the week number by one
		int month;
		try {
			month = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			Log.e("AllMyLocations", "StatTimeLineAdapter:NumberFormatException:",e);
			return s;
		}
		month++;
		
		//keep the week number two digits wide
		String s2="";
		// Pads single digits, so an unpadded 2012-5 also comes back as 2012-06.
		if (month < 10) {
			s2="-0";
		} else {
			s2="-";
		}
		return parts[0] + s2+ month;
	}

	private void getMaxDurationAndDistance() {
		//get maximum duration and maximum distance from stats
		lMaxDuration=0;
		fMaxDistance=0;
		// Both maxima start at 0, so an empty list leaves them at 0.
		for (HashMap<String,Object> item:listStat) {
			long lDuration=(Long)item.get("duration");
			if (lDuration > lMaxDuration) {
				lMaxDuration=lDuration;
			}
			float fDistance=(Float)item.get("distance");
			if (fDistance > fMaxDistance) {
				fMaxDistance=fDistance;
			}
		}
	}
	
	/**
	 * Only stores the index; the highlight shows when rows are next bound by getView.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition=position;
	}

}
