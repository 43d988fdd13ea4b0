/*
 * Walking counterpart of RideRouteOverlay. The constructor stores the map and the WalkPath and
 * converts both endpoints to map coordinates. addStepMarker adds a centred, titled marker for one
 * WalkStep through the base class, so it is tracked like any other step marker.
 */
package app.route.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import app.util.StringUtils;

/**
 * 步行路线规划页面图层类
 */
public class WalkRouteOverlay extends RouteOverlay {
	public WalkPath walkPath;
	public PolylineOptions polylineOptions;
	public BitmapDescriptor icon = null;
	
	
	public WalkRouteOverlay(Context context, AMap amap, WalkPath path,
			LatLonPoint startPoint, LatLonPoint endPoint) {
		// aMap is assigned after super because the base constructor leaves it unset.
		super(context);
		this.aMap = amap;
		this.walkPath = path;
		this.startPoint = PointConverter.toLatLng(startPoint);
		this.endPoint = PointConverter.toLatLng(endPoint);

	}
	
	/**
	 * 增加一个站点的位置Marker
	 */
	public final void addStepMarker(WalkStep step, LatLng position) {
		// The marker takes the overlay's current visible flag, so steps added after
		// setStepMarkersVisible(false) start hidden.
		addMarker(new MarkerOptions().position(position)
				.title(StringUtils.newStringBuilder("方向:").append(step.getAction()).append("\n道路:").append(step.getRoad()).toString())
				.snippet(step.getInstruction())
				.visible(visible)
				.anchor(0.5f, 0.5f)
				.icon(icon));
	}
	
}
