/*
 * Closes the long-press route activity with result code 5 and no Intent, so the caller receives
 * only the code.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class CancelClickListener3 implements android.view.View.OnClickListener {
    public final LongPressRouteListActivity activity;

    @Override
    public final void onClick(View view) {
        LongPressRouteListActivity theActivity = this.activity;
        theActivity.setResult(5);
        theActivity.finish();
    }

    public CancelClickListener3(LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
