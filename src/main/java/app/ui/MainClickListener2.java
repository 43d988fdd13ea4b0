/*
 * Click listener that calls MainActivity.openRouteList each time its view is tapped.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;

public final class MainClickListener2 implements View.OnClickListener {

    public MainClickListener2(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.openRouteList();
    }

    public final MainActivity activity;

}
