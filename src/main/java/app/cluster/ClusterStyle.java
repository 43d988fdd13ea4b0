package app.cluster;

/**
 * 聚合结点样式接口
 */
public interface ClusterStyle {
}
