/*
 * Edits the replay settings for a route: the route name, the playback duration in seconds, the
 * record-video flag and the replay start and end timestamps. Each value is read from AppUtils
 * preferences when the view is built, and each edit is written back by its own listener. Play then
 * only has to close the dialog and call the host activity's doPlay, while Cancel just closes it.
 * The host must be a MyRouteDetailActivity, because onCreate casts getActivity() to it and every
 * listener goes through that reference.
 */
package com.privilia.android.allmylocations.animation;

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

import androidx.fragment.app.DialogFragment;

import app.ui.AppUtils;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.Date;

/**
 * Settings dialog for route playback. Every field change goes straight to AppUtils.setPref as it
 * happens, so Play collects nothing from the fields.
 */
public class AnimationSettingDialogFragment extends DialogFragment {
	/**
	 * Set in onCreate, which the fragment lifecycle runs before onCreateView, so every listener
	 * below can use it; any other host activity makes the cast throw ClassCastException.
	 */
	MyRouteDetailActivity activity;
	private EditText etRouteName;
	EditText etAnimationStartTime;
	EditText etAnimationEndTime;
	/**
	 * Millisecond timestamps that mirror PREF_REPLAY_START and PREF_REPLAY_END; the pickers open
	 * at these values and the start picker compares against the end value.
	 */
	long lAnimationStartTime;
	long lAnimationEndTime;


	public static AnimationSettingDialogFragment newInstance() {
		AnimationSettingDialogFragment fragment = new AnimationSettingDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyRouteDetailActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_animation_setting,
				container, false);
        EditText etDuration = (EditText) view.findViewById(R.id.etDuration);
		CheckBox cbxVideo = (CheckBox) view.findViewById(R.id.cbxVideo);
        etAnimationStartTime = (EditText) view.findViewById(R.id.etAnimationStartTime);
        etAnimationEndTime = (EditText) view.findViewById(R.id.etAnimationEndTime);
		// Must run after both time fields are looked up, because it sets their text and click
		// listeners.
		setDateTimeInputInit();
        
        etRouteName = (EditText) view.findViewById(R.id.etRouteName);
        // The text is set before the watcher is added, so loading the stored name does not write
        // it back.
        etRouteName.setText(AppUtils.getStringPref(activity, "PREF_ROUTE_NAME", ""));
        etRouteName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
	    		AppUtils.setPref(activity, "PREF_ROUTE_NAME", s.toString());
			}
		});
		// Falls back to 10 when no duration is stored; as with the name, this happens before the
		// watcher is attached.
		etDuration.setText(String.valueOf(AppUtils.getIntPref(activity, "PREF_ANIMATION_DURATION", 10)));
		// Below API 21 the stored flag is not read and the box stays unchecked and disabled;
		// setChecked here runs before the change listener is attached, so neither branch writes a
		// preference.
		if (Build.VERSION.SDK_INT < 21) {
			cbxVideo.setChecked(false);
			cbxVideo.setEnabled(false);
		} else {
			cbxVideo.setChecked(AppUtils.getBooleanPref(activity, "PREF_RECORD_VIDEO", false));
			cbxVideo.setEnabled(true);
		}
		etDuration.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String strDurantion = etDuration.getText().toString().trim();
				try {
					// Empty or non-numeric text such as "" or "1a" throws and keeps the last
					// stored duration; any parsable value, "0" and "-5" included, is stored as is.
					int iDur = Integer.parseInt(strDurantion);
					AppUtils.setPref(activity, "PREF_ANIMATION_DURATION", iDur);
				} catch (NumberFormatException exception) {
					// incomplete input is ignored
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		cbxVideo.setOnCheckedChangeListener((arg0, isChecked) ->
                AppUtils.setPref(activity, "PREF_RECORD_VIDEO", isChecked));
		View btnCancel = view.findViewById(R.id.btnCancel);
		// Cancel writes nothing, since the edits made so far are already stored.
		btnCancel.setOnClickListener(v -> dismiss());
		View btnPlay = view.findViewById(R.id.btnPlay);
		// Every setting was already handed to AppUtils.setPref by the listeners, so doPlay runs right
		// after the dialog closes.
		btnPlay.setOnClickListener(v -> {
			dismiss();
			activity.doPlay();
		});
		return view;
	}
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature only works before the dialog's content is set, which is why the
        // title is removed while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

	private void setDateTimeInputInit(){
		// Each default is computed on its own: the start falls back to 86,400,000 ms (24 hours)
		// before now, and the end falls back to now.
		lAnimationStartTime = AppUtils.getPref(activity, "PREF_REPLAY_START", System.currentTimeMillis() - 86400000L);
		lAnimationEndTime = AppUtils.getPref(activity, "PREF_REPLAY_END", System.currentTimeMillis());
		etAnimationStartTime.setText(AppUtils.formatTimestamp(lAnimationStartTime, 19));
		etAnimationStartTime.setOnClickListener(v -> new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
				.setListener(new SlideDateTimeListener() {
					@Override
					public void onDateTimeSet(Date date) {
						lAnimationStartTime = date.getTime();
						etAnimationStartTime.setText(AppUtils.formatTimestamp(lAnimationStartTime, 19));
						AppUtils.setPref(activity, "PREF_REPLAY_START", lAnimationStartTime);
						// keep the end time on the same day as the start time
						if (!AppUtils.formatTimestamp(lAnimationStartTime, 10).equals(AppUtils.formatTimestamp(lAnimationEndTime, 10))) {
							// The new end is getStartOfDay(start) plus 86,399,000 ms; if that call
							// returns the day's midnight, a start at 09:30 gives an end of
							// 23:59:59 on the same day, and this is stored like the start.
							lAnimationEndTime = AppUtils.getStartOfDay(lAnimationStartTime) + (86400000L) - 1000L;
							etAnimationEndTime.setText(AppUtils.formatTimestamp(lAnimationEndTime, 19));
							AppUtils.setPref(activity, "PREF_REPLAY_END", lAnimationEndTime);
						}
					}
					@Override
					public void onDateTimeCancel() {
						// Overriding onDateTimeCancel() is optional.
					}
				}).setIs24HourTime(true)
				.setInitialDate(new Date(lAnimationStartTime))
				.build()
				.show());
		etAnimationEndTime.setText(AppUtils.formatTimestamp(lAnimationEndTime, 19));
		etAnimationEndTime.setOnClickListener(v -> new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
				.setListener(new SlideDateTimeListener() {
					@Override
					public void onDateTimeSet(Date date) {
						// The end picker stores the chosen time unchanged; only the start picker
						// ever moves the other field.
						lAnimationEndTime = date.getTime();
						etAnimationEndTime.setText(AppUtils.formatTimestamp(lAnimationEndTime, 19));
						AppUtils.setPref(activity, "PREF_REPLAY_END", lAnimationEndTime);
					}
					@Override
					public void onDateTimeCancel() {
						// Overriding onDateTimeCancel() is optional.
					}
				}).setIs24HourTime(true)
				.setInitialDate(new Date(lAnimationEndTime))
				.build()
				.show());
	}

}
