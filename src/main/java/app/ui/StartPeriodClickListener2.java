/*
 * Opens the activity's time picker tagged start, seeded with LocationPeriodActivity's startHour
 * and startMinute.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.LocationPeriodActivity;

// Listener for clicking the start period of time
public final class StartPeriodClickListener2 implements View.OnClickListener {
    public final LocationPeriodActivity activity;

    @Override
    public final void onClick(View v) {
        // These values are static, so every instance of the activity shares them.
        this.activity.showTimePicker("start", LocationPeriodActivity.startHour, LocationPeriodActivity.startMinute);
    }

    public StartPeriodClickListener2(LocationPeriodActivity callback) {

        this.activity = callback;
    }
}
