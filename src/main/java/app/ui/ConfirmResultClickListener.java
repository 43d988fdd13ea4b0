/*
 * Handles the marker dialog's confirm button. It reads the activity's selectedAction, which the
 * action listeners set, turns it into a result code plus intent extras, and finishes the activity.
 * For the start/end action it first checks the marker time against the route time already stored
 * in default shared preferences. It then saves the new time and the route name there. A failed
 * check shows an error hint and keeps the dialog open.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;

public final class ConfirmResultClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View v) {
        MarkerDialogActivity markerDialog = this.activity;
        Intent result = new Intent();

        // Deletion returns result code 13 with no data intent.
        if ("delete".equals(markerDialog.selectedAction)) {
            markerDialog.setResult(13);
        } else if ("newMarkerName".equals(markerDialog.selectedAction) || "editMarker".equals(markerDialog.selectedAction)) {
            // Creating and editing both return the sanitized name and the current color index
            // under result code 1.
            result.putExtra("com.privilia.android.allmylocations.intentExtraName_markerName", AppUtils.sanitizeText(markerDialog.nameEdit.getText().toString()));
            result.putExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", markerDialog.markerColorIndex);
            markerDialog.setResult(1, result);
        } else if ("navigate".equals(markerDialog.selectedAction)) {
            // Returns the chosen navigation mode under result code 7.
            result.putExtra("com.privilia.android.allmylocations.navigationMode", markerDialog.navigationMode);
            markerDialog.setResult(7, result);
        } else {

            // Any other action value, null included, returns here without setting a result or
            // finishing, so the click has no effect.
            if (!"startEnd".equals(markerDialog.selectedAction)) {
                return;
            }

            String startOrEnd = "";

            String msg;
            // To set a start, an end time of 0 means none is stored, so the check runs only when
            // an end exists. It fails when that end is at or before the marker time, e.g. a stored
            // end of 1500 with a marker time of 1500.
            if (markerDialog.startRadio.isChecked()) {
                long currentEndTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).getLong("PREF_ROUTE_END_TIME", 0L);
                // check start time and end time
                if (currentEndTime > 0 && currentEndTime <= markerDialog.markerTime) {
                    // On failure the hint shows both times, and the method returns before anything
                    // is saved or the dialog finishes.
                    msg = markerDialog.getString(R.string.hint_start_before_end, AppUtils.formatTimestamp(markerDialog.markerTime, 19), AppUtils.formatTimestamp(currentEndTime, 19));
                    markerDialog.errorHintText.setText(msg);
                    markerDialog.errorHintText.setTextColor(markerDialog.resources.getColor(R.color.yellow));
                    markerDialog.errorHintText.setVisibility(View.VISIBLE);
                    return;
                }

                SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).edit();
                editor.putLong("PREF_ROUTE_START_TIME", markerDialog.markerTime);
                editor.apply();
                startOrEnd = "start";
                result.putExtra("com.privilia.android.allmylocations.intentExtraName_startOrEnd", startOrEnd);
            } else if (markerDialog.endRadio.isChecked()) {
                // The stored start defaults to 0, so with no start any positive marker time
                // passes. A stored start of 2000 rejects marker times of 2000 or less.
                long currentStartTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).getLong("PREF_ROUTE_START_TIME", 0L);
                // check start time and end time
                if (currentStartTime >= markerDialog.markerTime) {
                    msg = markerDialog.getString(R.string.hint_start_before_end, AppUtils.formatTimestamp(currentStartTime, 19), AppUtils.formatTimestamp(markerDialog.markerTime, 19));
                    markerDialog.errorHintText.setText(msg);
                    markerDialog.errorHintText.setTextColor(markerDialog.resources.getColor(R.color.yellow));
                    markerDialog.errorHintText.setVisibility(View.VISIBLE);
                    return;
                }

                SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).edit();
                editor.putLong("PREF_ROUTE_END_TIME", markerDialog.markerTime);
                editor.apply();
                startOrEnd = "end";
                result.putExtra("com.privilia.android.allmylocations.intentExtraName_startOrEnd", startOrEnd);
            }

            // Reached for either radio and also when neither is checked. In that case no
            // startOrEnd extra is added, but the route name is still saved and result 18 returned.
            msg = AppUtils.sanitizeText(markerDialog.routeNameEdit.getText().toString());
            SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(markerDialog).edit();
            editor.putString("PREF_ROUTE_NAME", msg);
            editor.apply();
            markerDialog.setResult(18, result);
        }

        markerDialog.finish();
    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public ConfirmResultClickListener(MarkerDialogActivity markerDialogActivity) {
        this.activity = markerDialogActivity;
    }
}
