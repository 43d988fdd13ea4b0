/*
 * Supplies one row per icon in the route_type_icon_arrays resource for a list or drop-down of
 * route types. getCount is the typed array's length. getView and getDropDownView both delegate to
 * getCustomView, which inflates row_route_type and sets the icon for that position.
 */
package com.privilia.android.allmylocations;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class RouteTypeAdapter extends BaseAdapter {
    private Context context;
    private ImageView ivRouteTypeIcon;
    /**
     * Obtained once in the constructor and held for the adapter's lifetime.
     */
    private TypedArray icons;
    
    public RouteTypeAdapter(Context c) {
        context = c;
        icons = context.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return icons.length();
    }

    /**
     * Returns a freshly inflated row view for the position rather than a data object.
     */
    @Override
    public Object getItem(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_route_type, null);
        ivRouteTypeIcon = (ImageView)view.findViewById(R.id.ivRouteTypeIcon);
        ivRouteTypeIcon.setImageResource(icons.getResourceId(position, -1));
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	return getCustomView(position, convertView, parent);
    }
    
	/**
	 * Inflates a new row on every call without using convertView. Passing parent with attachToRoot
	 * false applies the parent's layout parameters. getResourceId yields -1 for an entry that is
	 * not a resource.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.row_route_type, parent, false);
        ivRouteTypeIcon = (ImageView)v.findViewById(R.id.ivRouteTypeIcon);
        ivRouteTypeIcon.setImageResource(icons.getResourceId(position, -1));
        return v;
    }
}
