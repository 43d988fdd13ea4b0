/*
 * Click listener that launches LocationPeriodActivity for a result under request code 124, so
 * MainActivity receives the outcome in onActivityResult with that code.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.LocationPeriodActivity;
import com.privilia.android.allmylocations.MainActivity;

public final class OpenPeriodClickListener implements View.OnClickListener {

    public OpenPeriodClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final Intent configIntent = new Intent(activity.context, LocationPeriodActivity.class);
        activity.startActivityForResult(configIntent, 124);
    }

    public final MainActivity activity;

}
