/*
 * Dialog that lets the user set PREF_MAX_ACCURACY_VALUE to 30, 150, 500 or 1000, which its log
 * text reads as meters. onCreate takes the hosting MainActivity. onCreateView checks the radio
 * button matching the stored value and rewrites values the dialog no longer offers. Each click
 * saves the new value, updates the activity's tvMaxAccuracy label, calls the activity's
 * resumePendingRoute and refreshLocationSummary, then closes. The host has to be a MainActivity,
 * because onCreate casts to it.
 */
package app.ui;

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

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

public class MaxAccuracyDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Assigned in onCreate, which Android runs before onCreateView, so the preference reads there
     * already have an activity.
     */
    public MainActivity activity;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_max_accuracy, container, false);
        // set current settings
        int value = AppUtils.getIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 150);
        // A value with no case leaves every button unchecked. The values 100 and 300 become 150,
        // and 750 becomes 1000. In each, the old button is checked, then the replacement, the
        // preference is rewritten and the activity label is changed. For example, a stored 300
        // ends with 150 saved and the max_accuracy_150 text shown.
        switch (value) {
            case 30:
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy30)).setChecked(true);
                break;
            case 100: {
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy100)).setChecked(true);
                value = 150;
                AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", value);
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy150)).setChecked(true);
                TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
                tv.setText(activity.getString(R.string.max_accuracy_150));
                break;
            }
            case 150:
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy150)).setChecked(true);
                break;
            case 300: {
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy300)).setChecked(true);
                value = 150;
                AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", value);
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy150)).setChecked(true);
                TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
                tv.setText(activity.getString(R.string.max_accuracy_150));
                break;
            }
            case 500:
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy500)).setChecked(true);
                break;
            case 750: {
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy750)).setChecked(true);
                value = 1000;
                AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", value);
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy1000)).setChecked(true);
                TextView tv2 =  (TextView)activity.findViewById(R.id.tvMaxAccuracy);
                tv2.setText(activity.getString(R.string.max_accuracy_1000));
                break;
            }
            case 1000:
                ((RadioButton)rootView.findViewById(R.id.rbMaxAccuracy1000)).setChecked(true);
                break;
        }
        // Only these four buttons get click handlers, so tapping the 100, 300 or 750 buttons, if
        // the layout shows them, saves nothing.
        rootView.findViewById(R.id.rbMaxAccuracy30).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy150).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy500).setOnClickListener(this);
        rootView.findViewById(R.id.rbMaxAccuracy1000).setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The no-title feature is requested here on the freshly created dialog, because a window
        // feature has to be requested before the dialog's content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity)this.getActivity();
    }

    @Override
    public void onClick(View v)
    {
        // Each branch saves its value and sets the matching label text. An id outside these four
        // saves nothing but still reaches the activity calls and dismiss below.
        if (v.getId() == R.id.rbMaxAccuracy30) {
            Log.d("AllMyLocations", "Max Accuracy: 30m");
            AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 30);
            TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
            tv.setText(activity.getString(R.string.max_accuracy_30));
        } else if (v.getId() == R.id.rbMaxAccuracy150) {
            Log.d("AllMyLocations", "Max Accuracy: 150m");
            AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 150);
            TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
            tv.setText(activity.getString(R.string.max_accuracy_150));
        } else if (v.getId() == R.id.rbMaxAccuracy500) {
            Log.d("AllMyLocations", "Max Accuracy: 500m");
            AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 500);
            TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
            tv.setText(activity.getString(R.string.max_accuracy_500));
        } else if (v.getId() == R.id.rbMaxAccuracy1000) {
            Log.d("AllMyLocations", "Max Accuracy: 1000m");
            AppUtils.putIntPref(activity, "PREF_MAX_ACCURACY_VALUE", 1000);
            TextView tv = (TextView)activity.findViewById(R.id.tvMaxAccuracy);
            tv.setText(activity.getString(R.string.max_accuracy_1000));
        }
        // These run on every path, after any preference write, and then dismiss closes the dialog.
        activity.resumePendingRoute();
        activity.refreshLocationSummary();
        // close the dialog
        dismiss();
    }
}
