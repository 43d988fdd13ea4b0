/*
 * Stores the end time chosen in a date-time dialog on the settings fragment: the Date becomes
 * epoch milliseconds, is shown in the end field and is saved under PREF_REPLAY_END, while
 * cancelling changes nothing.
 */
package app.playback;

import app.ui.AppUtils;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;

import java.util.Date;

public class EndDateListener extends SlideDateTimeListener {

    public final AnimationSettingsFragment host;

    @Override
    public void onDateTimeSet(Date newDate) {
        host.endTime = newDate.getTime();
        host.endTimeInput.setText(AppUtils.formatTimestamp(host.endTime, 19));
        AppUtils.putLongPref(host.routeActivity, "PREF_REPLAY_END", host.endTime);
    }

    public EndDateListener(AnimationSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onDateTimeCancel() {
    }

}
