/*
 * Opens the activity's time picker tagged end, seeded with LocationPeriodActivity's endHour and
 * endMinute.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.LocationPeriodActivity;

// Listener for clicking the end period of time
public final class EndPeriodClickListener implements View.OnClickListener {
    public final LocationPeriodActivity activity;

    @Override
    public final void onClick(View v) {
        // These values are static, so every instance of the activity shares them.
        this.activity.showTimePicker("end", LocationPeriodActivity.endHour, LocationPeriodActivity.endMinute);
    }

    public EndPeriodClickListener(LocationPeriodActivity callback) {

        this.activity = callback;
    }
}
