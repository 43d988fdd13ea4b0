/*
 * Shows clustered location markers on the map owned by MainActivity, acting as both the cluster
 * overlay's renderer and its click listener. Callers pass items with setData and then call draw,
 * which builds a ClusterOverlay over the current list. The clustering radius given in dp is turned
 * into pixels for that overlay. Cluster backgrounds are chosen by how many points a cluster holds
 * and are cached per size band. clear destroys the overlay and drops the items, so setData must be
 * called again before the next draw.
 */
package com.privilia.android.allmylocations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import app.cluster.ClusterListener;
import app.cluster.ClusterItem;
import app.cluster.ClusterOverlay;
import app.cluster.ClusterStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCluster implements ClusterListener, ClusterStyle{
    private MainActivity mainActivity;
    private AMap aMap;
    private ArrayList<ClusterItem> listCluster;
    private ClusterOverlay clusterOverlay;
    /**
     * Cache of cluster backgrounds keyed 1 to 5 by size band, so each band's bitmap is built once
     * for this object's lifetime.
     */
    private Map<Integer, Drawable> mBackDrawAbles;
    /**
     * Fixed dp radius of the drawn background circles, separate from the clustering radius passed
     * to the constructor.
     */
    private static final int CLUSTER_RADIUS_DP = 100;
    private int clusterRadiusInPixel;

    public MyCluster(MainActivity activity, int clusterRadiusInDp){
        mainActivity = activity;
        aMap = mainActivity.getMap();
        // Converted once here; for example, 100 dp at density 2.0 gives 200 px.
        clusterRadiusInPixel = dp2px(mainActivity,clusterRadiusInDp);
        mBackDrawAbles = new HashMap<>();
    }
    public void setData(final ArrayList<ClusterItem> list){
        listCluster = list;
    }

    public void draw() {
        clusterOverlay =
                new ClusterOverlay(mainActivity, listCluster, clusterRadiusInPixel);
        clusterOverlay.setClusterRenderer(this);
        clusterOverlay.setOnClusterClickListener(this);
    }

    public void clear(){
        if (clusterOverlay != null){
            clusterOverlay.onDestroy();
        }
        listCluster = null;
    }

    /**
     * 点击集群时，将地图缩放到包含集群中所有点的范围。
     */
    @Override
    public void onClick(Marker marker, final List<ClusterItem> clusterItems) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // 取出群集中每个点的经纬度，并创建一个边界bounds
        for (ClusterItem clusterItem : clusterItems) {
            LatLng point = clusterItem.getPosition();
            boundsBuilder.include(point);
        }
        // The bounds span every point in the tapped cluster, and the camera then animates to fit
        // them with 200 px of padding.
        LatLngBounds bounds = boundsBuilder.build();
        // 根据边界bounds进行地图缩放以包含所有Marker
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
    }

    /**
     * 绘制背景图片
     * 根据集群中点的个数选择不同颜色的背景，单个点使用标记图标。
     * 背景按类别缓存在mBackDrawAbles中。
     */
    @Override
    public Drawable getDrawAble(int clusterNum) {
        // Computed on each call but used only when a band's circle is first created; for example,
        // at density 3.0 the radius is 300 px and the bitmap is 600 x 600.
        int radius = dp2px(mainActivity, CLUSTER_RADIUS_DP);
        int color;
        int key;
        // Bands are a single point, 2 to 49, 50 to 499, 500 to 4999, and 5000 or more; for
        // example, 120 points map to key 3. A count of 0 or below falls into the key 2 band.
        if (clusterNum == 1){
            key =1;
            Drawable d = mBackDrawAbles.get(key);
            if (d == null) {
                // A single point shows the plain marker icon rather than a circle.
                d = mainActivity.getResources().getDrawable(R.drawable.icon_openmap_mark);
                mBackDrawAbles.put(key, d);
            }
            return d;
        } else if (clusterNum < 50) {
            key = 2;
            Drawable d = mBackDrawAbles.get(key);
            if (d == null) {
                // Alpha rises and hue shifts toward red as the bands grow, so larger clusters look
                // denser.
                color = Color.argb(160, 200, 184, 10);
                d = new BitmapDrawable(null, drawCircle(radius, color));
                mBackDrawAbles.put(key, d);
            }
            return d;
        } else if (clusterNum < 500) {
            key = 3;
            Drawable d = mBackDrawAbles.get(key);
            if (d == null) {
                color = Color.argb(180, 210, 154, 6);
                d = new BitmapDrawable(null, drawCircle(radius, color));
                mBackDrawAbles.put(key, d);
            }
            return d;
        } else if (clusterNum < 5000) {
            key = 4;
            Drawable d = mBackDrawAbles.get(key);
            if (d == null) {
                color = Color.argb(200, 230, 114, 0);
                d = new BitmapDrawable(null, drawCircle(radius, color));
                mBackDrawAbles.put(key, d);
            }
            return d;
        } else {
            key = 5;
            Drawable d = mBackDrawAbles.get(key);
            if (d == null) {
                color = Color.argb(220, 215, 66, 2);
                d = new BitmapDrawable(null, drawCircle(radius, color));
                mBackDrawAbles.put(key, d);
            }

            return d;
        }
    }

    /**
     * Paints a filled disk of the given color into a square bitmap with sides of 2 × radius.
     */
    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap;
        Canvas canvas;
        Paint paint = new Paint();
        paint.setColor(color);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // A 360-degree arc with useCenter true fills the whole disk, and the bitmap corners stay
        // transparent.
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 33 dp at density
        // 1.5 is 49.5, which becomes 50.
        return (int) (dp * scale + 0.5f);
    }

}
