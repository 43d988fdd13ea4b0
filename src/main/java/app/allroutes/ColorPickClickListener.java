/*
 * Opens the color picker screen for a result and passes the activity's current routeColor as an
 * extra. The picked color comes back to the activity's result handling under request code 128.
 */
package app.allroutes;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.ColorPickerActivity;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class ColorPickClickListener implements View.OnClickListener {
    public final LongPressRouteListActivity activity;

    @Override
    public void onClick(final View view) {
        final LongPressRouteListActivity theActivity;
        theActivity = activity;
        final Intent i = new Intent(theActivity.context, ColorPickerActivity.class);
        i.putExtra("com.example.android.allmylocations.routeColor", theActivity.routeColor);
        theActivity.startActivityForResult(i, 128);
    }

    public ColorPickClickListener(final LongPressRouteListActivity activity) {
        this.activity = activity;
    }
}
