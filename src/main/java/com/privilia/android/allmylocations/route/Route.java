/*
 * Draws a recorded track on an AMap map as a polyline, with arrow markers sampled at a time
 * interval, stop markers and distance markers, and moves the camera to fit the track. Points come
 * either from setLocations, which keeps the Location list plus a parallel LatLng list, or from
 * setPointsWithString, which fills only the LatLng list. Each draw method keeps the map objects it
 * adds in a list so the matching clear method can remove them; clearAll removes everything and
 * drops both point lists. Arrow drawing is deferred through a Handler message, so it runs on the
 * Looper thread the Route was built on.
 */
package com.privilia.android.allmylocations.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import app.ui.AppUtils;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MarkerBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Route {
	
	/**
	 * Message code that triggers deferred arrow drawing in handleMessage.
	 */
	private static final int MSG_SHOW_ARROWS = 51;
	/**
	 * Camera animation length in milliseconds, used by drawWithBounds.
	 */
	private static final int DURATION_OF_ANIMATE_CAMERA = 600;
	/**
	 * When set through setLocations, index i here is the position of index i in alLocation;
	 * drawArrowMarker relies on this pairing.
	 */
	private ArrayList<LatLng> alLatLng;
	private ArrayList<Location> alLocation;
	/**
	 * Arrow interval in seconds, stored so the delayed message can read it when it fires.
	 */
	private int iMarkDuration = 0;
	private boolean isLatLngAllowed = false;
	private final Handler mHandler = new MyHandler(this);
	private final Context context;
	private final AMap aMap;
	
	private PolylineOptions polylineOptions;
	private Polyline pline;
	private final BitmapDescriptor arrowUpBitmapDescriptor;
	private final BitmapDescriptor bluePointBitmapDescriptor;
	private final Bitmap[] markerBitmapArray;
	private ArrayList<Marker> alArrowMarker;
	private ArrayList<Marker> alStopMarkers;
	private ArrayList<Marker> alDistanceMarkers;
	
	/**
	 * Supplied by the setters and iterated by the draw methods, so each setter must be called
	 * before its draw method.
	 */
	private ArrayList<MarkerBean> stopMarkerBeans, distanceMarkerBeans;
	
	/**
	 * A value of 0 passed in for either means the saved preference is used instead.
	 */
	private int color, width;

	/**
	 * Decodes the marker icons once. A zero color or width falls back to the saved preference
	 * (default width 18). The empty point list makes drawRoute a no-op until points are set.
	 */
	public Route(Context arContext, AMap map, int color, int width) {
		context = arContext;
		Resources res = context.getResources();
		aMap = map;
		arrowUpBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(res,
				R.drawable.arrow_up_16_5));
		bluePointBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(res, R.drawable.blue_point_16));
        markerBitmapArray = new Bitmap[]{
        		BitmapFactory.decodeResource(res, R.drawable.red_marker_86),	
        		BitmapFactory.decodeResource(res, R.drawable.green_marker_86),
        		BitmapFactory.decodeResource(res, R.drawable.blue_marker_86),
        		BitmapFactory.decodeResource(res, R.drawable.orange_marker_86),
        		BitmapFactory.decodeResource(res, R.drawable.cyan_marker_86),
        };
        this.color = color;
        if (color == 0)
        	this.color = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
        this.width = width;
        if (width == 0)
        	this.width = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_WIDTH", 18);
        
        alLatLng = new ArrayList<LatLng>();
        isLatLngAllowed = AppUtils.getBooleanPref(context, "PREF_SHOW_LATITUDE_LONGITUDE", false);
	}
	
	/**
	 * Applies the new width at once to a line already drawn; before drawRoute it only affects the
	 * next line.
	 */
	public void setWidth(int iWidth) {
		width = iWidth;
		if (iWidth == 0)
			width = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_WIDTH", 18);
		if (pline != null)
			pline.setWidth(width);
	}
	
	public void setColor(int color) {
		this.color = color;
		if (color == 0)
        	this.color = AppUtils.getIntPref(context, "PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
		if (pline != null)
			pline.setColor(this.color);
	}
	
	/**
	 * Rebuilds the LatLng list from scratch, so it always matches inLocation in length and order.
	 */
	public void setLocations(ArrayList<Location> inLocation) {
		alLocation = inLocation;
		alLatLng = new ArrayList<LatLng>();
		for (Location loc : inLocation) {
			LatLng curP = new LatLng(loc.getLatitude(), loc.getLongitude());
			alLatLng.add(curP);
		}
	}
	
	public ArrayList<Location> getLocations() {
		return alLocation;
	}
	
	/**
	 * At least two points are needed for a line. Each call adds a new polyline and pline refers to
	 * the latest one, which setWidth, setColor and clearPolyline then act on.
	 */
	public void drawRoute(boolean zoomIn) {
		
		if (aMap != null && alLatLng != null && alLatLng.size() > 1) {
			polylineOptions = new PolylineOptions().color(color).width(width).geodesic(true);
			polylineOptions.setPoints(alLatLng);
			pline = aMap.addPolyline(polylineOptions);
			
			if (zoomIn) {
				Log.d("AllMyLocations", "zoom in bounds---");
				zoomInBounds();
			}
		}
	}
	
	/**
	 * Frames all points with 200 pixels of padding; alLatLng must be non-null, so this is not
	 * usable after clearAll.
	 */
	public void zoomInBounds() {
		if (alLatLng.size() >= 2) {
			LatLngBounds bounds = getBounds(alLatLng);//.包含全部坐标的矩形边界
			if (bounds != null) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						200)); //.地图移动至全部坐标
			}
		}
	}
	
	/**
	 * Zero means no arrows; otherwise drawing happens about 100 ms later when MSG_SHOW_ARROWS is
	 * handled.
	 */
	public void drawArrowMarkersDelayed(int iMarkDuration) {
		if (iMarkDuration == 0)
			return;
		this.iMarkDuration = iMarkDuration;
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_ARROWS, 100);
	}
	
	/**
	 * Example: a 60 s interval with points at 0, 30, 65, 70 and 130 s draws arrows at 0, 65 and
	 * 130 s, because each threshold is 60000 * markerCount ms after the first point.
	 */
	private void drawArrowMarkers(int iMarkDuration) {
		if (alLocation == null || alLocation.size() < 1 || iMarkDuration == 0)
			return;
		
		this.iMarkDuration = iMarkDuration;
		
		int iDurIngSec = iMarkDuration * 1000;//.to ms
		alArrowMarker = new ArrayList<Marker>();
		long markerCount = 0;
		long startTime = alLocation.get(0).getTime();
		// one marker per elapsed duration step since the first location
		for (int i = 0; i < alLocation.size(); i++) {
			if (alLocation.get(i).getTime() - startTime >= iDurIngSec * markerCount) {
				drawArrowMarker(i);
				markerCount++;
			}
		}
	}
	
	/**
	 * Reads the Location and LatLng at the same index; a fractional bearing or accuracy is
	 * truncated by the int casts.
	 */
	private void drawArrowMarker(int inIndex) {
		LatLng latlng = alLatLng.get(inIndex);
		Location location = alLocation.get(inIndex);
        float speed = location.getSpeed(); //..Unit: m/s;
		int bearing = (int)location.getBearing();
		int accuracy = (int)location.getAccuracy();
		long ptodate = location.getTime();	  
		Marker m;
		// A negative bearing gets the unrotated blue point. Otherwise the arrow is rotated by 360
		// minus the bearing mod 360, e.g. bearing 90 gives 270.
		if (bearing < 0) {
			m = aMap.addMarker(new MarkerOptions().position(latlng).icon(bluePointBitmapDescriptor).anchor(0.5f, 0.5f)
			.title(AppUtils.formatTimestamp(ptodate, 19))
			.snippet(AppUtils.formatAccuracyInfo(speed, accuracy, latlng, isLatLngAllowed)));
		} else {
			m = aMap.addMarker(new MarkerOptions()
			.position(latlng).icon(arrowUpBitmapDescriptor).rotateAngle(360 - bearing%360).anchor(0.5f, 0.5f)
			.title(AppUtils.formatTimestamp(ptodate, 19))
			.snippet(AppUtils.formatAccuracyInfo(speed, accuracy, latlng, isLatLngAllowed)));
		}
		// Attaches a bundle with the timestamp and the arrow type to the marker.
		m.setObject(AppUtils.createMarkerBundle(ptodate, "MARKER_TYPE_ARROW"));
		alArrowMarker.add(m);
	}
	
	
	/**
	 * Needs at least two locations, unlike drawArrowMarkers, which accepts one; a non-positive
	 * interval only clears the arrows.
	 */
	public void redrawArrowMarkers(int iMarkDuration) {		
		if (alLocation == null || alLocation.size() <= 1)
			return;
		Log.d("AllMyLocations", "redraw arrow markers---");
		clearArrowMarkers();
		if (iMarkDuration > 0)
			drawArrowMarkers(iMarkDuration);
	}
	
	public void setStopMarkerBeans(ArrayList<MarkerBean> markers) {
		stopMarkerBeans = markers;
		Log.d("AllMyLocations", "StopMarker count:"+stopMarkerBeans.size());
	}
	
	/**
	 * clearStopMarkers must run first because it also creates the fresh alStopMarkers list the
	 * loop adds to; stop markers use the last bitmap in markerBitmapArray.
	 */
	public void drawStopMarkers(boolean showLatLng) {
		clearStopMarkers();
		Bitmap markerBitmap = markerBitmapArray[markerBitmapArray.length - 1];

		Marker itemMak;
		double itemLAT, itemLNG;
		for (MarkerBean bean : stopMarkerBeans) {
			itemLAT = bean.getLatitude();
			itemLNG = bean.getLongitude();
			long ptodate = bean.getMakeTime();
			MarkerOptions makops = new MarkerOptions().position(new LatLng(itemLAT, itemLNG))
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).title(AppUtils.formatTimestamp(ptodate, 19))
					.snippet("Stop: " + AppUtils.formatDurationHms(bean.getMid())
							+ AppUtils.formatLatLing(itemLAT, itemLNG, showLatLng));

			itemMak = aMap.addMarker(makops);
			alStopMarkers.add(itemMak);
		}
	}
	
	public void setDistanceMarkerBeans(ArrayList<MarkerBean> markers) {
		distanceMarkerBeans = markers;
		Log.d("AllMyLocations", "EveryKmMarker count:"+distanceMarkerBeans.size());
	}
	
	/**
	 * Same pattern as drawStopMarkers, using the second-to-last bitmap and the bean's own title
	 * and snippet.
	 */
	public void drawDistanceMarkers(boolean showLatLng) {
		clearDistanceMarkers();
		Bitmap markerBitmap = markerBitmapArray[markerBitmapArray.length - 2];

		Marker itemMak;
		double itemLAT, itemLNG;
		for (MarkerBean bean : distanceMarkerBeans) {
			itemLAT = bean.getLatitude();
			itemLNG = bean.getLongitude();
			MarkerOptions makops = new MarkerOptions().position(new LatLng(itemLAT, itemLNG))
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).title(bean.getTitle())
					.snippet(bean.getSnippet() + AppUtils.formatLatLing(itemLAT, itemLNG, showLatLng));

			itemMak = aMap.addMarker(makops);
			alDistanceMarkers.add(itemMak);
		}
	}
	
	/**
	 * Once clearPolyline has nulled alLatLng, later calls do nothing until points are set again.
	 */
	public void clearAll() {
		if (alLatLng != null) {
			clearPolyline();
			clearArrowMarkers();
			clearStopMarkers();
			clearDistanceMarkers();
		}
	}
	
	/**
	 * Also drops both point lists, so getSizeOfLocations returns -1 and drawRoute does nothing
	 * until new points arrive.
	 */
	private void clearPolyline() {
		if (pline != null) {
			pline.remove();
			pline = null;
		}
		alLatLng = null; alLocation = null;
	}
	
	private void clearArrowMarkers() {
		if (alArrowMarker != null) {
			for (int i = 0; i < alArrowMarker.size(); i++)
				alArrowMarker.get(i).remove(); 
		}
		// drawArrowMarkers creates a new list on its next run.
		alArrowMarker = null;
	}
	
	public void clearStopMarkers() {
		if (alStopMarkers != null) {
			for (Marker marker : alStopMarkers) {
				if (marker != null) {
					marker.remove();
				}
			}
		}
		alStopMarkers = new ArrayList<Marker>();
	}
	
	public void clearDistanceMarkers() {
		if (alDistanceMarkers != null) {
			for (Marker marker : alDistanceMarkers) {
				if (marker != null) {
					marker.remove();
				}
			}
		}
		alDistanceMarkers = new ArrayList<Marker>();
	}
	
	
	/**
	 * Uses the passed map rather than the field, and pline must already exist from drawRoute.
	 * Example: a 1080x1920 map gives padding 108 and a bounds height of 1812.
	 */
	public void drawWithBounds(AMap aMap, int mapWidth, int mapHeight) {
		
		if (aMap != null) {
			pline.setPoints(alLatLng);
			if (alLatLng.size() >= 2) {
				LatLngBounds bounds = getBounds(alLatLng);//.包含全部坐标的矩形边界
				if (bounds != null) {
					int min = mapWidth < mapHeight ? mapWidth : mapHeight;
					int padding = min / 10;
					aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
							mapWidth, mapHeight - padding, padding), DURATION_OF_ANIMATE_CAMERA, null);
				}//.地图移动至全部坐标
			}
			
		}
	}
	
	/**
	 * Returns null for an empty list, which the callers check before moving the camera.
	 */
	private LatLngBounds getBounds(ArrayList<LatLng> points) {
		//最小经纬度和最大经纬度之间的矩形，也就是视角的封装
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		LatLngBounds bounds = null;
		if (points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				boundsBuilder.include(points.get(i));
			}
			bounds = boundsBuilder.build();
		}
		return bounds;		
	}

	/**
	 * -1 means the point list was dropped by clearAll; 0 means an empty list.
	 */
	public int getSizeOfLocations() {
		return alLatLng != null ? alLatLng.size() : -1;
	}
	
	/*
	 * Points stored in format of "lat1,lng1,lat2,lng2,..."
	 */
	public void setPointsWithString(String hisPoints) {
		// An odd trailing value is ignored, e.g. "1.0,2.0,3.0" gives one point. A non-numeric
		// entry makes parseDouble throw NumberFormatException. alLocation is not touched.
		alLatLng = new ArrayList<LatLng>();
		String[] hisLatlng = hisPoints.split(",");
		double thisLat, thisLng;
		for (int i = 0; i < hisLatlng.length/2 ; i++) {
			thisLat = Double.parseDouble(hisLatlng[i*2]);
			thisLng = Double.parseDouble(hisLatlng[i*2+1]);
			alLatLng.add(new LatLng(thisLat, thisLng));
		}
	}
	
	//handler, prevent memory leak
    private static class MyHandler extends Handler {
        /**
         * Holds the Route weakly so a pending delayed message does not keep it alive; if it has
         * been collected, only the message code is logged.
         */
        private final WeakReference<Route> mReference;

        MyHandler(Route activity) {
            mReference = new WeakReference<Route>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	Route activity = mReference.get();
			if (activity != null) {
				activity.handleMessage(msg);
			} else {
				Log.e("AllMyLocations", "Compass: WeakReference is GCed: " + msg.what);
			}
        } 
        
    }
    
    /**
     * Only MSG_SHOW_ARROWS is handled; other codes are ignored.
     */
    private void handleMessage(Message msg) {
		switch (msg.what) {	
		case MSG_SHOW_ARROWS:
			drawArrowMarkers(iMarkDuration);
			break;
		default:
			break;
		}
	}
	
}
