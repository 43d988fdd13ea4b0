package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

public class EndDatePickedListener extends e.d.a.a.f_2 {
    public final ChooseDateActivity activity;

    @Override
    public void b(Date date) {
        this.activity.endMillis = date.getTime();
        this.activity.endText.setText(Utils.formatTimestamp(this.activity.endMillis, 19));
        Utils.putLongPref(this.activity.context, "PREF_REPLAY_END", this.activity.endMillis);
        activity.errorView.setVisibility(activity.startMillis < activity.endMillis ? View.GONE : View.VISIBLE);
    }

    @Override
    public void a() {
    }

    /**
     *
     * @param activity The object to operate this task
     */
    public EndDatePickedListener(ChooseDateActivity activity) {

        this.activity = activity;
    }
}
