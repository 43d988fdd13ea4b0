/*
 * Touch listener for a scrolling strip. It works out the photo index from the scroll offset and
 * calls moveToPhoto only when that index changes, and returns false so the view still handles the
 * touch and scrolls.
 */
package app.allroutes;

import android.view.MotionEvent;
import android.view.View;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import java.util.Objects;

public final class RoutePageScrollListener implements View.OnTouchListener {
    public final MyRouteDetailActivity activity;

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        MyRouteDetailActivity activity = this.activity;
        Objects.requireNonNull(activity);

        // Action 2 is MotionEvent.ACTION_MOVE. The index is computed with integer division, so
        // scrollX 250 with itemWidth 100 gives photo 2; itemWidth must not be zero.
        if (motionEvent.getAction() == 2) {
            if (activity.currentPhotoIndex != v.getScrollX() / activity.itemWidth) {
                activity.currentPhotoIndex = v.getScrollX() / activity.itemWidth;
                activity.moveToPhoto();
            }
        }
        return false;
    }

    public RoutePageScrollListener(MyRouteDetailActivity myRouteDetailActivity) {
        this.activity = myRouteDetailActivity;
    }
}
