/*
 * Ends the long-press route list screen when the attached view is clicked, reporting
 * RESULT_CANCELED to whichever activity started it.
 */
package app.allroutes;

import android.app.Activity;
import android.view.View;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class CancelClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    public CancelClickListener(LongPressRouteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The result is set before finish() so it is delivered with the closing activity.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
