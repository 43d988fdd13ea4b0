/*
 * Switches the long-press dialog into delete mode. It logs an analytics event, highlights the
 * delete tab, hides every other option panel, relabels the confirm button and sets pendingAction
 * to "delete". ConfirmClickListener then answers with result code 3.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.umeng.analytics.MobclickAgent;

public final class DeleteRouteClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    @Override
    public void onClick(final View view) {
        final LongPressRouteListActivity theActivity;
        theActivity = this.activity;
        MobclickAgent.onEvent(theActivity.context, "DeleteRoute");
        theActivity.findViewById(R.id.lineDelete).setBackgroundResource(R.color.dialog_title_color);
        theActivity.deleteText.setTextColor(theActivity.getResources().getColor(R.color.dialog_title_color));
        // The hint depends on how the dialog was opened. A long press in the route list gets the
        // route hint, and an info window or marker overflow click gets the marker hint. Any other
        // action keeps the text already in the view.
        if ("ACTION_LONGPRESS_ROUTELIST".equals(theActivity.action)) {
            theActivity.deleteText.setText(R.string.deleteRouteHint);
        } else if ("ACTION_CLICK_INFOWINDOW".equals(theActivity.action) || "ACTION_CLICK_MARKER_OVERFLOW".equals(theActivity.action)) {
            theActivity.deleteText.setText(R.string.deleteMarkerHint);
        }
        theActivity.shareLayout.setVisibility(View.GONE);
        theActivity.followLayout.setVisibility(View.GONE);
        theActivity.editLayout.setVisibility(View.GONE);
        theActivity.speedChartLayout.setVisibility(View.GONE);
        theActivity.outputLayout.setVisibility(View.GONE);
        theActivity.navigateLayout.setVisibility(View.GONE);
        theActivity.navigationModeLayout.setVisibility(View.GONE);
        theActivity.adjustLayout.setVisibility(View.GONE);
        theActivity.contentLayout.setVisibility(View.VISIBLE);
        theActivity.nameEdit.setVisibility(View.GONE);
        theActivity.confirmButton.setText(R.string.delete);
        theActivity.pendingAction = "delete";
    }

    public DeleteRouteClickListener(final LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
