/*
 * Lets the user choose a daily start and end time for the location period and returns both to the
 * caller. The defaults come from the PREF_LOCATION_BEGIN_TIME and PREF_LOCATION_END_TIME
 * preferences. Tapping either field opens TimePickerFragment through the two click listeners. The
 * fragment writes the picked time back into static fields shared with this activity and into the
 * static EditTexts, so onCreate must have set those fields before a picker fires. Confirm returns
 * result code 10 with both "HH:mm" strings, while cancel returns 0.
 */
package com.privilia.android.allmylocations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.ui.AppUtils;
import app.ui.EndPeriodClickListener;
import app.ui.StartPeriodClickListener2;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.Locale;

public class LocationPeriodActivity extends FragmentActivity implements View.OnClickListener {
	public static int startHour;
	public static int startMinute;
	public static int endHour;
	public static int endMinute;
	public static String startTime;
	public static String endTime;
	public static EditText startEditText;
	public static EditText endEditText;

	/**
	 * Reads which field to set, plus the initial hour and minute, from the arguments that
	 * showTimePicker puts in the bundle. When the user picks a time, the fragment updates the
	 * matching static fields.
	 */
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
		public int hour, minute;
		public String which;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the passed time as the default values for the picker
			Bundle	bundleArgs = getArguments();
			// This requires arguments set as in showTimePicker, because getArguments returns null
			// for a fragment created without them.
			this.which = bundleArgs.getString("which");
			this.hour = bundleArgs.getInt("hour");
			this.minute = bundleArgs.getInt("minute");

			// Create a new instance of TimePickerDialog and return it
			TimePickerDialog tpd;
			tpd = new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));

			return tpd;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Any "which" value other than "start" or "end" leaves all fields unchanged.
			if ("start".equals(which)) {
				LocationPeriodActivity.startHour = hourOfDay;
				LocationPeriodActivity.startMinute = minute;
				// Zero-padded with Locale.US, so 7 and 5 give "07:05" in ASCII digits. This
				// matches the "HH:mm" form that onCreate splits on ":".
				LocationPeriodActivity.startTime = String.format(Locale.US, "%02d:%02d", LocationPeriodActivity.startHour, LocationPeriodActivity.startMinute);
				LocationPeriodActivity.startEditText.setText(LocationPeriodActivity.startTime);
				StringUtils.appendLog(new StringBuilder().append("Start:"), LocationPeriodActivity.startTime, "AllMyLocations");
			} else if ("end".equals(which)) {
				LocationPeriodActivity.endHour = hourOfDay;
				LocationPeriodActivity.endMinute = minute;
				LocationPeriodActivity.endTime = String.format(Locale.US, "%02d:%02d", LocationPeriodActivity.endHour, LocationPeriodActivity.endMinute);
				LocationPeriodActivity.endEditText.setText(LocationPeriodActivity.endTime);
				StringUtils.appendLog(new StringBuilder().append("End:"), LocationPeriodActivity.endTime, "AllMyLocations");
			}
		}
	}

	/**
	 * "which" must be "start" or "end" to match the checks in onTimeSet.
	 */
	public final void showTimePicker(String which, int hour, int minute) {
		DialogFragment newFragment = new TimePickerFragment();
		Bundle	bundle = new Bundle();

		bundle.putString("which", which);
		bundle.putInt("hour", hour);
		bundle.putInt("minute", minute);
		newFragment.setArguments(bundle);
		newFragment.show(this.getSupportFragmentManager(), "timePicker");
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
		setContentView(R.layout.activity_location_period);
		Log.d("AllMyLocations", "LPA :onCreate---");

		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -2);
		int themeColor = AppUtils.THEME_BLUE;
		startTime = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_LOCATION_BEGIN_TIME",  "08:00");
		startHour = 8;
		startMinute = 0;
		// Splitting "08:30" gives hour 8 and minute 30. If the stored string has no ":", for
		// example "9", times[1] throws, the exception is caught, and the fields keep what was
		// parsed so far: hour 9, minute 0.
		String[] times = startTime.split(":");
		try {
			startHour = Integer.parseInt(times[0]);
			startMinute = Integer.parseInt(times[1]);
		} catch (Exception e) {
			Log.e("AllMyLocations",  "location start exception:", e);
		}
		endTime = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_LOCATION_END_TIME", "20:00");
		// If parsing fails, the end fields keep these fallback values.
		endHour = 8;
		endMinute = 0;
		times = endTime.split(":");
		try {
			endHour = Integer.parseInt(times[0]);
			endMinute = Integer.parseInt(times[1]);
		} catch (Exception e) {
			Log.e("AllMyLocations",  "location end exception:", e);
		}

		startEditText = (EditText) findViewById(R.id.etReplayStart);
		// The fields show the raw preference strings until a time is picked.
		startEditText.setText(startTime);
		startEditText.setOnClickListener(new StartPeriodClickListener2(this));
		endEditText = (EditText) findViewById(R.id.etReplayEnd);
		endEditText.setText(endTime);
		endEditText.setOnClickListener(new EndPeriodClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			// startTime and endTime are the preference strings unless a picker changed them, so
			// confirming without picking returns the stored values.
			setResult(10, new Intent()
			.putExtra("com.privilia.android.allmylocations.location_start", startTime)
			.putExtra("com.privilia.android.allmylocations.location_end", endTime));
			break;
		case R.id.btnCancel:
			// 0 is the value of RESULT_CANCELED, so callers see a cancelled result with no extras.
			setResult(0);
			break;
		default:
			// Clicks from any other view return early without finishing the activity.
			return;
		}
		this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
