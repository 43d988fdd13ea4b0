/*
 * Receives the date-time picked for the replay end. It stores it on the activity as epoch
 * milliseconds, shows it in the end field and saves it as PREF_REPLAY_END.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.ChooseDateActivity;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;

import java.util.Date;

public class EndDatePickedListener extends SlideDateTimeListener {
    public final ChooseDateActivity activity;

    @Override
    public void onDateTimeSet(Date date) {
        this.activity.replayEnd = date.getTime();
        this.activity.endInput.setText(AppUtils.formatTimestamp(this.activity.replayEnd, 19));
        AppUtils.putLongPref(this.activity.context, "PREF_REPLAY_END", this.activity.replayEnd);
        // The hint appears unless start is strictly before end, so equal times also show it.
        activity.hintView.setVisibility(activity.replayStart < activity.replayEnd ? View.GONE : View.VISIBLE);
    }

    /**
     * Cancelling leaves the stored end unchanged.
     */
    @Override
    public void onDateTimeCancel() {
    }

    /**
     *
     * @param activity The object to operate this task
     */
    public EndDatePickedListener(ChooseDateActivity activity) {

        this.activity = activity;
    }
}
