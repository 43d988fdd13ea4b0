/*
 * Switches the marker dialog into edit mode. It records an analytics event, highlights the edit
 * row, hides the other action panels and the hint, and relabels the confirm button. Only when the
 * dialog was opened from an info window click does it set selectedAction to editMarker and show
 * the name field and color picker.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;
import com.umeng.analytics.MobclickAgent;

public final class EditMarkerClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View v) {
        MarkerDialogActivity markerDialog = this.activity;
        MobclickAgent.onEvent(markerDialog.context, "EditMarker");
        markerDialog.findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
        markerDialog.editText.setTextColor(markerDialog.getResources().getColor(R.color.dialog_title_color));

        markerDialog.dial1Layout.setVisibility(View.GONE);
        markerDialog.dial2Layout.setVisibility(View.GONE);
        markerDialog.deleteLayout.setVisibility(View.GONE);
        markerDialog.navigateLayout.setVisibility(View.GONE);
        markerDialog.navigationModeLayout.setVisibility(View.GONE);
        markerDialog.startAndEndLayout.setVisibility(View.GONE);

        markerDialog.contentLayout.setVisibility(View.VISIBLE);
        markerDialog.hintText.setVisibility(View.GONE);

        // For any other opening action, selectedAction is left as it was, so the confirm button
        // keeps doing whatever the previous value selects.
        if ("ACTION_CLICK_INFOWINDOW".equals(markerDialog.action)) {
            markerDialog.selectedAction = "editMarker";
            markerDialog.nameEdit.setVisibility(View.VISIBLE);
            markerDialog.nameEdit.requestFocus();
            // Places the cursor after the existing name; an empty name skips this.
            if (markerDialog.markerName.length() > 0) {
                markerDialog.nameEdit.setSelection(markerDialog.markerName.length());
            }

            markerDialog.findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
            // The color index comes from an extra of the launching intent and defaults to 0 when
            // absent.
            markerDialog.setMarkerColorIndex(markerDialog.getIntent().getIntExtra("com.example.android.allmylocations.intentExtraName_markerColorId", 0));
        }

        markerDialog.confirmButton.setText(R.string.save);
    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public EditMarkerClickListener(MarkerDialogActivity markerDialogActivity) {
        this.activity = markerDialogActivity;
    }
}
