/*
 * Opens the create-route dialog on a long click; returning true consumes the event, so no ordinary
 * click follows.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    @Override
    public final boolean onLongClick(View view) {
        activity.showCreateRouteDialog();
        return true;
    }
    public MainLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

}
