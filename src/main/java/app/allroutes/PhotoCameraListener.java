/*
 * Keeps the photo activity's compass turned to the map bearing by rotating it on every camera
 * change. The change-finished callback does nothing.
 */
package app.allroutes;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

public class PhotoCameraListener implements AMap.OnCameraChangeListener
{
    public final RoutePhotoActivity32 activity;

    public PhotoCameraListener(RoutePhotoActivity32 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        activity.compassController.rotateTo(cameraPosition.bearing);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {

    }
}
