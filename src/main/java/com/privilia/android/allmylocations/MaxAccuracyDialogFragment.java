/*
 * Shows a title-less dialog with five radio buttons that set the location accuracy limit to 30,
 * 100, 300, 500 or 750 metres. The value is stored as the int preference PREF_MAX_ACCURACY_VALUE.
 * The host must be MainActivity, because onCreate casts to it and onClick writes the chosen label
 * into the activity's tvMaxAccuracy view. onCreateView checks the button for the stored value; a
 * tap saves the new value, updates that label and closes the dialog.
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

public class MaxAccuracyDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Taken from getActivity in onCreate; the cast fails if the host is any other activity.
     */
    private MainActivity mainActivity;
    private View totalView;

    public MaxAccuracyDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state comes from the stored preference.
     */
    public static MaxAccuracyDialogFragment newInstance() {
        MaxAccuracyDialogFragment fragment = new MaxAccuracyDialogFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        totalView = inflater.inflate(R.layout.fragment_max_accuracy, container, false);

        // Must run after the inflate, since showMaxAccuracy looks up the buttons in totalView.
        showMaxAccuracy();

        ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy30)).setOnClickListener(this);
        ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy100)).setOnClickListener(this);
        ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy300)).setOnClickListener(this);
        ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy500)).setOnClickListener(this);
        ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy750)).setOnClickListener(this);
        return totalView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar; this is requested while the dialog is created, before
        // its content is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View view) {

        // Each button id maps to one metre value and its matching label string. For example,
        // tapping rbMaxAccuracy300 stores 300 and shows max_accuracy_300.
        int id = view.getId();
        if (id == R.id.rbMaxAccuracy30) {
            Log.d("AllMyLocations", "Max Accuracy: 30m");
            AppUtils.putIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 30);
            ((TextView) mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(R.string.max_accuracy_30));
        } else if (id == R.id.rbMaxAccuracy100) {
            Log.d("AllMyLocations", "Max Accuracy: 100m");
            AppUtils.putIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 100);
            ((TextView) mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(R.string.max_accuracy_100));
        } else if (id == R.id.rbMaxAccuracy300) {
            Log.d("AllMyLocations", "Max Accuracy: 300m");
            AppUtils.putIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 300);
            ((TextView) mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(R.string.max_accuracy_300));
        } else if (id == R.id.rbMaxAccuracy500) {
            Log.d("AllMyLocations", "Max Accuracy: 500m");
            AppUtils.putIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 500);
            ((TextView) mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(R.string.max_accuracy_500));
        } else if (id == R.id.rbMaxAccuracy750) {
            Log.d("AllMyLocations", "Max Accuracy: 750m");
            AppUtils.putIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 750);
            ((TextView) mainActivity.findViewById(R.id.tvMaxAccuracy)).setText(mainActivity.getString(R.string.max_accuracy_750));
        }
        // The dialog closes after any tap, even one whose id matches none of the five buttons.
        dismiss();
    }

    private void showMaxAccuracy() {
        // Falls back to 500 when nothing is stored. Any other stored value leaves all five buttons
        // unchecked.
        switch (AppUtils.getIntPref(mainActivity, "PREF_MAX_ACCURACY_VALUE", 500)) {
            case 30:
                ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy30)).setChecked(true);
                break;
            case 100:
                ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy100)).setChecked(true);
                break;
            case 300:
                ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy300)).setChecked(true);
                break;
            case 500:
                ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy500)).setChecked(true);
                break;
            case 750:
                ((RadioButton) totalView.findViewById(R.id.rbMaxAccuracy750)).setChecked(true);
                break;
        }
    }

}
