/*
 * Minimal map item that keeps only its position; the type and address name passed in are not
 * stored.
 */
package app.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 默认聚合元素，实现{@link ClusterItem}
 *
 */
public class SimpleClusterItem implements ClusterItem{

	public LatLng position;
	
	public SimpleClusterItem(LatLng position,String type,String addressName){
		this.position = position;
		
	}

	@Override
	public LatLng getPosition() {
		return position;
	}
}
