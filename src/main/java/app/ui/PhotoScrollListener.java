/*
 * Follows horizontal scrolling of the photo strip and keeps a single map marker on the photo now
 * under the scroll position. The marker shows the photo's time and formatted coordinates, and the
 * camera pans there.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.privilia.android.allmylocations.bean.PhotoBean;

public final class PhotoScrollListener implements View.OnTouchListener {
    public final PhotoPanel controller;

    public PhotoScrollListener(PhotoPanel photoPanel) {
        this.controller = photoPanel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        PhotoPanel c = controller;
        
        int action = event.getAction();

        // Only move events that change the index act. The index is scrollX divided by thumbStride,
        // e.g. scrollX 250 with stride 120 gives 2.
        if (action == MotionEvent.ACTION_MOVE && c.currentIndex != v.getScrollX()/c.thumbStride) {
            // The index is stored before the range check, so an out-of-range index is remembered
            // and later moves to the same index do nothing.
            c.currentIndex = v.getScrollX()/c.thumbStride;

            if (c.currentIndex < 0 || c.currentIndex >= c.photos.size()) {
                return false;
            }
            PhotoBean bean = c.photos.get(c.currentIndex);

            // mark the selected photo on the map
            double latitude = bean.getLatitude();
            double longitude = bean.getLongitude();

            // Photos with both coordinates within 1e-5 of zero are skipped, and the marker stays
            // where it was.
            if(Math.abs(latitude) < 1E-5 && Math.abs(longitude) < 1E-5){
                return false;
            }
            long takeTime = bean.getTakeTime();

            LatLng photoPos = new LatLng(latitude, longitude);
            // The marker is created once, on the first usable photo and only if the map exists;
            // later photos reuse it.
            if(c.locationMarker == null) {
                if(c.map == null){
                    return false;
                }
                c.locationMarker = c.map.addMarker(new MarkerOptions()
                                .position(photoPos)
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(210.0F))
                                .title(AppUtils.formatTimestamp(takeTime, 19))
                                .snippet(AppUtils.formatLatLing(c.coordFormat, latitude, longitude, c.visible))
                );
                c.locationMarker.showInfoWindow();
                c.activity.infoMarker = c.locationMarker;
            } else {
                // The info window is hidden before the updates and shown after them, so it
                // displays the new title and snippet.
                c.locationMarker.hideInfoWindow();
                c.locationMarker.setPosition(photoPos);
                c.locationMarker.setTitle(AppUtils.formatTimestamp(takeTime, 19));
                c.locationMarker.setSnippet(AppUtils.formatLatLing(c.coordFormat, latitude, longitude, c.visible));
                c.locationMarker.showInfoWindow();
                c.activity.infoMarker = c.locationMarker;
            }

            if(c.map != null){
                c.map.animateCamera(CameraUpdateFactory.newLatLng(photoPos));
            }
        }
        // Returning false leaves the touch unconsumed, so the view still scrolls.
        return false;
    }

}
