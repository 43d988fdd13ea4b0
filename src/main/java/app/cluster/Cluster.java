/*
 * Holds one group of clustered map items: a fixed center set at construction, the items grouped
 * there, and the marker drawn for them once added.
 */
package app.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合元素
 */
public class Cluster {
	public LatLng position;
	/**
	 * 此聚合元素中的元素list
	 */
	public List<ClusterItem> items;

	/**
	 * 对应的显示在地图上的Marker
	 */
	public Marker marker;

	/**
	 * @param latlng 聚合中心位置
	 */
	public Cluster(LatLng latlng){
		items = new ArrayList<ClusterItem>();
		position = latlng;
	}

}
