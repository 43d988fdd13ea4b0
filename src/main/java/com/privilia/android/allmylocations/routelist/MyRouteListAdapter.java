/*
 * Binds route beans to list rows and wires each row's overflow button and selection checkbox to
 * listeners supplied by the fragment. Each row shows the start date and time, name, description, a
 * type icon, duration, distance and photo count. The adapter holds the list currently shown.
 * MyRouteFilter replaces that list with search results through setRouteListOnly, while
 * setRouteListAndFilterList also replaces the filter's source. Row views are recycled through a
 * ViewHolder kept in each view's tag, and positions used as tags or item ids refer to the list
 * currently shown, which may be a filtered subset.
 */
package com.privilia.android.allmylocations.routelist;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AppUtils;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;

import java.util.List;

/**
 * Adapter Class For ListView
 *
 */

public class MyRouteListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Scratch values for the row being bound in getView; every call overwrites them, so they carry
	 * nothing from one row to the next.
	 */
	private String strRouteName;
	private String strRouteDesc;
	private int iRouteType;
	private String strRouteTime;
	private int iPhotoNumber;
	private final LayoutInflater mInflater;
	private List<MyRouteBean> routeList;
	private MyRouteBean myRoute;
	/**
	 * Icons indexed by the route type offset computed in getView; iRouteTypeLength bounds which
	 * types get an icon.
	 */
	private TypedArray routeTypeIcons;
	private int iRouteTypeLength;
	private final MyRouteFilter routeFilter;
	private final View.OnClickListener clickListener;
	private final RouteListActivity.RouteCheckedListener checkedListener;

	public MyRouteListAdapter(RouteListActivity activity, List<MyRouteBean> routeList, View.OnClickListener overflowClick,
							  RouteListActivity.RouteCheckedListener checkedListener) {
		mInflater = LayoutInflater.from(activity);
		this.routeList = routeList;
		routeTypeIcons = activity.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
		iRouteTypeLength = routeTypeIcons.length();
		// The filter receives the same list instance as its source, so an empty query gives back
		// the complete list.
		routeFilter = new MyRouteFilter(this, this.routeList);
		this.clickListener = overflowClick;
		this.checkedListener = checkedListener;
	}

	/**
	 * Used by the filter to show results without touching the filter's own source, so the next
	 * search still covers every route.
	 */
	public void setRouteListOnly(List<MyRouteBean> listRoute) {
		this.routeList = listRoute;
	}
	/**
	 * Used after a reload from the database so that both the rows shown and the rows searched are
	 * the new list.
	 */
	public void setRouteListAndFilterList(List<MyRouteBean> listRoute) {
		this.routeList = listRoute;
		routeFilter.setRouteList(listRoute);
	}
	public List<MyRouteBean> getRouteList() {
		return routeList;
	}
	@Override
	public Filter getFilter() {
		return routeFilter;
	}

	@Override
	public int getCount() {
		return routeList.size();
	}

	@Override
	public Object getItem(int position) {
		return routeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row position, not the route's lid; callers that need the route look
		// it up in getRouteList.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_myroute_list, null);
			holder.tvRouteName = (TextView) convertView.findViewById(R.id.tvRouteName);
			holder.tvRouteDesc = (TextView) convertView.findViewById(R.id.tvRouteDesc);
			holder.ivRouteType = (ImageView) convertView.findViewById(R.id.ivRouteType);
			holder.ivOverflow = (ImageView) convertView.findViewById(R.id.ivOverflow);
			holder.tvBeginDate = (TextView) convertView.findViewById(R.id.tvBeginDate);
			holder.tvBeginTime = (TextView) convertView.findViewById(R.id.tvBeginTime);
			holder.tvDurationInfo = (TextView) convertView.findViewById(R.id.tvDurationInfo);
			holder.tvDistanceInfo = (TextView) convertView.findViewById(R.id.tvDistanceInfo);
			holder.tvPhotoHint = (TextView) convertView.findViewById(R.id.tvPhotoHint);
			holder.tvPhotoInfo = (TextView) convertView.findViewById(R.id.tvPhotoInfo);
			holder.cbxRoute = (CheckBox) convertView.findViewById(R.id.cbxRoute);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		myRoute = routeList.get(position);
		// A start time below 1000 counts as unset and blanks both fields, which also clears text
		// left over from a recycled row.
		if (myRoute.getStartTime() < 1000) {
			holder.tvBeginDate.setText("");
			holder.tvBeginTime.setText("");
		} else {

			// The formatted string is cut in two: the first ten characters become the date and
			// characters 11 to 15 the time, skipping the character at index 10. The result must
			// therefore be at least 16 characters long.
			strRouteTime = AppUtils.formatTimestamp(myRoute.getStartTime(), 16);
			holder.tvBeginDate.setText(strRouteTime.substring(0, 10));
			holder.tvBeginTime.setText(strRouteTime.substring(11, 16));
		}


		strRouteName = myRoute.getRouteName();
		if (strRouteName == null || "".equals(strRouteName)) {
			holder.tvRouteName.setVisibility(View.GONE);
		} else {
			holder.tvRouteName.setVisibility(View.VISIBLE);
			holder.tvRouteName.setText(strRouteName);
		}

		strRouteDesc = myRoute.getRouteDesc();
		// The name is hidden only when it is null or empty, while the description is also hidden
		// when it holds only whitespace.
		if (strRouteDesc == null || "".equals(strRouteDesc.trim())) {
			holder.tvRouteDesc.setVisibility(View.GONE);
		} else {
			holder.tvRouteDesc.setVisibility(View.VISIBLE);
			holder.tvRouteDesc.setText(strRouteDesc);
		}

		//route type.
		iRouteType = myRoute.getRouteType() - 2001;
		// Type 2001 maps to icon index 0 and 2002 to index 1; a type below 2001 or past the last
		// icon hides the image instead of reading outside the array.
		if (iRouteType < 0 || iRouteType >= iRouteTypeLength) {
			holder.ivRouteType.setVisibility(View.GONE);
		} else {
			holder.ivRouteType.setVisibility(View.VISIBLE);
			holder.ivRouteType.setImageResource(routeTypeIcons.getResourceId(iRouteType, -1));
		}

		//more option button.
		holder.ivOverflow.setOnClickListener(clickListener);
		// The fragment's overflow listener reads this position back to find the route in the
		// adapter's current list.
		holder.ivOverflow.setTag(position);

		//select track(route)
		holder.cbxRoute.setChecked(myRoute.getSelected());
		holder.cbxRoute.setTag(myRoute.getLid());
		// myRoute is a field that the next getView call overwrites, so the lambda captures this
		// row's bean in a local. The listener is set again on every bind because a recycled row
		// would otherwise update the route it showed before.
		final MyRouteBean routeOfRow = myRoute;
		holder.cbxRoute.setOnClickListener(checkBox -> {
			// The lid comes from the tag set above and is passed to the fragment, which decides
			// whether the choice is written to the database.
			long lRouteLid = (Long) checkBox.getTag();
			boolean blChecked = ((CheckBox) checkBox).isChecked();
			routeOfRow.setSelected(blChecked);
			checkedListener.onRouteChecked(lRouteLid, blChecked);
		});

		//duration.
		holder.tvDurationInfo.setText(AppUtils.changeTimeToHHMM(myRoute.getDuration()));

		//distance.
		holder.tvDistanceInfo.setText(AppUtils.formatDistance(myRoute.getDistance()));


		//photos
		iPhotoNumber = myRoute.getPhotos();
		if (iPhotoNumber == 0) {
			// INVISIBLE rather than GONE keeps the photo fields' space, so rows with and without
			// photos keep the same layout.
			holder.tvPhotoHint.setVisibility(View.INVISIBLE);
			holder.tvPhotoInfo.setVisibility(View.INVISIBLE);
		} else {
			holder.tvPhotoHint.setVisibility(View.VISIBLE);
			holder.tvPhotoInfo.setVisibility(View.VISIBLE);
			holder.tvPhotoInfo.setText(String.valueOf(iPhotoNumber));
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView tvBeginDate, tvBeginTime, tvRouteName, tvRouteDesc,
				tvDurationInfo, tvPhotoInfo;
		public ImageView ivRouteType;
		public TextView tvPhotoHint;
		public TextView tvDistanceInfo;
		public ImageView ivOverflow;
		public CheckBox cbxRoute;
	}


	// No-op.
	public void setAdPosition(int position) {
	}

}
