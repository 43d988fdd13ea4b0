/*
 * Lets the user pick how often locations are taken, from five values stored under one int
 * preference. When the view is built, the radio button matching the stored value is checked, with
 * 60 passed as the fallback. A tap on any button saves the value and updates the frequency label
 * in the activity. It then reschedules the location service through PeriodicLocationService.set
 * and closes the dialog. The host must be a MainActivity, because onCreate casts it.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privilia.android.allmylocations.common.PeriodicLocationService;

public class LocationFrequencyDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Key under which the chosen value is saved. The values written are the constants below.
	 */
	private static final String PREF_LOCATION_INTERVAL = "PREF_LOCATION_INTERVAL";
	private static final int LOCATION_INTERVAL_1 = 1;
	private static final int LOCATION_INTERVAL_10 = 10;
	private static final int LOCATION_INTERVAL_60 = 60;
	private static final int LOCATION_INTERVAL_300 = 300;
	private static final int LOCATION_INTERVAL_1800 = 1800;
	private MainActivity activity;
	private View totalView;

	public static LocationFrequencyDialogFragment newInstance() {
		return new LocationFrequencyDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast fails if the host is not a MainActivity. Every preference and label call later
		// uses this field.
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		totalView = inflater.inflate(R.layout.fragment_location_frequency, container, false);
		// Runs after totalView is assigned, because showLocationFrequency looks up the buttons
		// inside it.
		showLocationFrequency();
		// All five buttons share onClick, which tells them apart by view id.
		totalView.findViewById(R.id.rbLocationFrequency1).setOnClickListener(this);
		totalView.findViewById(R.id.rbLocationFrequency10).setOnClickListener(this);
		totalView.findViewById(R.id.rbLocationFrequency60).setOnClickListener(this);
		totalView.findViewById(R.id.rbLocationFrequency300).setOnClickListener(this);
		totalView.findViewById(R.id.rbLocationFrequency1800).setOnClickListener(this);

		return totalView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is added, so the title bar is removed
		// right after the dialog is built.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Each branch stores its value and updates the label in the activity's layout, not in the
		// dialog's own view.
		if( id == R.id.rbLocationFrequency1) {
			AppUtils.setPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_1);
			((TextView) activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(R.string.location_frequency_1));
		} else if( id == R.id.rbLocationFrequency10) {
			AppUtils.setPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_10);
			((TextView) activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(R.string.location_frequency_10));
		} else if( id == R.id.rbLocationFrequency60) {
			AppUtils.setPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_60);
			((TextView) activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(R.string.location_frequency_60));
		} else if( id == R.id.rbLocationFrequency300) {
			AppUtils.setPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_300);
			((TextView) activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(R.string.location_frequency_300));
		} else if( id == R.id.rbLocationFrequency1800) {
			AppUtils.setPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_1800);
			((TextView) activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(R.string.location_frequency_1800));
		}
		// This runs after the branches, even for an unmatched id, so the service is rescheduled
		// with whatever value is stored.
		PeriodicLocationService.set(activity);

		// The dialog closes after any tap, so a choice takes one touch.
		this.dismiss();
	}

	private void showLocationFrequency() {
		int iLocationFrequency = AppUtils.getPref(activity, PREF_LOCATION_INTERVAL, LOCATION_INTERVAL_60);
		// A stored value matching no case leaves every button unchecked.
		switch (iLocationFrequency) {
			case LOCATION_INTERVAL_1:
				((RadioButton)totalView.findViewById(R.id.rbLocationFrequency1)).setChecked(true);
				break;
			case LOCATION_INTERVAL_10:
				((RadioButton)totalView.findViewById(R.id.rbLocationFrequency10)).setChecked(true);
				break;
			case LOCATION_INTERVAL_60:
				((RadioButton)totalView.findViewById(R.id.rbLocationFrequency60)).setChecked(true);
				break;
			case LOCATION_INTERVAL_300:
				((RadioButton)totalView.findViewById(R.id.rbLocationFrequency300)).setChecked(true);
				break;
			case LOCATION_INTERVAL_1800:
				((RadioButton)totalView.findViewById(R.id.rbLocationFrequency1800)).setChecked(true);
				break;
		}
	}

}
