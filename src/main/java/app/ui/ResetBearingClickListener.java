/*
 * Turns the map back to north-up on click by animating host.aMap's camera to bearing 0. This
 * camera update changes only the bearing.
 */
package app.ui;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;

public final class ResetBearingClickListener implements View.OnClickListener {
    public final CompassController host;

    @Override
    public final void onClick(View v) {
        // 恢复北向
        host.aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
    }

    public ResetBearingClickListener(final CompassController host) {
        this.host = host;
    }
}
