/*
 * Dialog for choosing how often locations are taken: 1, 60 or 600, stored as the
 * PREF_LOCATION_INTERVAL preference. On opening it checks the radio button that matches the stored
 * value, which defaults to 60. A click saves the choice, updates the frequency label on the main
 * screen, calls PeriodicLocationService.set and closes the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.common.PeriodicLocationService;

/**
 * 更新频率
 */
public class LocationFrequencyFragment extends DialogFragment implements View.OnClickListener {

    public MainActivity activity;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached in onCreate, before onCreateView runs, because the preference reads and the label
        // lookup need it; the cast requires the host to be MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_frequency, container, false);

        // A stored value other than 1, 60 or 600 leaves every button unchecked, because the
        // default branch does nothing.
        int frequency = AppUtils.getIntPref(activity, "PREF_LOCATION_INTERVAL", 60);
        switch(frequency){
            case 600:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency600)).setChecked(true);
                break;
            case 60:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency60)).setChecked(true);
                break;

            case 1:
                ((RadioButton) rootView.findViewById(R.id.rbLocationFrequency1)).setChecked(true);
                break;

                default:
        }

        // Listeners sit on the buttons themselves, so tapping the button that is already checked
        // still saves the value and closes the dialog.
        rootView.findViewById(R.id.rbLocationFrequency1).setOnClickListener(this);
        rootView.findViewById(R.id.rbLocationFrequency60).setOnClickListener(this);
        rootView.findViewById(R.id.rbLocationFrequency600).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.rbLocationFrequency1) {
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL", 1);
            // The previous-interval preference is written with the same value, so both keys always
            // hold the latest choice made here.
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL_PREVIOUS", 1);
            // The label is looked up in the activity's layout, not in this dialog's rootView.
            TextView textView = (TextView) activity.findViewById(R.id.tvLocationFrequency);
            textView.setText(activity.getString(R.string.location_frequency_1));
        } else if (i == R.id.rbLocationFrequency60) {
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL", 60);
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL_PREVIOUS", 60);
            TextView textView = (TextView) activity.findViewById(R.id.tvLocationFrequency);
            textView.setText(activity.getString(R.string.location_frequency_60));
        } else if (i == R.id.rbLocationFrequency600) {
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL", 600);
            AppUtils.putIntPref(activity, "PREF_LOCATION_INTERVAL_PREVIOUS", 600);
            TextView textView = (TextView) activity.findViewById(R.id.tvLocationFrequency);
            textView.setText(activity.getString(R.string.location_frequency_600));
        }
        // Runs after every branch, even for an id no branch matched, and the dialog closes right
        // after.
        PeriodicLocationService.set(activity);

        dismiss();
    }
}
