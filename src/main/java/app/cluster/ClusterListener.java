package app.cluster;

/**
 * 聚合元素点击监听接口
 */
public interface ClusterListener {

}
