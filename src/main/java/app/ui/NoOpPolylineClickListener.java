/*
 * A polyline click listener whose callback has no effect on anything. Its static instance lets
 * callers reuse one object wherever polyline clicks should be ignored.
 */
package app.ui;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polyline;
import com.privilia.android.allmylocations.MainActivity;

public final class NoOpPolylineClickListener implements AMap.OnPolylineClickListener {
    public final static NoOpPolylineClickListener instance = new NoOpPolylineClickListener();

    @Override
    public final void onPolylineClick(Polyline polyine) {
        // notOperation
        int requestCode = MainActivity.NO_REQUEST_CODE;
    }
}
