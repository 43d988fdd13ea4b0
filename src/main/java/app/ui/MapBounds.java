/*
 * Keeps map framing state in static fields shared across the app and moves the camera to fit it.
 * Callers add path points through includePoints, and may set center and arrowBounds directly;
 * showBounds then merges both boxes and the center into one region and animates to it. Nothing in
 * this class resets the builders, so points keep accumulating between calls.
 */
package app.ui;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;

public class MapBounds {

	public static LatLng center = null;

	public static LatLngBounds.Builder pathBounds = new LatLngBounds.Builder();
	public static LatLngBounds.Builder arrowBounds = new LatLngBounds.Builder();

	/** 显示地图范围 */
	public static void showBounds(AMap aMap, final int width, final int height){
		try {
			LatLngBounds pb = pathBounds.build();
			LatLngBounds ab = arrowBounds.build();
			LatLngBounds bounds = null;
			if(ab != null && pb != null){
				bounds =  ab.including(pb.northeast).including(pb.southwest);
			}
			else if(ab != null){
				bounds = ab;
			}
			else if(pb != null){
				bounds = pb;
			}
			// With neither box available it falls back to the center at zoom 16, and with no
			// center either the camera is left alone.
			if(bounds == null){
				if(center != null){
					aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 16, 0, 0)));
				}
			}
			else {
				if(center != null){
					bounds = bounds.including(center);
				}
				// The padding is a tenth of the shorter side: a 1080x1920 map gives 108, and the
				// height passed becomes 1812.
				final int padding = Math.min(width, height) / 10;
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height - padding, padding), 600, null);
			}
		}
		catch(Exception ex){
			Log.e("AllMyLocations", "Exception at MyBounds.show()", ex);
		}
	}

	public static void includePoints(ArrayList<LatLng> points) {
		for(LatLng point : points) {
			pathBounds.include(point);
		}
	}
}
