/*
 * A shared click handler reached through the single INSTANCE field. A click only reads
 * LongPressRouteListActivity.defaultValue into a local variable and discards it, so nothing
 * changes on screen.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class IgnoreClickListener implements android.view.View.OnClickListener {
    public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

    public IgnoreClickListener() {
    }

    @Override
    public final void onClick(View view) {
        int ignored = LongPressRouteListActivity.defaultValue;
    }
}
