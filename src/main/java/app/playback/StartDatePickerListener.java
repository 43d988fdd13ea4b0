/*
 * Opens a 24-hour date-time picker for the start of the replay window, seeded with the fragment's
 * startTime, and passes the choice to a StartDateListener built for that fragment.
 */
package app.playback;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.Date;

/**
 * Opens the start timestamp picker.
 */
public final class StartDatePickerListener implements View.OnClickListener {
    public final AnimationSettingsFragment fragment;

    public StartDatePickerListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The picker is shown through the host activity's fragment manager, so routeActivity must
        // be set before a click arrives.
        FragmentManager fragmentManager = fragment.routeActivity.getSupportFragmentManager();
        StartDateListener listener = new StartDateListener(fragment);
        Date initialDate = new Date(fragment.startTime);
        new SlideDateTimePicker.Builder(fragmentManager).setListener(listener)
                .setInitialDate(initialDate).setIs24HourTime(true).build().show();
    }
}
