package app.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 聚合元素接口
 */
public interface ClusterItem {
	
	/**
	 * @return 元素在地图上的位置
	 */
	public LatLng getPosition();
}
