/*
 * Opens a 24-hour date-time picker for the end of the replay window, starting at the fragment's
 * current endTime and handing the chosen value to an EndDateListener built for the same fragment.
 */
package app.playback;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.Date;

/**
 * Opens the end timestamp picker.
 */
public final class EndDatePickerListener implements View.OnClickListener {
    public final AnimationSettingsFragment fragment;

    public EndDatePickerListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Uses the host activity's fragment manager, so routeActivity must already be set by the
        // fragment's onCreate.
        FragmentManager supportFragmentManager = fragment.routeActivity.getSupportFragmentManager();
        EndDateListener listener = new EndDateListener(fragment);
        Date initialDate = new Date(fragment.endTime);
        new SlideDateTimePicker.Builder(supportFragmentManager).setListener(listener)
                .setInitialDate(initialDate).setIs24HourTime(true).build().show();
    }
}
