package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

/**
 * Opens the shared date-time picker starting at the activity's startTime, with no lower or upper
 * date bound.
 */
public final class EndDateClickListener implements View.OnClickListener {
	public final ChooseDateActivity activity;

	public EndDateClickListener(ChooseDateActivity activity) {
	    this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		Date initialValue = new Date(this.activity.startTime);
		d.l.b.n fm = this.activity.k();
		// remove a date picker that is still attached
		d.l.b.a transaction = new d.l.b.a(fm);
		// Both date listeners share this tag, so any picker left from either one is removed first.
		Fragment previous = fm.I("tagSlideDateTimeDialogFragment");
		if (previous != null) {
			transaction.o(previous);
			transaction.c();
		}
		// Assigned on the class, not the instance, before each picker is created, so the last
		// opened picker's listener is the one in effect.
		e.d.a.a.e_2.I = new StartDatePickedListener(this.activity);
		e.d.a.a.e_2 dialogFragment = new e.d.a.a.e_2();
		Bundle args = new Bundle();
		args.putSerializable("initialDate", initialValue);
		args.putSerializable("minDate", null);
		args.putSerializable("maxDate", null);
		args.putBoolean("isClientSpecified24HourTime", true);
		args.putBoolean("is24HourTime", true);
		args.putInt("theme", 0);
		args.putInt("indicatorColor", 0);
		dialogFragment.setArguments(args);
		dialogFragment.i(fm, "tagSlideDateTimeDialogFragment");
	}
}
