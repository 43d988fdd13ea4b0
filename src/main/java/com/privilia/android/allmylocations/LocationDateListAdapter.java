/*
 * Fills a list view with one row per LocationDate. Each row shows a numbered date line and the
 * recorded period. It also shows a photo count whose icon is hidden when the count is zero.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LocationDateListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<LocationDate> listLocationDate;
	/**
	 * These scratch fields are overwritten on each getView call and carry nothing between rows.
	 */
	private LocationDate locationDate;
	private String strDate;
	private String strPeriod;
	private int photoCount;

	LocationDateListAdapter(Context context, List<LocationDate> listLocationDate) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listLocationDate = listLocationDate;
	}

	@Override
	public int getCount() {
		return listLocationDate.size();
	}

	@Override
	public Object getItem(int position) {
		return listLocationDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled. A view is inflated and its children cached in a ViewHolder tag only
		// when no old view is offered.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.row_location_date, null);
			holder = new ViewHolder();
			holder.tvDate = convertView.findViewById(R.id.tvDate);
			holder.tvPeriod = convertView.findViewById(R.id.tvPeriod);
			holder.ivPhotoCount = convertView.findViewById(R.id.ivPhotoCount);
			holder.tvPhotoCount = convertView.findViewById(R.id.tvPhotoCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		locationDate = listLocationDate.get(position);
		strDate = locationDate.getLocationDate();
		// Row numbers shown are 1-based, so position 0 is labelled 1.
		holder.tvDate.setText(context.getString(R.string.message_location_date, position+1, strDate));
		// The period is in milliseconds and is cut to whole seconds before formatting. For
		// example, 5,400,500 becomes 5400.
		strPeriod = AppUtils.getHHMMSSFromSeconds((int)(locationDate.getPeriod()/1000));
		holder.tvPeriod.setText(strPeriod);

		photoCount = locationDate.getPhotoCount();
		// Both branches set the icon and the text, because a recycled row may still show the
		// previous row's count.
		if(photoCount == 0) {
			holder.ivPhotoCount.setVisibility(View.GONE);
			holder.tvPhotoCount.setText("");
		} else {
			holder.ivPhotoCount.setVisibility(View.VISIBLE);
			holder.tvPhotoCount.setText(String.valueOf(photoCount));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvDate;
		TextView tvPeriod;
		ImageView ivPhotoCount;
		TextView tvPhotoCount;
	}

}
