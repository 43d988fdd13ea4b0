/*
 * Shows a title-less dialog of five radio buttons for the arrow frequency preference. onCreateView
 * inflates the layout, checks the button matching the stored PREF_ARROW_FREQUENCY_VALUE, and
 * registers the fragment as the click listener for each button. A click saves the chosen value and
 * rewrites the tvSpeedFrequency row, which SettingVM fills from the same preference. It then asks
 * MainActivity to redraw the arrow markers with that value and dismisses the dialog.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SpeedFrequencyDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, cast to MainActivity in onCreate; it is null before then.
     */
    private MainActivity activity;
    private View totalView;

    public static SpeedFrequencyDialogFragment newInstance() {
        return new SpeedFrequencyDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosting this dialog in any other activity fails this cast with a ClassCastException.
        activity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // totalView must be set before showSpeedFrequency, which looks up the buttons in it.
        totalView = inflater.inflate(R.layout.fragment_speed_frequency, container, false);
        // Preselecting with setChecked fires no OnClickListener, so opening the dialog does not
        // write the stored value back.
        showSpeedFrequency();
        totalView.findViewById(R.id.rbSpeedFrequency60).setOnClickListener(this);
        totalView.findViewById(R.id.rbSpeedFrequency300).setOnClickListener(this);
        totalView.findViewById(R.id.rbSpeedFrequency900).setOnClickListener(this);
        totalView.findViewById(R.id.rbSpeedFrequency3600).setOnClickListener(this);
        totalView.findViewById(R.id.rbSpeedFrequency0).setOnClickListener(this);
        return totalView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The values are those logged as 1m, 5m, 15m and 1h, plus 0. Only the five registered
        // buttons reach this method; each branch saves its value and sets the matching label, and
        // the redraw and dismiss below run after every branch.
        int afIntervalValue = 0;
        int vId = v.getId();
        if (vId == R.id.rbSpeedFrequency60) {
            afIntervalValue = 60;
            Log.d("AllMyLocations", "Arrow frequency: 1m");
            AppUtils.setPref(activity, "PREF_ARROW_FREQUENCY_VALUE", afIntervalValue);
            TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
            tvSpeedFrequency.setText(activity.getString(R.string.arrow_frequency_60));
        } else if (vId == R.id.rbSpeedFrequency300) {
            afIntervalValue = 300;
            Log.d("AllMyLocations", "Arrow frequency: 5m");
            AppUtils.setPref(activity, "PREF_ARROW_FREQUENCY_VALUE", afIntervalValue);
            TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
            tvSpeedFrequency.setText(activity.getString(R.string.arrow_frequency_300));
        } else if (vId == R.id.rbSpeedFrequency900) {
            afIntervalValue = 900;
            Log.d("AllMyLocations", "Arrow frequency: 15m");
            AppUtils.setPref(activity, "PREF_ARROW_FREQUENCY_VALUE", afIntervalValue);
            TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
            tvSpeedFrequency.setText(activity.getString(R.string.arrow_frequency_900));
        } else if (vId == R.id.rbSpeedFrequency3600) {
            afIntervalValue = 3600;
            Log.d("AllMyLocations", "Arrow frequency: 1h");
            AppUtils.setPref(activity, "PREF_ARROW_FREQUENCY_VALUE", afIntervalValue);
            TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
            tvSpeedFrequency.setText(activity.getString(R.string.arrow_frequency_3600));
        } else if (vId == R.id.rbSpeedFrequency0) {
            afIntervalValue = 0;
            Log.d("AllMyLocations", "Arrow frequency: 0");
            AppUtils.setPref(activity, "PREF_ARROW_FREQUENCY_VALUE", afIntervalValue);
            TextView tvSpeedFrequency = activity.findViewById(R.id.tvSpeedFrequency);
            tvSpeedFrequency.setText(activity.getString(R.string.arrow_frequency_0));
        }
        // Receives the value just saved, so the map updates without re-reading the preference.
        activity.redrawArrowMarkers(afIntervalValue);
        dismiss();
    }

    private void showSpeedFrequency() {
        // Arrow Frequency
        int afValue = AppUtils.getIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 900);
        // A stored value outside the five leaves every button unchecked; the unset default of 900
        // checks rbSpeedFrequency900.
        switch (afValue) {
            case 0:
                ((RadioButton) totalView.findViewById(R.id.rbSpeedFrequency0)).setChecked(true);
                break;
            case 60:
                ((RadioButton) totalView.findViewById(R.id.rbSpeedFrequency60)).setChecked(true);
                break;
            case 300:
                ((RadioButton) totalView.findViewById(R.id.rbSpeedFrequency300)).setChecked(true);
                break;
            case 900:
                ((RadioButton) totalView.findViewById(R.id.rbSpeedFrequency900)).setChecked(true);
                break;
            case 3600:
                ((RadioButton) totalView.findViewById(R.id.rbSpeedFrequency3600)).setChecked(true);
                break;
        }
    }
}
