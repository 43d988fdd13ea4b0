/*
 * Stores the start time chosen in a date-time dialog, shows it and saves it under
 * PREF_REPLAY_START, then, when the start and end no longer fall on the same day, moves the end
 * onto the start's day and saves that too.
 */
package app.playback;

import app.ui.AppUtils;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;

import java.util.Date;

public class StartDateListener extends SlideDateTimeListener {

    public final AnimationSettingsFragment host;

    @Override
    public void onDateTimeSet(Date newDate) {
        host.startTime = newDate.getTime();
        host.startTimeInput.setText(AppUtils.formatTimestamp(host.startTime, 19));
        AppUtils.putLongPref(host.routeActivity, "PREF_REPLAY_START", host.startTime);

        // Keep the end time on the same day as the start time
        final String startDay = AppUtils.formatTimestamp(host.startTime, 10);
        final String endDay = AppUtils.formatTimestamp(host.endTime, 10);
        if (!startDay.equals(endDay)) {
            // Adds one day in milliseconds, 86,400,000, to the value from getStartOfDay and takes
            // off 1000 ms; the new end is shown and saved like a picked one.
            host.endTime = AppUtils.getStartOfDay(host.startTime) + (60 * 60 * 24 * 1000L) - 1000;
            host.endTimeInput.setText(AppUtils.formatTimestamp(host.endTime, 19));
            AppUtils.putLongPref(host.routeActivity, "PREF_REPLAY_END", host.endTime);
        }
    }

    public StartDateListener(AnimationSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onDateTimeCancel() {
    }
}
