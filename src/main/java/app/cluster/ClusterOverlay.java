/*
 * Groups map items lying within the visible area into clusters of nearby points and draws one
 * marker per cluster, redoing the grouping whenever the camera stops moving. Grouping runs on a
 * calculation thread (CalculateHandler), which hands finished cluster lists or single updates to a
 * second thread (MarkerHandler) that adds, fades out and re-icons markers. Both threads share the
 * items, clusters and markers lists and the pending flag, which lets a newer recalculation request
 * abandon one in progress. Marker icons are rendered from a TextView and cached by item count.
 */
package app.cluster;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.privilia.android.allmylocations.R;

import app.ui.MarkerIconFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 将ClusterItems变成ClusterMarkers并进行聚合，添加到二维地图中
   实现地图相机移动监听，加载单个元素或聚合元素到地图上
   实现元素点击的监听
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener,AMap.OnMarkerClickListener{
	/**
	 * Every item known to the overlay, visible or not; full passes scan it, and single adds append
	 * to it even when off screen.
	 */
	public List<ClusterItem> items;

	public List<Marker> markers = new ArrayList<>();

	public final AMap map;
	public int gridSize;
	public final Context context;

	public ClusterStyle style;

	/**
	 * A null list becomes an empty one. The HandlerThreads declared below are field initializers
	 * and already exist here, but each must be started before getLooper, and both handlers must
	 * exist before the first request is queued.
	 */
	public ClusterOverlay(AMap aMap, List<ClusterItem> list2, int gridSize, Context context) {
		items = null == list2 ? new ArrayList<ClusterItem>() : list2;
		this.context = context;
		clusters = new ArrayList<Cluster>();
		this.map = aMap;
		this.gridSize = gridSize;
		scalePerPixel = aMap.getScalePerPixel();
		// Radius in meters: at 2.5 meters per pixel with a gridSize of 40, items closer than 100
		// meters share a cluster.
		clusterDistance = scalePerPixel * gridSize;
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);

		// 设置
		addMarkerThread.start();
		calculateThread.start();
		markerHandler = new MarkerHandler(addMarkerThread.getLooper());
		calculateHandler = new CalculateHandler(calculateThread.getLooper());

		// Removing queued what-0 messages before sending means several requests in a row lead to
		// only one new pass.
		pending = true;
		calculateHandler.removeMessages(0);
		calculateHandler.sendEmptyMessage(0);
	}


	public Handler markerHandler ;
	public Handler calculateHandler;
	public ClusterListener listener;
	public List<Cluster> clusters;
	public double clusterDistance;
	public float scalePerPixel;
	public final HandlerThread addMarkerThread = new HandlerThread("addMarker");
	public final HandlerThread calculateThread = new HandlerThread("calculateCluster");

	/**
	 * 将聚合元素添加至地图上
	 */
	public final void addCluster(Cluster cluster) {

		// Shows the cluster size in the icon and links marker and cluster both ways, so a click
		// can find the cluster and the next full pass can remove the marker.
		LatLng latlng = cluster.position;
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f)
		.icon(getClusterIcon(cluster.items.size())).position(latlng);
		Marker marker = map.addMarker(markerOptions);
		marker.setAnimation(fadeAnimation);
		marker.setObject(cluster);
		marker.startAnimation();
		cluster.marker=marker;
		markers.add(marker);

	}
	
	/**
	 * 查找距离此位置足够近的聚合元素，找不到时返回null
	 */
	public final Cluster findNearbyCluster(LatLng position, List<Cluster> clusterList) {


			// Returns the first cluster, in list order, whose fixed center is nearer than
			// clusterDistance, so grouping depends on item order. At camera zoom 19 or above
			// nothing matches and each item gets its own cluster.
			for (Cluster cluster : clusterList) {
				LatLng clusterCenterPoint = cluster.position;
				double distance = AMapUtils.calculateLineDistance(position, clusterCenterPoint);
				if (distance < clusterDistance && map.getCameraPosition().zoom < 19) {
					return cluster;
				}
			}

		return null;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

		scalePerPixel = map.getScalePerPixel();
		clusterDistance = scalePerPixel * gridSize;//求出clusterDistance

		pending = true;
		calculateHandler.removeMessages(0);
		calculateHandler.sendEmptyMessage(0);

	}
	public boolean pending;

	public AlphaAnimation fadeAnimation = new AlphaAnimation(0,1);


	public class ClusterAnimationListener implements Animation.AnimationListener {

		public List<Marker> markers;

		public ClusterAnimationListener(List<Marker> markers) {
			this.markers = markers;
		}

		@Override
		public void onAnimationEnd() {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
		}

		@Override
		public void onAnimationStart() {

		}
	}

	/**
	 * Runs on calculateThread: message 0 regroups all visible items from scratch, message 1 adds
	 * one item and touches only the cluster it joins.
	 */
	public class CalculateHandler extends Handler {


		public CalculateHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what){
				case 0:
					// Cleared before scanning, so a request arriving mid-scan sets it again and
					// stops this pass at the next item or before the hand-off.
					pending = false;
					clusters.clear();
					// Items outside the visible region are left out of every cluster until a later
					// pass sees them on screen.
					LatLngBounds latlngBounds = map.getProjection().getVisibleRegion().latLngBounds;

					for(ClusterItem clusterItem : items){
						if(pending) return;
						LatLng latlng = clusterItem.getPosition();
						if(latlngBounds.contains(latlng)){
							Cluster cluster = findNearbyCluster(latlng, clusters);
							if (cluster != null) {
								// 已有聚合元素添加到此聚合中
								cluster.items.add(clusterItem);
							} else {
								// 没有可用的聚合元素，新建聚合元素
								cluster = new Cluster(latlng);
								clusters.add(cluster);
								cluster.items.add(clusterItem);
							}
						}
					}

					Log.d("AllMyLocations","end of loop in calculateClusters()");
					// The marker thread gets a copy because this thread clears and refills
					// clusters on its next pass.
					ArrayList<Cluster> clustersToRemove = new ArrayList<Cluster>(clusters);

					Message message = Message.obtain();
					message.what = 0;
					message.obj = clustersToRemove;
					if(pending) return;
					markerHandler.sendMessage(message);
					break;

				// 添加单个元素并更新其所在的聚合
				case 1:
					ClusterItem clusterItem = (ClusterItem)msg.obj;
					items.add(clusterItem);
					Log.i("AllMyLocations","calculate single cluster");
					LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
					LatLng latLng = clusterItem.getPosition();
					if(bounds.contains(latLng)){
						Cluster cluster = findNearbyCluster(latLng, clusters);
						if (cluster != null) {
							cluster.items.add(clusterItem);
							Message msg2 = Message.obtain();
							msg2.what = 2;
							msg2.obj = cluster;
							// Joining an existing cluster only needs a new icon; any queued what-2
							// message is dropped and this one is delayed 5 ms.
							markerHandler.removeMessages(2);
							markerHandler.sendMessageDelayed(msg2, 5);
						} else {
							cluster = new Cluster(latLng);
							clusters.add(cluster);
							cluster.items.add(clusterItem);
							Message msg2 = Message.obtain();
							msg2.what = 1;
							msg2.obj = cluster;
							markerHandler.sendMessage(msg2);
						}
					}


			}

		}
	}

	/**
	 * Runs on addMarkerThread: 1 draws one new cluster, 2 refreshes one cluster's count icon, 0
	 * swaps the whole marker set.
	 */
	public class MarkerHandler extends Handler {
		public MarkerHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what){
				case 1:
					Cluster cluster = (Cluster)msg.obj;
					addCluster(cluster);
					break;
				case 2:
					cluster = (Cluster) msg.obj;
					cluster.marker.setIcon(getClusterIcon(cluster.items.size()));
					break;
				case 0:
					List<Cluster> newClusters = (List<Cluster>) msg.obj;
					// The old set moves to its own list and fades from 1 to 0 before the listener
					// removes it, while addCluster appends the new set to the emptied markers.
					List<Marker> removeMarkers = new ArrayList<>(markers);
					markers.clear();
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					ClusterAnimationListener listener = new ClusterAnimationListener(removeMarkers);
					for (Marker marker : removeMarkers) {
						marker.setAnimation(alphaAnimation);
						marker.setAnimationListener(listener);
						marker.startAnimation();
					}

					// 添加Marker
					for (Cluster cluster2 : newClusters) {
						addCluster(cluster2);
					}
					break;
			}

		}
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		if (this.listener == null) {
			return true;
		} else {
			// addCluster stores the Cluster on each marker; a marker without one returns false,
			// leaving the click unhandled here.
			Cluster cluster = (Cluster) marker.getObject();
			if (cluster != null) {
				MarkerIconFactory controller = (MarkerIconFactory) this.listener;
				// 缩放地图以显示此聚合中的全部元素
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (ClusterItem item : cluster.items) {
					builder.include(item.getPosition());
				}
				LatLngBounds bounds = builder.build();
				controller.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
				return true;
			}
			return false;
		}
	}

	public final BitmapDescriptor getClusterIcon(int clusterNum) {

		BitmapDescriptor bd = iconCache.get(clusterNum);
		if (bd != null)
			return bd;

			TextView textView = new TextView(context);
			// A single item gets an icon with no number; counts of 2 or more show the count.
			if (clusterNum > 1) {
				String tileNum = String.valueOf(clusterNum);

				textView.setText(tileNum);
			}
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Falls back to the default drawable when no style is set or the style returns null
			// for this count.
			if(style != null){

				if(((MarkerIconFactory) style).getDrawable(clusterNum)!= null)
					textView.setBackground(((MarkerIconFactory) style).getDrawable(clusterNum));
				else
					textView.setBackgroundResource(R.drawable.defaultcluster);

			} else{
				textView.setBackgroundResource(R.drawable.defaultcluster);
			}

			bd = BitmapDescriptorFactory.fromView(textView);
			iconCache.put(clusterNum, bd);

		return bd;
	}
	/**
	 * Keeps up to 80 icons, one per distinct count, dropping the least recently used beyond that.
	 */
	public LruCache<Integer, BitmapDescriptor> iconCache = new LruCache<Integer, BitmapDescriptor>(80) {
		@Override
		public void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
			// 移出缓存的图标不回收其Bitmap
			oldValue.getBitmap();
		}
	};


}
