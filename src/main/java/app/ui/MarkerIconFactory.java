/*
 * Supplies icons for the cluster overlay and tears that overlay down. getDrawable maps a cluster's
 * point count to one of five icons, cached per bucket so each is built once, and
 * createCircleBitmap draws the filled discs used for multi-point clusters. clear empties the
 * attached ClusterOverlay's message queues, quits its threads, removes its markers and drops the
 * item list.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.cluster.ClusterItem;
import app.cluster.ClusterListener;
import app.cluster.ClusterOverlay;
import app.cluster.ClusterStyle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarkerIconFactory implements ClusterListener, ClusterStyle {
	public final MainActivity activity;
	public final int iconSize; 
	public final AMap map;
	/**
	 * Keyed by bucket id 1 to 5, not by cluster size.
	 */
	public Map<Integer, Drawable> drawableCache;
	public ArrayList<ClusterItem> markers;		
	public ClusterOverlay renderer;

	/** iconSize以dp为单位 */
	public MarkerIconFactory(MainActivity activity, int iconSize) {
		this.activity = activity;
		this.map = activity.aMap;
		// Converts dp to pixels with rounding: 20 dp at density 3.0 gives 60.5, which truncates to
		// 60.
		this.iconSize = (int) (iconSize * activity.getResources().getDisplayMetrics().density + 0.5F);
		this.drawableCache = new HashMap<Integer, Drawable>();
	}
	
	public void clear() {
		if(renderer != null) {
			// stop the overlay's worker threads and remove its markers
			renderer.pending = true;
			// Dropping pending messages on both handlers before their threads quit keeps queued
			// marker work from running after the marker list below is emptied.
			renderer.markerHandler.removeCallbacksAndMessages(null);
			renderer.calculateHandler.removeCallbacksAndMessages(null);
			renderer.addMarkerThread.quit();
			renderer.calculateThread.quit();
			for (Marker marker : renderer.markers) {
				marker.remove();
			}
			renderer.markers.clear();
			renderer.iconCache.evictAll();
		}
		markers = null;
	}
	
	public Drawable getDrawable(int clusterNum) { 
		int diameterDp = 50;
		// This is 100 dp in pixels, e.g. 300 at density 3.0; createCircleBitmap treats it as a
		// radius, so the bitmap ends up 600 pixels wide.
		int diameter = (int) (activity.getResources().getDisplayMetrics().density * (diameterDp * 2) + 0.5F); // 指定option大小
		// A count of 1 uses the map-mark resource; 2–49, 50–499, 500–4999 and 5000 or more get
		// discs of rising opacity. Counts of 0 or below land in the under-50 bucket.
		if(clusterNum == 1) {
			int drawableId = R.drawable.icon_openmap_mark;
			Drawable drawable = drawableCache.get(1);
			if(drawable == null) {
				drawable = androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(),
						drawableId, null);
				drawableCache.put(1, drawable);
			}
			return drawable;
		}
		else if(clusterNum < 50) {
			Drawable drawable = drawableCache.get(2);
			if(drawable == null) {				
				drawable = new BitmapDrawable(null, createCircleBitmap(diameter,
						Color.argb(160, 200, 184, 10)));
				drawableCache.put(2, drawable);
			}
			return drawable;
		}
		else if(clusterNum < 500) {
			Drawable drawable = drawableCache.get(3);
			if(drawable == null) {				
				drawable = new BitmapDrawable(null, createCircleBitmap(diameter,
						Color.argb(180, 210, 154, 6)));
				drawableCache.put(3, drawable);
			}
			return drawable;
		}
		else if(clusterNum < 5000) {
			Drawable drawable = drawableCache.get(4);
			if(drawable == null) {				
				drawable = new BitmapDrawable(null, createCircleBitmap(diameter,
						Color.argb(200, 230, 114, 0)));
				drawableCache.put(4, drawable);
			}
			return drawable;
		}
		else {
			Drawable drawable = drawableCache.get(5);
			if(drawable == null) {				
				drawable = new BitmapDrawable(null, createCircleBitmap(diameter,
						Color.argb(220, 215, 66, 2)));
				drawableCache.put(5, drawable);
			}
			return drawable;
		}
	}
	
	/**
	 * A full 360-degree arc drawn with its center included is a solid disc touching the edges of a
	 * square bitmap 2 × radius wide; ARGB_8888 keeps the color's alpha.
	 */
	public final Bitmap createCircleBitmap(int radius, int color) {
		Paint paint = new Paint();
		paint.setColor(color);

		RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
		Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawArc(rectF, 0, 360, true, paint);

		return bitmap;
	}

}
