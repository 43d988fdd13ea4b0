/*
 * Builds the replay settings dialog. onCreate captures the host activity, onCreateView fills each
 * input from stored preferences and attaches listeners that write every edit straight back, and
 * onCreateDialog removes the title bar. The public fields are shared with separate listener
 * classes that receive this fragment: the picker listeners read routeActivity and the start or end
 * time, the toggle listener writes the recording flag, and the play and cancel listeners dismiss
 * the dialog. Because changes are saved as they happen, Play reads the recording flag from storage
 * rather than from the checkbox.
 */
package app.playback;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.privilia.android.allmylocations.R;

import app.ui.AppUtils;

import java.util.concurrent.TimeUnit;

/**
 * Collects replay time range, route name, duration and recording preferences.
 */
public class AnimationSettingsFragment extends DialogFragment {
    public EditText startTimeInput;
    public EditText endTimeInput;
    public EditText routeNameInput;
    /**
     * Start and end of the replay window in epoch milliseconds; the date pickers open at these
     * values.
     */
    public long startTime;
    public long endTime;
    /**
     * Host activity, set in onCreate; every preference read and write in this dialog goes through
     * it.
     */
    public AppCompatActivity routeActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_animation_setting, container, false);

        final EditText durationInput = (EditText) view.findViewById(R.id.etDuration);

        final CheckBox videoBox = (CheckBox) view.findViewById(R.id.cbxVideo);

        // Set time pickers
        startTimeInput = (EditText) view.findViewById(R.id.etAnimationStartTime);
        endTimeInput = (EditText) view.findViewById(R.id.etAnimationEndTime);
        // Without stored values the window defaults to the last 24 hours: with now = N, start is N
        // − 86,400,000 ms and end is N.
        long aDay = TimeUnit.DAYS.toMillis(1);
        startTime = AppUtils.getLongPref(routeActivity, "PREF_REPLAY_START", System.currentTimeMillis() - aDay);
        endTime = AppUtils.getLongPref(routeActivity, "PREF_REPLAY_END", System.currentTimeMillis());
        startTimeInput.setText(AppUtils.formatTimestamp(startTime, 19));
        startTimeInput.setOnClickListener(new StartDatePickerListener(this));
        endTimeInput.setText(AppUtils.formatTimestamp(endTime, 19));
        endTimeInput.setOnClickListener(new EndDatePickerListener(this));

        // Set route name
        routeNameInput = (EditText) view.findViewById(R.id.etRouteName);
        // The stored name is filled in before the watcher is added, so this initial setText does
        // not write it back.
        routeNameInput.setText(AppUtils.getStringPref(routeActivity, "PREF_ROUTE_NAME", ""));
        routeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every edit, so the name persists even if the dialog is then cancelled.
                AppUtils.putStringPref(routeActivity, "PREF_ROUTE_NAME", s.toString());
            }
        });

        // Set animation duration
        durationInput.setText(String.valueOf(AppUtils.getIntPref(routeActivity, "PREF_ANIMATION_DURATION", 10)));
        // Recording is only offered from API level 21
        int sdkInt = Build.VERSION.SDK_INT;
        boolean canRecord;
        // Below API 21 the box is forced off and disabled, and the stored flag is left untouched
        // because the toggle listener is attached only later.
        if (sdkInt < 21) {
            videoBox.setChecked(false);
            canRecord = false;
        } else {
            boolean doRecord = AppUtils.getBooleanPref(routeActivity, "PREF_RECORD_VIDEO", false);
            videoBox.setChecked(doRecord);
            canRecord = true;
        }
        videoBox.setEnabled(canRecord);
        durationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only input that parses as an int is saved: "15" stores 15 and "-5" stores -5,
                // while an empty field, "1.5" or a value past Integer.MAX_VALUE throws and keeps
                // the previous stored duration.
                String str = durationInput.getText().toString().trim();
                try {
                    int duration = Integer.parseInt(str);
                    AppUtils.putIntPref(routeActivity, "PREF_ANIMATION_DURATION", duration);
                } catch (NumberFormatException e) {
                    // Not a number: keep the stored duration
                }
            }
        });
        // Attached after setChecked above, so the initial state does not trigger a preference
        // write.
        videoBox.setOnCheckedChangeListener(new RecordVideoToggleListener(this));

        // Cancel button
        view.findViewById(R.id.btnCancel).setOnClickListener(new CancelListener(this));

        // Play button
        view.findViewById(R.id.btnPlay).setOnClickListener(new PlayAnimationListener(this));

        return view;
    }

    /**
     * FEATURE_NO_TITLE must be requested before the dialog's content view is set, which is why it
     * is applied here on the freshly created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Disable title bar
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // routeActivity must be set here, before onCreateView reads preferences through it. The host
        // is the route detail screen or the period replay screen (AnimationVideoActivity).
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        routeActivity = activity;
    }
}
