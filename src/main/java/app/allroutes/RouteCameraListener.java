/*
 * Camera listener for the route detail map: it rotates the compass to the bearing of every camera
 * change while the map moves, and does nothing when the move finishes.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public class RouteCameraListener
        implements AMap.OnCameraChangeListener {
    public final MyRouteDetailActivity activity;

    @Override
    public void onCameraChange(CameraPosition position) {
        // Keep the compass in step with the map bearing.
        activity.compassController.rotateTo(position.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
    }

    public RouteCameraListener(MyRouteDetailActivity activity) {
        this.activity = activity;
    }
}
