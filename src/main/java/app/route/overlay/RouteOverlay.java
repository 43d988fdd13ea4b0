/*
 * Base class for drawing a planned route on an AMap map. The subclass constructors set aMap,
 * startPoint and endPoint. Drawing then goes through addPolyline and addMarker, which record what
 * they add in polylines and stepMarkers. addStartEndMarkers keeps its two markers in their own
 * fields. zoomToSpan frames the two endpoints, setStepMarkersVisible toggles only the step
 * markers, and removeOverlays takes all of them off the map.
 */
package app.route.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划页面的图层类的父类
 */
public class RouteOverlay {
	public AMap aMap;
	public List<Marker> stepMarkers = new ArrayList<Marker>();
	public List<Polyline> polylines = new ArrayList<Polyline>();
	public LatLng startPoint;
	public LatLng endPoint;
	public Marker startMarker;
	public Marker endMarker;
	/**
	 * Visibility that subclasses give to step markers they create. setStepMarkersVisible updates
	 * it, so markers added later match the last setting.
	 */
	public boolean visible = true;

	public RouteOverlay(Context context) {

	}

	/**
	 * 添加折线
	 */
	public void addPolyline(PolylineOptions options) {
		// Null options are skipped without touching the map; addMarker follows the same rule.
		if (options == null) {
			return;
		}

		Polyline polyline = aMap.addPolyline(options);
		if (polyline != null) {
			polylines.add(polyline);
		}
	}

	/**
	 * 添加站点Marker
	 */
	public void addMarker(MarkerOptions mapOptions) {
		if (mapOptions == null) {
			return;
		}
		Marker marker = aMap.addMarker(mapOptions);
		if(marker != null) {
			stepMarkers.add(marker);
		}
	}

	/**
	 * 返回路线颜色
	 */
	public int getRouteColor() {
		return Color.parseColor("#537edc");
	}

	/**
	 * 起点和终点图标
	 */
	public void addStartEndMarkers() {
		// Needs aMap and both points set. These markers stay out of stepMarkers, so
		// setStepMarkersVisible does not hide them.
		startMarker = aMap.addMarker(new MarkerOptions().position(startPoint)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start))
                                                        .title("起点"));
		endMarker = aMap.addMarker(new MarkerOptions().position(endPoint)
                                                      .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end))
                                                      .title("终点"));
	}

	/**
	 * 返回包含起点和终点的范围
	 */
	public LatLngBounds getBounds() {
		LatLngBounds.Builder b = LatLngBounds.builder();
		// Both points must be non-null. The result is the smallest box holding both, e.g. start
		// (39.9, 116.3) and end (40.0, 116.4) give that rectangle.
		b.include(new LatLng(startPoint.latitude, startPoint.longitude));
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));
		return b.build();
	}

	/**
	 * 移动镜头到当前的视角。
	 */
	public void zoomToSpan() {
		try {
			if (startPoint != null) {
				if (aMap == null) {
					return;
				}
				LatLngBounds bounds = getBounds();
				// 100 is the padding in pixels around the bounds. Any throwable, such as one from
				// a null endPoint, is caught and printed instead of rethrown.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除路线中的Marker和折线。
	 */
	public void removeOverlays() {
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
		// Markers and polylines come off the map, but both lists keep their entries.
		for (Marker marker : stepMarkers) {
			marker.remove();
		}
		for (Polyline line : polylines) {
			line.remove();
		}

	}

	/**
	 * 设置站点Marker是否可见
	 * @param visible 是否可见
	 */
	public void setStepMarkersVisible(boolean visible) {
		try {
			// The flag is stored before the loop, so later markers follow it even if updating an
			// existing marker throws.
			this.visible = visible;
			if (stepMarkers != null && stepMarkers.size() > 0) {
				for (int i = 0; i < stepMarkers.size(); i++) {
					stepMarkers.get(i).setVisible(visible);
				}
			}	
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
