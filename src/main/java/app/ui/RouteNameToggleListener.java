/*
 * Reveals the route-name hint and input in the marker dialog activity when its button becomes
 * checked, and moves focus into the input so a name can be typed at once.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;

import java.util.Objects;

public final class RouteNameToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final MarkerDialogActivity markerActivity;

	public RouteNameToggleListener(MarkerDialogActivity markerActivity) {
		this.markerActivity = markerActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Activity activity = markerActivity;
		Objects.requireNonNull(activity);
		// Unchecking does nothing, so once shown the name fields stay visible.
		if (isChecked) {
			activity.findViewById(R.id.tvRouteNameHint).setVisibility(View.VISIBLE);
			EditText et = activity.findViewById(R.id.etRouteName);
			et.setVisibility(View.VISIBLE);
			et.requestFocus();
		}
	}
}
