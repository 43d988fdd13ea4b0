/*
 * Hides the route name hint and the route name input in the marker dialog when the bound compound
 * button becomes checked.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;

public final class CheckedRouteHintListener implements CompoundButton.OnCheckedChangeListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecking leaves both views as they are; this listener never makes them visible again.
        if (checked) {
            this.activity.findViewById(R.id.tvRouteNameHint).setVisibility(View.GONE);
            this.activity.findViewById(R.id.etRouteName).setVisibility(View.GONE);
        }

    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public CheckedRouteHintListener(MarkerDialogActivity markerDialogActivity) {

        this.activity = markerDialogActivity;
    }
}
