/*
 * Click handler that closes the progress panel of the route detail activity, hiding progressLayout
 * and setting progressShown to false so the flag matches the hidden panel.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public final class InfoPanelCloseListener implements View.OnClickListener {
    public final MyRouteDetailActivity activity;

    @Override
    public final void onClick(View view) {
        MyRouteDetailActivity activity = this.activity;
        // 8 is GONE. progressShown is kept in step with the panel.
        activity.progressLayout.setVisibility(8);
        activity.progressShown = false;
    }

    public InfoPanelCloseListener(MyRouteDetailActivity myRouteDetailActivity) {
        this.activity = myRouteDetailActivity;
    }
}
