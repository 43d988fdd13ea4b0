/*
 * Puts the long-press route dialog into navigation mode. It highlights the navigate row, hides the
 * other action panels, shows the content area without the name field or hint, and stores
 * "navigate" as pendingAction.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

final public class NavigateClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    public NavigateClickListener(LongPressRouteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final LongPressRouteListActivity a = activity;
        a.findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
        a.navigateText.setTextColor(a.getResources().getColor(R.color.dialog_title_color));
        a.deleteLayout.setVisibility(View.GONE);
        a.editLayout.setVisibility(View.GONE);
        a.shareLayout.setVisibility(View.GONE);
        a.followLayout.setVisibility(View.GONE);
        a.speedChartLayout.setVisibility(View.GONE);
        a.outputLayout.setVisibility(View.GONE);
        a.adjustLayout.setVisibility(View.GONE);
        a.contentLayout.setVisibility(View.VISIBLE);
        a.hintText.setVisibility(View.GONE);
        a.nameEdit.setVisibility(View.GONE);
        // The label is set back to the generic confirm text because export mode replaces it with
        // the export string.
        a.confirmButton.setText(R.string.confirm);
        a.pendingAction = "navigate";
        // performClick runs the drive icon's own click listener right away, so the drive option is
        // selected each time this panel opens.
        a.driveIcon.performClick();
    }
}
