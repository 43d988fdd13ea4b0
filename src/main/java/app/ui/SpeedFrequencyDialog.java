/*
 * Dialog for choosing how densely arrow markers are drawn along the map track, stored as
 * PREF_ARROW_FREQUENCY_VALUE. onCreate takes the hosting MainActivity, and onCreateView checks the
 * button for the stored value. A click saves the choice, updates the activity's tvSpeedFrequency
 * label, redraws the arrows through the activity's trackOverlayController when it holds a track,
 * then closes.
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

public class SpeedFrequencyDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Assigned in onCreate, which runs before onCreateView reads the preference with it. The cast
     * requires a MainActivity host.
     */
    public MainActivity activity;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speed_frequency, container, false);
        // set current settings
        int value = AppUtils.getIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 900);
        // The default is 900 when nothing is stored. A stored value other than 0, 60, 300, 900 or
        // 3600 leaves every button unchecked.
        switch (value) {
            case 0:
                ((RadioButton)rootView.findViewById(R.id.rbSpeedFrequency0)).setChecked(true);
                break;
            case 60:
                ((RadioButton)rootView.findViewById(R.id.rbSpeedFrequency60)).setChecked(true);
                break;
            case 300:
                ((RadioButton)rootView.findViewById(R.id.rbSpeedFrequency300)).setChecked(true);
                break;
            case 900:
                ((RadioButton)rootView.findViewById(R.id.rbSpeedFrequency900)).setChecked(true);
                break;
            case 3600:
                ((RadioButton)rootView.findViewById(R.id.rbSpeedFrequency3600)).setChecked(true);
                break;
        }
        rootView.findViewById(R.id.rbSpeedFrequency60).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency300).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency900).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency3600).setOnClickListener(this);
        rootView.findViewById(R.id.rbSpeedFrequency0).setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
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
        // This stays 0 for the rbSpeedFrequency0 choice and for any other id, so the redraw below
        // clears the arrows without adding new ones.
        int frequency = 0;
        // The log text reads the values as time spans (60 as 1m, 3600 as 1h). Each branch saves
        // its value, sets the matching label and records the value in frequency.
        if (v.getId() == R.id.rbSpeedFrequency60) {
            Log.d("AllMyLocations", "Arrow frequency: 1m");
            AppUtils.putIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 60);
            TextView tv = (TextView)activity.findViewById(R.id.tvSpeedFrequency);
            tv.setText(activity.getString(R.string.arrow_frequency_60));
            frequency = 60;
        } else if (v.getId() == R.id.rbSpeedFrequency300) {
            Log.d("AllMyLocations", "Arrow frequency: 5m");
            AppUtils.putIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 300);
            TextView tv = (TextView)activity.findViewById(R.id.tvSpeedFrequency);
            tv.setText(activity.getString(R.string.arrow_frequency_300));
            frequency = 300;
        } else if (v.getId() == R.id.rbSpeedFrequency900) {
            Log.d("AllMyLocations", "Arrow frequency: 15m");
            AppUtils.putIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 900);
            TextView tv = (TextView)activity.findViewById(R.id.tvSpeedFrequency);
            tv.setText(activity.getString(R.string.arrow_frequency_900));
            frequency = 900;
        } else if (v.getId() == R.id.rbSpeedFrequency3600) {
            Log.d("AllMyLocations", "Arrow frequency: 1h");
            AppUtils.putIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 3600);
            TextView tv = (TextView)activity.findViewById(R.id.tvSpeedFrequency);
            tv.setText(activity.getString(R.string.arrow_frequency_3600));
            frequency = 3600;
        } else if (v.getId() == R.id.rbSpeedFrequency0) {
            Log.d("AllMyLocations", "Arrow frequency: 0");
            AppUtils.putIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 0);
            TextView tv = (TextView)activity.findViewById(R.id.tvSpeedFrequency);
            tv.setText(activity.getString(R.string.arrow_frequency_0));
        }
        // 通知用户设置地图轨迹箭头显示疏密程度，重新绘制箭头
        if (activity.trackOverlayController != null && activity.trackOverlayController
                .locations != null && activity.trackOverlayController.locations.size() > 1) {
            // A redraw needs a controller with at least two locations. With fewer, only the
            // preference and the label change.
            Log.d("AllMyLocations", "redraw arrow markers---");
            // Old arrows are always cleared first, so picking the same value again still rebuilds
            // them. For example, choosing 300 on a five-point track clears the arrows and then
            // calls addArrowMarkers(300).
            activity.trackOverlayController.clearArrowMarkers();
            if (frequency > 0) {
                activity.trackOverlayController.addArrowMarkers(frequency);
            }
        }
        // close the dialog
        dismiss();
    }
}
