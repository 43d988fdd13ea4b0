/*
 * Click listener that sends any click on its view to the main activity's route list, whichever
 * view fired it.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.openRouteList();
    }

}
