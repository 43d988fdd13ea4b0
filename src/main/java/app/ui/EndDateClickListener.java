package app.ui;

import android.view.View;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

/**
 * Opens the shared date-time picker starting at the activity's replayEnd, with replayStart as the
 * earliest selectable date.
 */
public final class EndDateClickListener implements View.OnClickListener {
	public final ChooseDateActivity activity;

	public EndDateClickListener(ChooseDateActivity activity) {
	    this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		Date minDate = new Date(this.activity.replayEnd);
		new SlideDateTimePicker.Builder(this.activity.getSupportFragmentManager()).setListener(new EndDatePickedListener(this.activity))
				.setInitialDate(minDate).setMinDate(new Date(this.activity.replayStart)).setIs24HourTime(true).build().show();
	}
}
