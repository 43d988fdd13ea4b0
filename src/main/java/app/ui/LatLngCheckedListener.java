/*
 * Reacts to the show-latitude-and-longitude switch. It stores the choice in default shared
 * preferences and keeps it on the main activity. It then rewrites the snippet of every selected
 * marker that has a map marker, so the change shows at once. Unselected markers keep their old
 * snippet.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.bean.MarkerBean;

public final class LatLngCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean toggle) {
        // Show/hide the latitude/longitude in the marker snippets.
        MainActivity mainActivity = activity;
        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("PREF_SHOW_LATITUDE_LONGITUDE", toggle);
        // apply updates the in-memory preferences at once and writes to disk asynchronously; the
        // activity field below carries the value for the running session.
        editor.apply();
        mainActivity.showLatLng = toggle;

        MarkerOverlayManager markerManager = mainActivity.markerListController;
        for (MarkerBean markerBean : markerManager.markers) {
            if (markerBean.getSelected()) {
                Marker marker = markerManager.idMap.getMarker(markerBean.getMid());
                MainActivity mainActivity1 = markerManager.activity;
                // A marker id missing from idMap gives null and that marker is skipped.
                if (marker != null) {
                    LatLng latLng = new LatLng(markerBean.getLatitude(), markerBean.getLongitude());
                    marker.setSnippet(AppUtils.formatTimestamp(markerBean.getMakeTime(), 19) + AppUtils.formatLatLing2(mainActivity1.sixDecimalFormat, latLng, mainActivity1.showLatLng));
                }
            }
        }
    }

    public LatLngCheckedListener(MainActivity activity) {
        this.activity = activity;
    }
}
