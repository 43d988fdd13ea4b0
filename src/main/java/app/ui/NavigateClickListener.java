/*
 * Switches the marker dialog into navigate mode. It highlights the navigate row and hides the
 * other action panels, the start/end settings, the hint and the name field. It then labels the
 * confirm button and sets selectedAction so the confirm listener returns the navigation mode.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;

public final class NavigateClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View v) {
        MarkerDialogActivity markerDialog = this.activity;
        markerDialog.findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
        markerDialog.navigateText.setTextColor(markerDialog.getResources().getColor(R.color.dialog_title_color));

        markerDialog.dial1Layout.setVisibility(View.GONE);
        markerDialog.dial2Layout.setVisibility(View.GONE);
        markerDialog.deleteLayout.setVisibility(View.GONE);
        markerDialog.editLayout.setVisibility(View.GONE);
        markerDialog.startAndEndLayout.setVisibility(View.GONE);
        markerDialog.startEndSettingLayout.setVisibility(View.GONE);

        markerDialog.contentLayout.setVisibility(View.VISIBLE);
        markerDialog.hintText.setVisibility(View.GONE);
        markerDialog.nameEdit.setVisibility(View.GONE);
        markerDialog.confirmButton.setText(R.string.confirm);

        markerDialog.selectedAction = "navigate";
        // Simulates a tap on the drive image, so its own click listener runs now, after the panel
        // is set up, just as a user tap would trigger it.
        markerDialog.driveImage.performClick();
    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public NavigateClickListener(MarkerDialogActivity markerDialogActivity) {
        this.activity = markerDialogActivity;
    }
}
