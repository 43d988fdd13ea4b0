package app.ui;

import android.view.View;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

/**
 * Opens the shared date-time picker starting at the activity's replayStart, with no lower or upper
 * date bound.
 */
public final class StartDateClickListener implements View.OnClickListener {
	public final ChooseDateActivity activity;

	public StartDateClickListener(ChooseDateActivity activity) {
	    this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		Date initialValue = new Date(this.activity.replayStart);
		new SlideDateTimePicker.Builder(this.activity.getSupportFragmentManager()).setListener(new StartDatePickedListener(this.activity))
				.setInitialDate(initialValue).setIs24HourTime(true).build().show();
	}
}
