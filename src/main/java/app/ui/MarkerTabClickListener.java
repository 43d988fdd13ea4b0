/*
 * Each instance is tied to one marker color index, and a click selects that index in the marker
 * dialog; when it is already the current index, nothing happens.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;

public final class MarkerTabClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;
    public final int index;
    @Override
    public final void onClick(View view) {
        MarkerDialogActivity markerDialogActivity = activity;
        if (index != markerDialogActivity.markerColorIndex) {
            markerDialogActivity.setMarkerColorIndex(index);
        }
    }

    public MarkerTabClickListener(MarkerDialogActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
