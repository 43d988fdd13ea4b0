package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

public class StartDatePickedListener extends e.d.a.a.f_2 {
    public final ChooseDateActivity activity;

    @Override
    public void b(Date date) {
        this.activity.startMillis = date.getTime();
        this.activity.startText.setText(Utils.formatTimestamp(this.activity.startMillis, 19));
        Utils.putLongPref(this.activity.context, "PREF_REPLAY_START", this.activity.startMillis);

        if (!Utils.formatTimestamp(this.activity.startMillis, 10).equals(Utils.formatTimestamp(this.activity.endMillis, 10))) {
            this.activity.endMillis = Utils.getStartOfDay(this.activity.startMillis) + 86400000L - 1000L; // 23:59:59
            this.activity.endText.setText(Utils.formatTimestamp(this.activity.endMillis, 19));
            Utils.putLongPref(this.activity.context, "PREF_REPLAY_END", this.activity.endMillis);
        }

        Utils.putStringPref(this.activity.context, "PREF_ROUTE_NAME", "");
        activity.errorView.setVisibility(activity.startMillis < activity.endMillis ? View.GONE : View.VISIBLE);
    }

    @Override
    public void a() {
    }

    /**
     *
     * @param activity The object to operate this task
     */
    public StartDatePickedListener(ChooseDateActivity activity) {

        this.activity = activity;
    }
}
