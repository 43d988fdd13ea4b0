/*
 * Dialog fragment that starts, ends or discards a recorded route, or saves the span currently
 * shown on the map as a route in one step. A stored route start time of zero means no route is
 * under way: Start is then preselected, otherwise End is. Starting stores the start time, starts
 * tracking on the activity's route recorder and switches to the interval chosen in the spinner.
 * Ending and discarding restore the previous interval through `saveLocationInterval`.
 * `mainActivity` is set in `onCreate`, before `onCreateView` reads prefs with it, and the route
 * name survives recreation through the saved state.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.common.PeriodicLocationService;
import com.google.android.material.snackbar.Snackbar;

import static app.ui.AppUtils.THEME_BLUE;
import static app.ui.AppUtils.formatTimestamp;
import static app.ui.AppUtils.getIntPref;
import static app.ui.AppUtils.getLongPref;
import static app.ui.AppUtils.countCameraPhotos;
import static app.ui.AppUtils.getStringPref;
import static app.ui.AppUtils.getMaxAccuracy;
import static app.ui.AppUtils.parseHourMinute;
import static app.ui.AppUtils.putIntPref;
import static app.ui.AppUtils.putLongPref;
import static app.ui.AppUtils.putStringPref;
import static app.ui.AppUtils.sanitizeText;

public class CreateRouteDialog extends DialogFragment implements View.OnClickListener {

	public MainActivity mainActivity;
	public String routeName;
	public View rootView;
	/**
	 * Route start time in milliseconds read from prefs. 0 means no route has been started.
	 */
	public long routeStartTime;
	/**
	 * One of 1, 60 or 600 when chosen in the spinner; written to both interval prefs when a route
	 * starts.
	 */
	public int locationInterval;

	public CreateRouteDialog() {
	}

	/**
	 * `onCreateView` calls `routeName.equals`, so a non-null name is required unless it is
	 * restored from saved state.
	 */
	public CreateRouteDialog(String routeName) {
		this.routeName = routeName;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the dialog title bar; the layout supplies its own content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		if (savedInstanceState != null) {
			routeName = savedInstanceState.getString("routeName");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("routeName", routeName);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_create_route, viewGroup, false);

		Spinner frequencySpinner = rootView.findViewById(R.id.spLocationFrequency);
		// The default of 1 selects the first row. A stored value other than 1, 60 or 600 leaves
		// the spinner on its default row, while `locationInterval` keeps that value.
		int interval = getIntPref(mainActivity, "PREF_LOCATION_INTERVAL_ROUTE", 1);
		locationInterval = interval;
		switch (interval) {
		case 1:
			frequencySpinner.setSelection(0);
			break;
		case 60:
			frequencySpinner.setSelection(1);
			break;
		case 600:
			frequencySpinner.setSelection(2);
			break;
		default:
			break;
		}
		frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int which, long l) {
				// Rows map back to the same three values used above. Any other position leaves
				// `locationInterval` unchanged.
				switch (which) {
				case 0:
					locationInterval = 1;
					break;
				case 1:
					locationInterval = 60;
					break;
				case 2:
					locationInterval = 600;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// do nothing
			}
		});

		rootView.findViewById(R.id.btnDiscard).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		rootView.findViewById(R.id.btnConfirm).setOnClickListener(this);
		((RadioGroup) rootView.findViewById(R.id.rgStartEnd)).setOnCheckedChangeListener(new RouteTypeChangeListener(this));

		routeStartTime = getLongPref(mainActivity, "PREF_ROUTE_START_TIME", 0L);
		// The one-step option is hidden when no route name was passed (empty string) or when a
		// route is under way (start time above 10000).
		if (routeName.equals("") || routeStartTime > 10000) {
			rootView.findViewById(R.id.rbOneKey).setVisibility(View.GONE);
		}
		// 未开始创建线路
		if (routeStartTime == 0) {
			rootView.findViewById(R.id.tvStartTime).setVisibility(View.GONE);
			RadioButton startButton = rootView.findViewById(R.id.rbStart);
			// Start is preselected, and the name fields stay hidden because a name is only asked
			// for when ending or saving.
			startButton.setChecked(true);
			rootView.findViewById(R.id.tvRouteNameHint).setVisibility(View.GONE);
			rootView.findViewById(R.id.etRouteName).setVisibility(View.GONE);
			// 没有[丢弃此次创建]按钮
			rootView.findViewById(R.id.btnDiscard).setVisibility(View.GONE);
		} else {
			// While a route is under way, the frequency choice is hidden because it only applies
			// when starting. The formatted start time is shown and End is preselected.
			rootView.findViewById(R.id.llLocationFrequency).setVisibility(View.GONE);

			TextView textView = rootView.findViewById(R.id.tvStartTime);
			textView.setText(getString(R.string.hint_start_defined, formatTimestamp(routeStartTime, 19)));
			RadioButton endButton = rootView.findViewById(R.id.rbEnd);
			endButton.setChecked(true);
		}
		return rootView;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The recorder's receiver, pending message 22 and drawn route are cleared only when a
		// recorder exists. The interval is restored either way.
		if (viewId == R.id.btnDiscard) {
			// 【丢弃此次创建】，归零默认值，取消绘制地图线路
			putLongPref(mainActivity, "PREF_ROUTE_START_TIME", 0L);
			putLongPref(mainActivity, "PREF_ROUTE_END_TIME", 0L);
			putStringPref(mainActivity, "PREF_ROUTE_NAME", "");
			if (mainActivity.routeRecorder != null) {
				mainActivity.routeRecorder.unregisterReceiver();
				mainActivity.routeRecorder.handler.removeMessages(22);
				mainActivity.routeRecorder.routeDrawer.reset();
				mainActivity.routeRecorder.setRouteVisibility(View.GONE);
			}
			saveLocationInterval();
		} else if (viewId == R.id.btnConfirm) {
			// 【开始】按钮，设置线路创建开始时间到pref
			if (((RadioButton) rootView.findViewById(R.id.rbStart)).isChecked()) {
				routeStartTime = System.currentTimeMillis();
				putLongPref(mainActivity, "PREF_ROUTE_START_TIME", routeStartTime);
				// An existing recorder is reused; otherwise a new `AltitudeState` is created and
				// kept on the activity.
				mainActivity.routeRecorder = mainActivity.routeRecorder != null ? mainActivity.routeRecorder : new AltitudeState(mainActivity);
				mainActivity.routeRecorder.startTracking(routeStartTime);
				// 设置定位间隔并更新
				putIntPref(mainActivity, "PREF_LOCATION_INTERVAL_ROUTE", locationInterval);
				// The route pref remembers the choice for the next dialog, while the general pref
				// makes it the active interval. The scheduler update and
				// `PeriodicLocationService.set` then apply it.
				putIntPref(mainActivity, "PREF_LOCATION_INTERVAL", locationInterval);
				if (mainActivity.recordingScheduler != null) {
					mainActivity.recordingScheduler.updateLocationFrequency();
				}
				PeriodicLocationService.set(mainActivity);
				Log.d("AllMyLocations", "Location interval:" + locationInterval);

				// 提示是否进入轨迹【生成时段】，否则无法保存
				String locationEndTimePref = getStringPref(mainActivity, "PREF_LOCATION_END_TIME", "20:00");
				String beginTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_BEGIN_TIME", "08:00");
				String endTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_END_TIME", "20:00");
				// Characters 11 to 16 of the 19-character timestamp are compared as text against
				// the HH:mm begin and end prefs.
				String startClock = formatTimestamp(routeStartTime, 19).substring(11, 16);
				// 开始时间不在定位时段内（时段可跨越午夜）
				boolean outOfPeriod = beginTime.compareTo(endTime) < 0
						? startClock.compareTo(beginTime) <= 0 || startClock.compareTo(endTime) >= 0
						: startClock.compareTo(beginTime) <= 0 && startClock.compareTo(endTime) >= 0;
				// With 08:00–20:00, starts at 07:30 or exactly 20:00 count as out, since
				// boundaries are out. With 22:00–06:00 the else branch applies: 12:00 is out,
				// while 23:00 and 05:00 are in.
				if (outOfPeriod) {
					mainActivity.showMessage(getString(R.string.message_out_of_location_period));
				} else if (parseHourMinute(formatTimestamp(routeStartTime, 19).substring(11, 16)) + 120 >= parseHourMinute(locationEndTimePref)) {
					// 定位时段将在两小时内结束
					MainActivity activity = mainActivity;
					// The test adds 120 minutes to the start clock. A start at 18:30 gives 1110 +
					// 120 = 1230, which is at least 1200 for 20:00, so a six-second snackbar with
					// a confirm action is shown.
					String message = getString(R.string.message_location_period_will_end, locationEndTimePref);
					Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.container), message, 6000);
					snackbar.setAction(R.string.button_confirm, new OpenPeriodClickListener(activity));
					snackbar.show();
				}
			} else if (((RadioButton) rootView.findViewById(R.id.rbEnd)).isChecked()) {
				// 【结束】按钮，设置线路创建结束时间到pref
				long endTime = System.currentTimeMillis();
				// The end time is now; the route is saved from the stored start time up to this
				// moment.
				putLongPref(mainActivity, "PREF_ROUTE_END_TIME", endTime);
				// 设置线路名称到pref
				String name = sanitizeText(((EditText) rootView.findViewById(R.id.etRouteName)).getText().toString());
				// A name that is blank after `sanitizeText` falls back to a default built from the
				// route start time.
				if (name.equals("")) {
					name = getString(R.string.default_route_name, formatTimestamp(routeStartTime, 19));
				}
				putStringPref(mainActivity, "PREF_ROUTE_NAME", sanitizeText(name));
				// 保存线路
				mainActivity.saveRouteAndNotify(routeStartTime, endTime);
				saveLocationInterval();
			} else if (((RadioButton) rootView.findViewById(R.id.rbOneKey)).isChecked()) {
				// 【一键绿标】按钮
				String name = sanitizeText(((EditText) rootView.findViewById(R.id.etRouteName)).getText().toString());
				if (name.equals("")) {
					name = getString(R.string.default_route_name, formatTimestamp(routeStartTime, 19));
				}
				putStringPref(mainActivity, "PREF_ROUTE_NAME", sanitizeText(name));
				// 以当前显示时段保存线路
				MainActivity activity = mainActivity;
				// One-step saving covers the activity's displayed span, not a recorded start and
				// end. `stats[0]` is the distance, and `stats[1]` is passed straight to
				// `saveRoute`.
				int pointCount = countCameraPhotos(activity.getContentResolver(), activity.displayStartTime, activity.displayEndTime);
				float[] stats = activity.database.getRouteDistanceAndSpeed(activity.displayStartTime, activity.displayEndTime, getMaxAccuracy(activity), -1L);
				float distance = stats[0];
				// Computed as 3600 times distance over the span in milliseconds: 5000 over a
				// one-hour span (3,600,000 ms) gives 5.0. The division is in float, so an empty
				// span yields Infinity or NaN instead of throwing.
				float averageSpeed = 3600.0f * distance / (activity.displayEndTime - activity.displayStartTime);
				int routeType = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_TYPE", 2001);
				int defaultColor = THEME_BLUE;
				int lineColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_COLOR", defaultColor);
				int lineWidth = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_WIDTH", 18);
				// The name is read back from the pref written just above, so the saved route
				// carries exactly the stored name.
				String savedName = sanitizeText(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_ROUTE_NAME", ""));
				long routeId = activity.database.saveRoute(activity.displayStartTime, activity.displayEndTime, savedName, routeType, pointCount, distance, stats[1], averageSpeed, lineColor, lineWidth);
				Snackbar snackbar;
				// A positive id means success and adds a View action. An id of -1 and any other
				// non-positive id show two different error strings.
				if (routeId > 0L) {
					snackbar = Snackbar.make(activity.findViewById(R.id.container),
							activity.getString(R.string.hint_route_success, savedName), Snackbar.LENGTH_LONG);
					snackbar.setAction(R.string.button_view, new MainClickListener2(activity));
				} else {
					snackbar = Snackbar.make(activity.findViewById(R.id.container),
							activity.getString(routeId == -1L ? R.string.hint_route_save_error_1
									: R.string.hint_route_save_error_2), Snackbar.LENGTH_SHORT);
				}
				snackbar.show();
			}
		}
		// 关闭对话框
		dismiss();
	}

	/**
	 * Makes the interval saved under `PREF_LOCATION_INTERVAL_PREVIOUS` (60 if unset) the active
	 * one again and reapplies it. It runs after discarding or ending a route, but not after
	 * one-step saving.
	 */
	public final void saveLocationInterval() {
		// 恢复定位间隔并更新
		int previousInterval = getIntPref(mainActivity, "PREF_LOCATION_INTERVAL_PREVIOUS", 60);
		putIntPref(mainActivity, "PREF_LOCATION_INTERVAL", previousInterval);
		PeriodicLocationService.set(mainActivity);
		if (mainActivity.recordingScheduler != null) {
			mainActivity.recordingScheduler.updateLocationFrequency();
		}
	}
}
