/*
 * Route overlay for a riding path on an AMap map. The constructor stores the map and the path and
 * converts the start and end points to map coordinates. addStepMarker places a centred step marker
 * through the base class, so that marker is tracked for hiding and removal.
 */
package app.route.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

import app.util.StringUtils;

/**
 * 骑行路线规划页面图层类
 */
public class RideRouteOverlay extends RouteOverlay {
	public RidePath ridePath;
	public PolylineOptions polylineOptions;
	public BitmapDescriptor icon = null;

	public RideRouteOverlay(Context context, AMap amap, RidePath path,
			LatLonPoint startPoint, LatLonPoint endPoint) {
		// The base constructor ignores the context and sets nothing, so aMap must be assigned here
		// before anything is drawn.
		super(context);
		aMap = amap;
		ridePath = path;
		this.startPoint = PointConverter.toLatLng(startPoint);
		this.endPoint = PointConverter.toLatLng(endPoint);
	}

	/**
	 * 增加一个站点的位置Marker
	 * @param step 站点
	 * @param position 站点位置
	 */
	public final void addStepMarker(RideStep step, LatLng position) {
		// The title is "方向:" plus the action, a newline, then "道路:" plus the road. The marker
		// takes the overlay's current visible flag, and the 0.5 anchor centres its icon on
		// position.
		addMarker(new MarkerOptions().position(position)
                                     .title(StringUtils.newStringBuilder("方向:")
                                     .append(step.getAction())
                                     .append("\n道路:")
                                     .append(step.getRoad())
                                     .toString())
                                     .snippet(step.getInstruction())
                                     .visible(visible)
                                     .anchor(0.5f, 0.5f)
                                     .icon(icon));
	}
}
