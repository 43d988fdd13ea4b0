/*
 * Builds the rows of a checkable, filterable marker list. Each row shows an optional title, the
 * marker's make time, a colour dot for colour codes 0 to 4, an overflow icon and a checkbox. The
 * overflow icon carries the row position and the shared listener given at construction. The
 * checkbox carries the marker id; when tapped, it stores the new state in the marker and reports
 * it through MarkerCheckedListener. getFilter returns one MarkerFilter, which pushes search
 * results back in through setList.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilia.android.allmylocations.bean.MarkerBean;

import java.util.List;

@SuppressWarnings("unused")
public class MarkerListAdapter extends BaseAdapter implements Filterable {
	private final LayoutInflater mInflater;
	/**
	 * Rows currently shown. getCount and getItem accept null here, and MarkerFilter swaps in
	 * search results.
	 */
	private List<MarkerBean> markerList;
	private final View.OnClickListener overflowClickedListener;
	private final Filter filter;
	private final MarkerListVM.MarkerCheckedListener markerCheckedListener;
	private static final int COLOR_NUMBER = 5;
	private static final int SHOW_DATE_TIME = 19;
	/**
	 * Scratch value set for each row in getView just before it is used.
	 */
	private int drawableResourceId;

	MarkerListAdapter(Context context,
					  List<MarkerBean> markerList,
					  View.OnClickListener overflowClickedListener,
					  MarkerListVM.MarkerCheckedListener markerCheckedListener) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.markerList = markerList;
		this.overflowClickedListener = overflowClickedListener;
		this.markerCheckedListener = markerCheckedListener;
		// The filter keeps its own reference to this first list, so a later setList does not
		// change what it searches.
		this.filter = new MarkerFilter(this, markerList);
	}

	public void setList(List<MarkerBean> markerList) {
		this.markerList = markerList;
	}

	public List<MarkerBean> getList() {
		return markerList;
	}

	@Override
	public int getCount() {
		if(markerList == null) return 0;
		else return markerList.size();
	}

	@Override
	public Object getItem(int position) {
		if(markerList == null) return null;
		else return markerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(markerList.size() < 1) {
			return null;
		}

		ViewHolder viewHolder;
		View rowView;
		// Rows are recycled. A new row is inflated only when none is offered, and its child views
		// are cached in a ViewHolder tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.row_marker_list_2, parent, false);
			viewHolder.ivOverflow = rowView.findViewById(R.id.ivOverflow);
			viewHolder.cbxChecked = rowView.findViewById(R.id.cbxMarker);
			viewHolder.tvMarkerDesc = rowView.findViewById(R.id.tvMarkerDesc);
			viewHolder.tvMarkerDate = rowView.findViewById(R.id.tvMarkerDate);
			viewHolder.ivMarkerColor = rowView.findViewById(R.id.ivMarkerColor);
			viewHolder.myView = rowView;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}

		MarkerBean thisMarker = markerList.get(position);

		int iColor = thisMarker.getColor();
		// Codes outside 0 to 4 hide the dot. For example, code 3 picks the red-blue circle and
		// code 7 shows nothing.
		if(iColor >=0 && iColor < COLOR_NUMBER) {
			viewHolder.ivMarkerColor.setVisibility(View.VISIBLE);
			switch (iColor) {
				case 0:
					drawableResourceId = R.drawable.red_circle3;
					break;
				case 1:
					drawableResourceId = R.drawable.green_circle3;
					break;
				case 2:
					drawableResourceId = R.drawable.blue_circle3;
					break;
				case 3:
					drawableResourceId = R.drawable.redblue_circle3;
					break;
				case 4:
					drawableResourceId = R.drawable.greenblue_circle3;
					break;
			}
			viewHolder.ivMarkerColor.setImageResource(drawableResourceId);
		} else {
			viewHolder.ivMarkerColor.setVisibility(View.GONE);
		}

		viewHolder.ivOverflow.setOnClickListener(overflowClickedListener);
		// The tag is set on every bind, so a recycled row never keeps an older row's position.
		viewHolder.ivOverflow.setTag(position);

		viewHolder.cbxChecked.setChecked(thisMarker.getSelected());
		// The marker id is passed to the checked listener when the box is tapped.
		viewHolder.cbxChecked.setTag(thisMarker.getMid());

		String strMarkerRTitle = thisMarker.getTitle();
		// A null or empty title hides the text view instead of showing blank text.
		if(strMarkerRTitle == null || "".equals(strMarkerRTitle)) {
			viewHolder.tvMarkerDesc.setVisibility(View.GONE);
		} else {
			viewHolder.tvMarkerDesc.setVisibility(View.VISIBLE);
			viewHolder.tvMarkerDesc.setText(strMarkerRTitle);
		}

		String strMakeTime = AppUtils.formatTimestamp(thisMarker.getMakeTime(),SHOW_DATE_TIME);
		viewHolder.tvMarkerDate.setText(strMakeTime);

		// The listener is set on every bind, so the lambda captures this row's marker and replaces
		// a recycled row's old handler.
		viewHolder.cbxChecked.setOnClickListener(v -> {
			// The checkbox has already toggled when the click listener runs, so isChecked gives
			// the new state.
			boolean checked = ((CheckBox) v).isChecked();
			thisMarker.setSelected(checked);
			markerCheckedListener.onMarkerChecked((Long) v.getTag(), thisMarker, checked);
		});

		return rowView;
	}

	private class ViewHolder {
		View myView;
		TextView tvMarkerDesc;
		TextView tvMarkerDate;
		ImageView ivOverflow;
		CheckBox cbxChecked;
		ImageView ivMarkerColor;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}


}
