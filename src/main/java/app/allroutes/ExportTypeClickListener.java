/*
 * Switches the long-press route dialog into export mode. It highlights the output row, hides the
 * other action panels, shows the content area and export options, relabels the confirm button and
 * records "export" in pendingAction. The radio buttons are then preset from two saved preferences,
 * so the dialog reopens with the last chosen format and destination.
 */
package app.allroutes;

import android.view.View;
import android.widget.RadioButton;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

import app.ui.AppUtils;

final public class ExportTypeClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    public ExportTypeClickListener(LongPressRouteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final LongPressRouteListActivity a = activity;

        a.findViewById(R.id.lineOutput).setBackgroundResource(R.color.dialog_title_color);
        a.outputText.setTextColor(a.getResources().getColor(R.color.dialog_title_color));
        a.shareLayout.setVisibility(View.GONE);
        a.followLayout.setVisibility(View.GONE);
        a.editLayout.setVisibility(View.GONE);
        a.speedChartLayout.setVisibility(View.GONE);
        a.deleteLayout.setVisibility(View.GONE);
        a.navigateLayout.setVisibility(View.GONE);
        a.navigationModeLayout.setVisibility(View.GONE);
        a.adjustLayout.setVisibility(View.GONE);
        a.contentLayout.setVisibility(View.VISIBLE);
        a.exportInfoLayout.setVisibility(View.VISIBLE);
        a.nameEdit.setVisibility(View.GONE);
        a.hintText.setVisibility(View.GONE);
        a.confirmButton.setText(R.string.export);
        a.pendingAction = "export";

        // GPX is the fallback when the preference is unset; any stored value other than CSV, KML
        // or GPX checks the KMZ button.
        String exportType = AppUtils.getStringPref(a.context, "PREF_EXPORT_TYPE", "GPX");
        int checkedId;
        switch (exportType) {
            case "CSV":
                checkedId = R.id.rbCsv;
                break;
            case "KML":
                checkedId = R.id.rbKml;
                break;
            case "GPX":
                checkedId = R.id.rbGpx;
                break;
            default:
                checkedId = R.id.rbKmz;
                break;
        }
        ((RadioButton)a.findViewById(checkedId)).setChecked(true);

        // The same variable is reused for the destination; any value other than exactly PHONE
        // checks the Google Drive button.
        exportType = AppUtils.getStringPref(a.context, "PREF_EXPORT_TO", "PHONE");
        ((RadioButton)a.findViewById(exportType.equals("PHONE") ? R.id.rbPhone : R.id.rbGoogleDrive)).setChecked(true);
    }
}
