/*
 * Handles taps on a map marker's info window. It records the marker on the main activity and, when
 * the marker carries a Bundle, opens the marker dialog with its name, type and time under request
 * code 101.
 */
package app.ui;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.privilia.android.allmylocations.MainActivity;

public final class InfoWindowClickListener implements AMap.OnInfoWindowClickListener{
    public final MainActivity activity;

    public InfoWindowClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
        // This is set before the Bundle check, so a marker without a Bundle still becomes the
        // editing marker but opens no dialog.
        activity.editingMarker = marker;
        Bundle bundle = (Bundle)marker.getObject();

        if(bundle != null){
            String markerType = bundle.getString("PREF_MARKER_TYPE");    //could be null
            // A missing time key reads as 0.
            long markerTime = bundle.getLong("PREF_MARKER_TIME");
            // The activity's shared intent is reused, so any extra not set here keeps its earlier
            // value.
            activity.markerDialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_action", "ACTION_CLICK_INFOWINDOW");
            activity.markerDialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerName", marker.getTitle());
            activity.markerDialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerType", markerType);
            activity.markerDialogIntent.putExtra("com.example.android.allmylocations.intentExtraName_markerTime", markerTime);
            activity.startActivityForResult(activity.markerDialogIntent, 101);
        }
    }
}
