/*
 * Receives the date-time picked for the replay start, shows it and saves it as PREF_REPLAY_START.
 * It may then move the end, and it clears the stored route name before updating the order hint.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.ChooseDateActivity;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;

import java.util.Date;

public class StartDatePickedListener extends SlideDateTimeListener {
    public final ChooseDateActivity activity;

    @Override
    public void onDateTimeSet(Date date) {
        this.activity.replayStart = date.getTime();
        this.activity.startInput.setText(AppUtils.formatTimestamp(this.activity.replayStart, 19));
        AppUtils.putLongPref(this.activity.context, "PREF_REPLAY_START", this.activity.replayStart);

        // When start and end render differently with pattern 10, end becomes start's getStartOfDay
        // value plus 86400000 minus 1000 ms. For example, a day start of 0 gives an end of
        // 86399000.
        if (!AppUtils.formatTimestamp(this.activity.replayStart, 10).equals(AppUtils.formatTimestamp(this.activity.replayEnd, 10))) {
            this.activity.replayEnd = AppUtils.getStartOfDay(this.activity.replayStart) + 86400000L - 1000L; // 23:59:59
            this.activity.endInput.setText(AppUtils.formatTimestamp(this.activity.replayEnd, 19));
            AppUtils.putLongPref(this.activity.context, "PREF_REPLAY_END", this.activity.replayEnd);
        }

        // The route name is cleared on every start pick, whether or not the end moved.
        AppUtils.putStringPref(this.activity.context, "PREF_ROUTE_NAME", "");
        // The hint shows unless start is strictly before end.
        activity.hintView.setVisibility(activity.replayStart < activity.replayEnd ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDateTimeCancel() {
    }

    /**
     *
     * @param activity The object to operate this task
     */
    public StartDatePickedListener(ChooseDateActivity activity) {

        this.activity = activity;
    }
}
