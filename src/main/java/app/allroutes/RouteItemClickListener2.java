/*
 * Click handler for the route photo thumbnails. It hides the route info and the thumbnail strip,
 * shows the full photo layout, and sets both currentPhotoIndex and the pager to the clicked
 * position. It then calls moveToPhoto and updatePhotoInfo.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public final class RouteItemClickListener2 implements AdapterView.OnItemClickListener {
    public final MyRouteDetailActivity activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        MyRouteDetailActivity activity = this.activity;
        // 8 is View.GONE and 0 is View.VISIBLE.
        activity.routeInfoLayout.setVisibility(8);
        activity.smallPhotoScroll.setVisibility(8);
        activity.photoLayout.setVisibility(0);
        // currentPhotoIndex and the pager page are both set before moveToPhoto and updatePhotoInfo
        // run.
        activity.currentPhotoIndex = position;
        activity.photoPager.setCurrentItem(position);
        activity.moveToPhoto();
        activity.updatePhotoInfo();
    }

    public RouteItemClickListener2(MyRouteDetailActivity myRouteDetailActivity) {
        this.activity = myRouteDetailActivity;
    }
}
