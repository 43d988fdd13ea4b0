/*
 * Turns a click on the confirm button into an activity result, choosing what to return from the
 * pendingAction string that the option click listeners set earlier. Each recognised action puts
 * its values into an Intent under fixed extra keys, sets its own result code, and the activity
 * then finishes. An unrecognised action, or invalid route-edit input, returns early and leaves the
 * dialog open. The "delete" case sets only the code, with no Intent.
 */
package app.allroutes;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

import app.ui.AppUtils;
import app.util.StringUtils;

public final class ConfirmClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    @Override
    public void onClick(View view) {
        Intent intent;
        final LongPressRouteListActivity theActivity;
        theActivity = activity;
        if ("delete".equals(theActivity.pendingAction)) {
            theActivity.setResult(3);
        } else {
            String routeName;
            if ("editRoute".equals(theActivity.pendingAction)) {
                routeName = AppUtils.sanitizeText(theActivity.routeNameEdit.getText().toString());
                // Validation fails silently: an empty sanitized name, or a start time that is not
                // before the end time, keeps the dialog open with no message.
                if (routeName.equals("") || theActivity.startTime >= theActivity.endTime) {
                    return;
                }

                // Widths outside 0 to 40 inclusive also abort. For example, 41 returns here, while
                // 0 and 40 pass.
                if ((theActivity.routeWidth < 0) || (theActivity.routeWidth > 40)) {
                    return;
                }
                // The stored maximum accuracy is the fallback. If the field is empty or not an
                // integer, parseInt throws, the exception is swallowed and this default is sent.
                int accuracy = AppUtils.getMaxAccuracy(theActivity.context);
                try {
                    final String accuracyString = theActivity.maxAccuracyEdit.getText().toString();
                    accuracy = Integer.parseInt(accuracyString);
                } catch (Exception ignored) {
                }
                // This checkbox sets the setAsDefault extra for a route edit; the adjust branch
                // reads a different checkbox.
                final CheckBox defaultValue = theActivity.findViewById(R.id.cbxDefaultSetting1);
                Log.d("AllMyLocations", StringUtils.newStringBuilder("color:0x")
                        .append(Integer.toHexString(theActivity.routeColor).toUpperCase())
                        .append(", width:").append(theActivity.routeWidth).toString());
                intent = new Intent();
                intent.putExtra("com.privilia.android.allmylocations.routeName", routeName);
                intent.putExtra("com.privilia.android.allmylocations.routeDesc",
                        AppUtils.sanitizeText(theActivity.routeDescEdit.getText().toString()));
                intent.putExtra("com.privilia.android.allmylocations.routeType",
                        theActivity.routeType);
                intent.putExtra("com.privilia.android.allmylocations.routeStart", theActivity.startTime);
                intent.putExtra("com.privilia.android.allmylocations.routeEnd", theActivity.endTime);
                intent.putExtra("com.privilia.android.allmylocations.routeAccuracy", accuracy);
                intent.putExtra("com.privilia.android.allmylocations.routeColor", theActivity.routeColor);
                intent.putExtra("com.privilia.android.allmylocations.routeWidth", theActivity.routeWidth);
                intent.putExtra("com.privilia.android.allmylocations.setAsDefault", defaultValue.isChecked());
                theActivity.setResult(4, intent);
            } else if ("newMarkerName".equals(theActivity.pendingAction) || "editMarker".equals(theActivity.pendingAction)) {
                intent = new Intent();
                routeName = AppUtils.sanitizeText(theActivity.nameEdit.getText().toString());
                intent.putExtra("com.privilia.android.allmylocations.intentExtraName_markerName", routeName);
                intent.putExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", theActivity.markerColorIndex);
                theActivity.setResult(4, intent);
            } else if ("navigate".equals(theActivity.pendingAction)) {
                intent = new Intent();
                intent.putExtra("com.privilia.android.allmylocations.navigationMode", theActivity.travelMode);
                theActivity.setResult(7, intent);
            } else if ("export".equals(theActivity.pendingAction)) {
                final String exportType;
                // The radio buttons are tested in the order GPX, CSV, KMZ, and KML is chosen when
                // none of those three is ticked.
                exportType = (((RadioButton) theActivity.findViewById(R.id.rbGpx)).isChecked()) ?
                        "GPX" : ((((RadioButton) theActivity.findViewById(R.id.rbCsv)).isChecked()) ? "CSV" : (((((RadioButton) theActivity.findViewById(R.id.rbKmz)).isChecked()) ? "KMZ" : "KML")));

                final String exportTo;
                exportTo = (((RadioButton) theActivity.findViewById(R.id.rbGoogleDrive)).isChecked()) ?
                        "GOOGLEDRIVE" : "PHONE";
                // The chosen type and target are written to preferences as well as being returned
                // in the Intent.
                AppUtils.putStringPref(theActivity.context, "PREF_EXPORT_TYPE", exportType);
                AppUtils.putStringPref(theActivity.context, "PREF_EXPORT_TO", exportTo);
                intent = new Intent();
                intent.putExtra("com.privilia.android.allmylocations.exportType", exportType);
                intent.putExtra("com.privilia.android.allmylocations.exportTo", exportTo);
                theActivity.setResult(8, intent);
            } else if ("adjust".equals(theActivity.pendingAction)) {
                final CheckBox defaultValue = theActivity.findViewById(R.id.cbxDefaultSetting2);
                // When AppUtils.isDeadlinePassed is true and the clock is past a fixed cutoff, the
                // payment screen is opened by class name and no result is set. The code still
                // reaches finish below, so the dialog closes.
                if (AppUtils.isDeadlinePassed(theActivity.context) && (System.currentTimeMillis() > AppUtils.dateToMillis(2022, 5, 1))) {
                    theActivity.startActivity(new Intent().setClassName(theActivity.context, "com.privilia.android.allmylocations.pay.MyPayjsActivity"));
                } else {
                    intent = new Intent();
                    // The spinner's selected index, arrowFrequencyIndex, is sent under this key.
                    // Both checkboxes are sent as 1 when ticked and 0 otherwise.
                    intent.putExtra("com.privilia.android.allmylocations.markDuration", theActivity.arrowFrequencyIndex);
                    intent.putExtra("com.privilia.android.allmylocations.markStop", theActivity.autoMarkStopCheckBox.isChecked() ? 1 : 0);
                    intent.putExtra("com.privilia.android.allmylocations.markDistance", theActivity.mark1kmCheckBox.isChecked() ? 1 : 0);
                    intent.putExtra("com.privilia.android.allmylocations.setAsDefault", defaultValue.isChecked());
                    theActivity.setResult(9, intent);
                }
            } else {
                return;
            }
        }
        // Every branch reaches this line except the early returns, and that includes the payment
        // redirect.
        theActivity.finish();
    }


    public ConfirmClickListener(final LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
