package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.privilia.android.allmylocations.ChooseDateActivity;

import java.util.Date;

/**
 * Opens the shared date-time picker starting at the activity's endTime, with startTime as the
 * earliest selectable date.
 */
public final class StartDateClickListener implements View.OnClickListener {
	public final ChooseDateActivity activity;

	public StartDateClickListener(ChooseDateActivity activity) {
	    this.activity = activity;
    }

	@Override
	public final void onClick(View v) {
		Date minDate = new Date(this.activity.endTime);
		d.l.b.n fm = this.activity.k();
		// remove a date picker that is still attached
		d.l.b.a transaction = new d.l.b.a(fm);
		// Both date listeners use this tag, so opening either picker first removes one left over
		// from the other.
		Fragment previous = fm.I("tagSlideDateTimeDialogFragment");
		if (previous != null) {
			transaction.o(previous);
			transaction.c();
		}
		// Assigned on the class, not the instance, before each picker is created, so the most
		// recently opened picker's listener is the one in effect.
		e.d.a.a.e_2.I = new EndDatePickedListener(this.activity);
		e.d.a.a.e_2 dialogFragment = new e.d.a.a.e_2();
		Bundle args = new Bundle();
		args.putSerializable("initialDate", minDate);
		args.putSerializable("minDate", new Date(this.activity.startTime));
		args.putSerializable("maxDate", null);
		args.putBoolean("isClientSpecified24HourTime", true);
		args.putBoolean("is24HourTime", true);
		args.putInt("theme", 0);
		args.putInt("indicatorColor", 0);
		dialogFragment.setArguments(args);
		dialogFragment.i(fm, "tagSlideDateTimeDialogFragment");
	}
}
