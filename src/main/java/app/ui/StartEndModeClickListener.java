/*
 * Switches the marker dialog into start/end mode. It highlights its row, hides the other action
 * panels, the hint and the name field, shows the start/end settings, and sets selectedAction so
 * the confirm listener runs its time check. It then preselects a radio based on the route start
 * time in default shared preferences and prefills the route name stored there.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;

public final class StartEndModeClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View v) {
        MarkerDialogActivity markerDialog = this.activity;
        markerDialog.findViewById(R.id.lineStartAndEnd).setBackgroundResource(R.color.dialog_title_color);
        markerDialog.startAndEndText.setTextColor(markerDialog.getResources().getColor(R.color.dialog_title_color));
        markerDialog.dial1Layout.setVisibility(View.GONE);
        markerDialog.dial2Layout.setVisibility(View.GONE);
        markerDialog.deleteLayout.setVisibility(View.GONE);
        markerDialog.editLayout.setVisibility(View.GONE);
        markerDialog.navigateLayout.setVisibility(View.GONE);
        markerDialog.navigationModeLayout.setVisibility(View.GONE);

        markerDialog.contentLayout.setVisibility(View.VISIBLE);
        markerDialog.hintText.setVisibility(View.GONE);
        markerDialog.nameEdit.setVisibility(View.GONE);
        markerDialog.startEndSettingLayout.setVisibility(View.VISIBLE);
        // Clears any error left by an earlier confirm attempt before the panel appears.
        markerDialog.errorHintText.setVisibility(View.GONE);
        markerDialog.confirmButton.setText(R.string.confirm);

        markerDialog.selectedAction = "startEnd";
        // Reads the start that the confirm listener saves; 0 is the default when none is stored.
        long startTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).getLong("PREF_ROUTE_START_TIME", 0L);
        // Without a stored start time, only the start can be set
        if (startTime == 0) {
            markerDialog.startRadio.setChecked(true);
            markerDialog.endRadio.setEnabled(false);
        } else {
            // With a stored start, end is preselected, and the same error text view the confirm
            // check writes to shows that start time.
            markerDialog.endRadio.setChecked(true);
            markerDialog.errorHintText.setText(markerDialog.getString(R.string.hint_start_defined, AppUtils.formatTimestamp(startTime, 19)));
            markerDialog.errorHintText.setVisibility(View.VISIBLE);
        }

        String routeName = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).getString("PREF_ROUTE_NAME", "");
        // An empty stored name leaves the field's current text untouched.
        if (!"".equals(routeName)) {
            markerDialog.routeNameEdit.setText(routeName);
        }

    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public StartEndModeClickListener(MarkerDialogActivity markerDialogActivity) {
        this.activity = markerDialogActivity;
    }
}
