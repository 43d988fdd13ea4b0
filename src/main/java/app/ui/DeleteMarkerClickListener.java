/*
 * Switches the marker dialog into delete mode when its delete entry is tapped. It records an
 * analytics event, highlights the delete row, hides the other action panels and the name field,
 * and relabels the confirm button. It also sets selectedAction so the confirm listener returns the
 * delete result.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;
import com.privilia.android.allmylocations.R;
import com.umeng.analytics.MobclickAgent;

public final class DeleteMarkerClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;

    @Override
    public final void onClick(View v) {
        MarkerDialogActivity markerDialog = this.activity;
        MobclickAgent.onEvent(markerDialog.context, "DeleteMarker");
        markerDialog.findViewById(R.id.lineDelete).setBackgroundResource(R.color.dialog_title_color);
        markerDialog.deleteText.setTextColor(markerDialog.getResources().getColor(R.color.dialog_title_color));

        // The delete-marker hint replaces the label only when the dialog was opened from an info
        // window click; otherwise the label keeps its text.
        if ("ACTION_CLICK_INFOWINDOW".equals(markerDialog.action)) {
            markerDialog.deleteText.setText(R.string.hint_delete_marker);
        }

        markerDialog.dial1Layout.setVisibility(View.GONE);
        markerDialog.dial2Layout.setVisibility(View.GONE);
        markerDialog.editLayout.setVisibility(View.GONE);
        markerDialog.navigateLayout.setVisibility(View.GONE);
        markerDialog.navigationModeLayout.setVisibility(View.GONE);
        markerDialog.startAndEndLayout.setVisibility(View.GONE);

        markerDialog.contentLayout.setVisibility(View.VISIBLE);
        markerDialog.nameEdit.setVisibility(View.GONE);
        markerDialog.confirmButton.setText(R.string.delete);

        // Set last; the confirm listener decides what to return from this value.
        markerDialog.selectedAction = "delete";
    }

    /**
     *
     * @param markerDialogActivity The object to operate this task
     */
    public DeleteMarkerClickListener(MarkerDialogActivity markerDialogActivity) {
        this.activity = markerDialogActivity;
    }
}
