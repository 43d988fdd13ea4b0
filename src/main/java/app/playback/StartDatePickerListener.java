package app.playback;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Date;

/**
 * Opens the start timestamp picker.
 */
public final class StartDatePickerListener implements View.OnClickListener {
    public final AnimationSettingsFragment fragment;

    public StartDatePickerListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        d.l.b.n fragmentManager = fragment.routeActivity.k();
        StartDateListener listener = new StartDateListener(fragment);
        Date initialDate = new Date(fragment.startTime);
        d.l.b.a transaction = new d.l.b.a(fragmentManager);
        // Both date pickers share this tag, so an attached picker is removed first and only one
        // stays open.
        Fragment previous = fragmentManager.I("tagSlideDateTimeDialogFragment");
        if (previous != null) {
            // Drop a picker that is still attached
            transaction.o(previous);
            transaction.c();
        }
        e.d.a.a.e_2.I = listener;
        e.d.a.a.e_2 dialog = new e.d.a.a.e_2();
        Bundle args = new Bundle();
        // It opens at the stored start time with no min or max bound, in 24-hour time.
        args.putSerializable("initialDate", initialDate);
        args.putSerializable("minDate", null);
        args.putSerializable("maxDate", null);
        args.putBoolean("isClientSpecified24HourTime", true);
        args.putBoolean("is24HourTime", true);
        args.putInt("theme", 0);
        args.putInt("indicatorColor", 0);
        dialog.setArguments(args);
        dialog.i(fragmentManager, "tagSlideDateTimeDialogFragment");
    }
}
