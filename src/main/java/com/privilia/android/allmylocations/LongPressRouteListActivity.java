/*
 * Presents a dialog-style menu of actions for one route or map marker chosen on another screen,
 * and hands the user's choice back to the caller as a result code with extras. The caller's action
 * extra decides which panels are offered, and an optional action type can open one of them
 * straight away. Tapping a panel hides the other panels, shows the shared content area and sets
 * strStatus. The confirm button then reads strStatus, checks the inputs and returns 3 (delete), 4
 * (edit route or marker), 7 (navigate) or 9 (adjust); share and speed chart return 5 and 6 at
 * once. The route edit and adjust panels read MyApp.currentMyRoute, so the caller must set it
 * first, and the colour picker sub-activity reports back through onActivityResult with request
 * code 128.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks on the three travel-mode icons and the two route time fields through onClick;
 * every other view gets its own lambda listener in onCreate.
 */
public class LongPressRouteListActivity extends FragmentActivity implements View.OnClickListener {

	private InputMethodManager inputManager;
	private Context mContext;
	private Resources mResources;
	/**
	 * Holds the mode the confirm button acts on: "delete", "editRoute", "editMarker", "navigate",
	 * "adjust" or "newMarkerName". While it is still empty, confirm matches no branch and does
	 * nothing.
	 */
	private String strStatus = "";
	private TextView tvHint, tvOutput, tvDelete, tvEdit, tvNavigate, tvRouteType, tvInAppShareHint1, tvInAppShareHint2, tvAdjust;
	private LinearLayout llDelete, llEdit, llShare, llFollow, llSpeedChart, llOutput, llNavigate, llNavigationMode, llExportInfo, llContent, llColorViews, llAdjust;
	private Button btnConfirm;
	private EditText etName, etRouteName, etRouteDesc, etRouteStart, etRouteEnd, etRouteColor, etRouteWidth, etSpeedThreshold;
	private ImageView ivDrive, ivBike, ivWalk;
	private CheckBox cbxShare, cbxAutoMarkStop, cbxMark1km;
	private Spinner spRouteType, spArrowFrequency;

	private String[] saRouteType;

	/**
	 * strAction picks which panels onCreate leaves visible. strNavigationMode stays null until a
	 * travel-mode icon is clicked or the navigate panel clicks the drive icon for the user.
	 */
	private String strAction, strRouteName, strNavigationMode;
	private int clickedCircleIndex = -1; // index of the selected marker color circle
	/**
	 * iRouteType is the spinner position plus 2001. iRouteWidth is accepted only in 0..40, where 0
	 * means the stored preference. iRouteColor is a packed colour int that is also used to paint
	 * the line preview.
	 */
	private int iRouteType, iRouteWidth, iRouteColor;
	/**
	 * Millisecond timestamps from Date.getTime(); saving needs the begin time to be strictly
	 * before the end time.
	 */
	private long lRouteBeginTime, lRouteEndTime;
	/**
	 * Spinner position sent back as markDuration; it becomes -1 when the spinner reports that
	 * nothing is selected.
	 */
	private int arrowFrequencyIndex = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_longpress_routelist);

		mContext = this;
		mResources = mContext.getResources();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		// Missing extras are replaced with empty strings, so the later equals() comparisons and
		// the length() call on the name cannot throw.
		strAction = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_action");
		if (strAction == null) strAction = "";
		strRouteName = intent.getStringExtra("com.privilia.android.allmylocations.routeName");
		if (strRouteName == null) strRouteName = "";
		llShare = (LinearLayout) findViewById(R.id.llShare);
		llFollow = (LinearLayout) findViewById(R.id.llFollow);
		llEdit = (LinearLayout) findViewById(R.id.llEdit);
		llSpeedChart = (LinearLayout) findViewById(R.id.llSpeedChart);
		llOutput = (LinearLayout) findViewById(R.id.llOutput);
		llDelete = (LinearLayout) findViewById(R.id.llDelete);
		llColorViews = (LinearLayout) findViewById(R.id.llMarkerColor);
		llAdjust = (LinearLayout) findViewById(R.id.llAdjust);
		llNavigate = (LinearLayout) findViewById(R.id.llNavigate);
		llNavigationMode = (LinearLayout) findViewById(R.id.llNavigationMode);
		ivDrive = (ImageView) findViewById(R.id.ivDrive);
		ivBike = (ImageView) findViewById(R.id.ivBike);
		ivWalk = (ImageView) findViewById(R.id.ivWalk);
		tvOutput = (TextView) findViewById(R.id.tvOutput);
		tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		tvNavigate = (TextView) findViewById(R.id.tvNavigate);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		tvHint = (TextView) findViewById(R.id.tvHint);
		etName = (EditText) findViewById(R.id.etName);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		cbxShare = (CheckBox) findViewById(R.id.cbxShare);
		tvInAppShareHint1 = (TextView) findViewById(R.id.tvInAppShareHint1);
		tvInAppShareHint2 = (TextView) findViewById(R.id.tvInAppShareHint2);
		tvAdjust = (TextView) findViewById(R.id.tvAdjust);

		llExportInfo = (LinearLayout) findViewById(R.id.llExportInfo);
		etRouteName = (EditText) findViewById(R.id.etRouteName);
		etRouteDesc = (EditText) findViewById(R.id.etRouteDesc);
		tvRouteType = (TextView) findViewById(R.id.tvRouteType);
		etRouteStart = (EditText) findViewById(R.id.etRouteStart);
		etRouteEnd = (EditText) findViewById(R.id.etRouteEnd);
		// The time fields open date-time pickers in onClick instead of being typed into.
		etRouteStart.setOnClickListener(this);
		etRouteEnd.setOnClickListener(this);
		saRouteType = getResources().getStringArray(R.array.route_type_arrays);
		spRouteType = (Spinner) findViewById(R.id.spRouteType);

		spRouteType.setAdapter(new RouteTypeAdapter(this));
		spRouteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// route types start at 2001
				iRouteType = position + 2001;
				tvRouteType.setText(saRouteType[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		etRouteWidth = (EditText) findViewById(R.id.etRouteWidth);
		etRouteWidth.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Text that is not a number, such as an empty field after every digit is
					// deleted, keeps the previous iRouteWidth, but the preview is still redrawn
					// with that value.
					iRouteWidth = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
				}
				setLineWidth(iRouteWidth);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		etRouteColor = (EditText) findViewById(R.id.etRouteColor);
		// The current colour goes to the picker, and request code 128 links its answer to
		// onActivityResult.
		etRouteColor.setOnClickListener( view -> {
			Intent i = new Intent(mContext, ColorPickerActivity.class);
			i.putExtra("com.privilia.android.allmylocations.routeColor", iRouteColor);
			startActivityForResult(i, 128);
		});

		spArrowFrequency = (Spinner) findViewById(R.id.spArrowFrequency);
		cbxAutoMarkStop = (CheckBox) findViewById(R.id.cbxAutoMarkStop);
		cbxMark1km = (CheckBox) findViewById(R.id.cbxMark1km);
		String[] mItems = getResources().getStringArray(R.array.arrow_display_frequency_arrays);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArrowFrequency.setAdapter(adapter);
		spArrowFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				arrowFrequencyIndex = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
				arrowFrequencyIndex = -1;
			}
		});
		// Sets the field and the spinner to the same default index, so the value is right even
		// before the selection listener fires; setRouteFrequency falls back to the same index 3.
		arrowFrequencyIndex = 3;
		spArrowFrequency.setSelection(3);

		// Nothing below the panel list shows until a panel is chosen or the new-marker-name setup
		// opens the content area itself.
		llContent.setVisibility(View.GONE);
		findViewById(R.id.tvNavigationHint).setVisibility(View.GONE);
		cbxShare.setVisibility(View.GONE);
		tvInAppShareHint1.setVisibility(View.GONE);
		tvInAppShareHint2.setVisibility(View.GONE);
		llExportInfo.setVisibility(View.GONE);

		tvHint.setText(strRouteName);

		etName.setText(strRouteName);

		cbxShare.setOnCheckedChangeListener((buttonView, isChecked) -> {
			tvInAppShareHint2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		});

		// Delete turns the dialog into a confirmation step: it highlights its own tab, picks route
		// or marker wording from strAction, hides every other panel, and leaves confirm to return
		// code 3.
		llDelete.setOnClickListener( view -> {
			logUmengAnalytics("DeleteRoute");
			findViewById(R.id.lineDelete).setBackgroundResource(R.color.dialog_title_color);
			tvDelete.setTextColor(getResources().getColor(R.color.dialog_title_color));
			if ("ACTION_LONGPRESS_ROUTELIST".equals(strAction)) {
				tvDelete.setText(R.string.hint_delete_route);
			} else if ("ACTION_CLICK_INFOWINDOW".equals(strAction) || "ACTION_CLICK_MARKER_OVERFLOW".equals(strAction)) {
				tvDelete.setText(R.string.hint_delete_marker);
			}

			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llEdit.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llNavigate.setVisibility(View.GONE);
			llNavigationMode.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			etName.setVisibility(View.GONE);
			btnConfirm.setText(R.string.delete);
			strStatus = "delete";
		});

		// Edit shows the route form, filled by setRouteInfo, when the route list opened the
		// dialog. It shows the name field and marker colour circles when the dialog was opened
		// from a marker.
		llEdit.setOnClickListener( view -> {
			logUmengAnalytics("EditRoute");
			findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
			tvEdit.setTextColor(getResources().getColor(R.color.dialog_title_color));
			llDelete.setVisibility(View.GONE);
			llNavigate.setVisibility(View.GONE);
			llNavigationMode.setVisibility(View.GONE);
			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.GONE);
			if ("ACTION_LONGPRESS_ROUTELIST".equals(strAction)) {
				strStatus = "editRoute";
				etName.setVisibility(View.GONE);
				findViewById(R.id.tlRouteInfo).setVisibility(View.VISIBLE);
				setRouteInfo();

			} else if ("ACTION_CLICK_INFOWINDOW".equals(strAction) || "ACTION_CLICK_MARKER_OVERFLOW".equals(strAction)) {
				strStatus = "editMarker";
				etName.setVisibility(View.VISIBLE);
				etName.requestFocus();
				// Moves the cursor to the end of the prefilled marker name.
				if (strRouteName.length() > 0) etName.setSelection(strRouteName.length());
				findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
				// Highlights the marker's current colour circle; a missing extra selects circle 0.
				drawColorCircles(getIntent().getIntExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", 0));
			}
			btnConfirm.setText(R.string.save);
		});

		// Share and speed chart skip the confirm step and close the dialog at once with codes 5
		// and 6.
		llShare.setOnClickListener( view -> {
			setResult(5);
			finish();
		});

		llSpeedChart.setOnClickListener( view -> {
			setResult(6);
			finish();
		});

		// Navigate clicks the drive icon for the user, so strNavigationMode is "driving" rather
		// than null if the user confirms without choosing a mode.
		llNavigate.setOnClickListener( view -> {
			findViewById(R.id.lineNavigate).setBackgroundResource(R.color.dialog_title_color);
			tvNavigate.setTextColor(getResources().getColor(R.color.dialog_title_color));
			llDelete.setVisibility(View.GONE);
			llEdit.setVisibility(View.GONE);
			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.GONE);
			etName.setVisibility(View.GONE);
			btnConfirm.setText(R.string.confirm);
			strStatus = "navigate";
			ivDrive.performClick();
		});


		// Adjust shows the marking options, loads the route's stored values through
		// setRouteFrequency, and leaves confirm to return code 9.
		llAdjust.setOnClickListener( view -> {
			logUmengAnalytics("AdjustRoute");
      findViewById(R.id.lineAdjust).setBackgroundResource(R.color.dialog_title_color);
      tvAdjust.setTextColor(getResources().getColor(R.color.dialog_title_color));
			llEdit.setVisibility(View.GONE);
			llDelete.setVisibility(View.GONE);
			llNavigate.setVisibility(View.GONE);
			llNavigationMode.setVisibility(View.GONE);

			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.GONE);
			etName.setVisibility(View.GONE);
			findViewById(R.id.tlAdjust2).setVisibility(View.VISIBLE);

			// This may finish the activity at once if no current route is set.
			setRouteFrequency();

			btnConfirm.setText(R.string.confirm);
			strStatus = "adjust";
		});

		findViewById(R.id.ivDrive).setOnClickListener(this);
		findViewById(R.id.ivBike).setOnClickListener(this);
		findViewById(R.id.ivWalk).setOnClickListener(this);

		findViewById(R.id.btnCancel).setOnClickListener( view -> {
			setResult(RESULT_CANCELED);
			finish();
		});

		// Runs the step that matches strStatus; a failed check returns without closing the dialog
		// or giving any feedback.
		findViewById(R.id.btnConfirm).setOnClickListener( view -> {
			if ("delete".equals(strStatus)) {
				setResult(3);
				finish();
			} else if ("editRoute".equals(strStatus)) {
				// The sanitized name must not be empty, or the save is silently refused.
				String strName = AppUtils.sanitizeText(etRouteName.getText().toString());
				if (strName.equals("")) {
					return;
				}
				// Equal times are refused as well, so a 0 ms span cannot be saved.
				if (lRouteBeginTime >= lRouteEndTime) {
					return;
				}
				// Same 0..40 range that setLineWidth uses to decide whether to show the width
				// hint.
				if (iRouteWidth < 0 || iRouteWidth > 40) {
					return;
				}
				try {
					int iSpeedThreshold = Integer.parseInt(etSpeedThreshold.getText().toString());
				} catch(Exception e) {
				}

				// Route editing reads the first set-as-default checkbox; the adjust branch reads a
				// separate second one.
				CheckBox cbxDefaultSetting = (CheckBox) findViewById(R.id.cbxDefaultSetting1);

				Log.d("AllMyLocations", "color:0x"+Integer.toHexString(iRouteColor).toUpperCase()+", width:"+iRouteWidth);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.privilia.android.allmylocations.routeName", strName);
				resultIntent.putExtra("com.privilia.android.allmylocations.routeDesc", AppUtils.sanitizeText(etRouteDesc.getText().toString()));
				resultIntent.putExtra("com.privilia.android.allmylocations.routeType", iRouteType);
				resultIntent.putExtra("com.privilia.android.allmylocations.routeStart", lRouteBeginTime);
				resultIntent.putExtra("com.privilia.android.allmylocations.routeEnd", lRouteEndTime);
				resultIntent.putExtra("com.privilia.android.allmylocations.routeColor", iRouteColor);
				resultIntent.putExtra("com.privilia.android.allmylocations.routeWidth", iRouteWidth);
				resultIntent.putExtra("com.privilia.android.allmylocations.setAsDefault", cbxDefaultSetting.isChecked());
				setResult(4, resultIntent);
				finish();
			} else if ("newMarkerName".equals(strStatus) || "editMarker".equals(strStatus)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_markerName", AppUtils.sanitizeText(etName.getText().toString()));
				resultIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", clickedCircleIndex);
				setResult(4, resultIntent);
				finish();
			} else if ("navigate".equals(strStatus)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("com.privilia.android.allmylocations.navigationMode", strNavigationMode);
				setResult(7, resultIntent);
				finish();
			} else if ("adjust".equals(strStatus)) {
				CheckBox cbxDefaultSetting = (CheckBox) findViewById(R.id.cbxDefaultSetting2);

				Intent resultIntent = new Intent();
				// Sends the spinner index, not a duration; setRouteFrequency maps stored durations
				// to indexes through arrow_display_frequency2_arrays.
				resultIntent.putExtra("com.privilia.android.allmylocations.markDuration", arrowFrequencyIndex);
				// Checkbox states are sent as 1 or 0, matching the == 1 tests in
				// setRouteFrequency.
				resultIntent.putExtra("com.privilia.android.allmylocations.markStop", cbxAutoMarkStop.isChecked() ? 1 : 0);
				resultIntent.putExtra("com.privilia.android.allmylocations.markDistance", cbxMark1km.isChecked() ? 1 : 0);
				resultIntent.putExtra("com.privilia.android.allmylocations.setAsDefault", cbxDefaultSetting.isChecked());
				setResult(9, resultIntent);
				finish();
			}
		});

		// From the route list, the action type either opens one panel by a simulated click or
		// trims the list for the combined types. Navigation is never offered for a route.
		if("ACTION_LONGPRESS_ROUTELIST".equals(strAction)) {
			llNavigate.setVisibility(View.GONE);
			String strType = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_action_type");
			if ("share".equals(strType)) {
				// Because share finishes right away, this branch returns code 5 before the dialog
				// is ever shown.
				llShare.performClick();
			} else if ("follow".equals(strType)) {
				llFollow.performClick();
			} else if ("edit".equals(strType)) {
				llEdit.performClick();
			} else if ("delete".equals(strType)) {
				llDelete.performClick();
			} else if ("export".equals(strType)) {
				llOutput.performClick();
			} else if ("adjust".equals(strType)) {
				llAdjust.performClick();
			} else if ("shareAndDelete".equals(strType)) {
				llFollow.setVisibility(View.GONE);
				llEdit.setVisibility(View.GONE);
				llAdjust.setVisibility(View.GONE);
				llSpeedChart.setVisibility(View.GONE);
				llOutput.setVisibility(View.GONE);
				llNavigate.setVisibility(View.GONE);
			} else if ("shareAndFollowAndDelete".equals(strType)) {
				llEdit.setVisibility(View.GONE);
				llAdjust.setVisibility(View.GONE);
				llSpeedChart.setVisibility(View.GONE);
				llOutput.setVisibility(View.GONE);
				llNavigate.setVisibility(View.GONE);
			} else if ("shareAndExportAndDelete".equals(strType)) {
				llFollow.setVisibility(View.GONE);
				llEdit.setVisibility(View.GONE);
				llAdjust.setVisibility(View.GONE);
				llSpeedChart.setVisibility(View.GONE);
				llNavigate.setVisibility(View.GONE);
			} else if ("shareAndDelete".equals(strType)) {
				llEdit.setVisibility(View.GONE);
				llFollow.setVisibility(View.GONE);
				llAdjust.setVisibility(View.GONE);
				llSpeedChart.setVisibility(View.GONE);
				llOutput.setVisibility(View.GONE);
				llNavigate.setVisibility(View.GONE);
			}
		} else if ("ACTION_CLICK_INFOWINDOW".equals(strAction)) {
			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			tvEdit.setText(R.string.edit);
		} else if ("ACTION_CLICK_MARKER_OVERFLOW".equals(strAction)) {
			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			llNavigate.setVisibility(View.GONE);
			tvEdit.setText(R.string.edit);
		} else if ("ACTION_NEW_MARKERNAME".equals(strAction)) {
			findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
			tvEdit.setTextColor(getResources().getColor(R.color.dialog_title_color));
			tvEdit.setText(R.string.marker_name);
			etName.setText("");
			etName.setHint(strRouteName);
			findViewById(R.id.tvNavigationHint).setVisibility(View.VISIBLE);
			findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
			drawColorCircles(0);
			llShare.setVisibility(View.GONE);
			llFollow.setVisibility(View.GONE);
			llSpeedChart.setVisibility(View.GONE);
			llOutput.setVisibility(View.GONE);
			llNavigate.setVisibility(View.GONE);
			llDelete.setVisibility(View.GONE);
			llAdjust.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			llNavigationMode.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			btnConfirm.setText(R.string.save);
			strStatus = "newMarkerName";
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// For a new marker the name field gets focus, and after 300 ms the soft keyboard is
		// toggled from the Timer's background thread so it appears without a tap.
		if ("ACTION_NEW_MARKERNAME".equals(strAction)) {
			etName.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
		}
	}

	/**
	 * Each travel-mode icon sets the mode string returned on confirm ("driving", "hiking" or
	 * "bicycling") and shows its own icon in black while the other two turn grey.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivDrive) {
			strNavigationMode = "driving";
			ivDrive.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_car_black_24dp, null));
			ivBike.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_bike_grey600_24dp, null));
			ivWalk.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_walk_grey600_24dp, null));
		} else if (id == R.id.ivWalk) {
			strNavigationMode = "hiking";
			ivDrive.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_car_grey600_24dp, null));
			ivBike.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_bike_grey600_24dp, null));
			ivWalk.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_walk_black_24dp, null));
		} else if (id == R.id.ivBike) {
			strNavigationMode = "bicycling";
			ivDrive.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_car_grey600_24dp, null));
			ivBike.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_bike_black_24dp, null));
			ivWalk.setImageDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.ic_directions_walk_grey600_24dp, null));
		} else if (id == R.id.etRouteStart) {
			// The picker opens at the current begin time. Choosing a time stores it in
			// milliseconds and writes it to the field through AppUtils.formatTimestamp.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {
						@Override
						public void onDateTimeSet(Date date) {
							lRouteBeginTime = date.getTime();
							etRouteStart.setText(AppUtils.formatTimestamp(lRouteBeginTime, 19));
						}

						@Override
						public void onDateTimeCancel() {
						}
					})
					.setInitialDate(new Date(lRouteBeginTime))
					.build()
					.show();
		} else if (id == R.id.etRouteEnd) {
			// Same as the start field, but for the route's end time.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(new SlideDateTimeListener() {
						@Override
						public void onDateTimeSet(Date date) {
							lRouteEndTime = date.getTime();
							etRouteEnd.setText(AppUtils.formatTimestamp(lRouteEndTime, 19));
						}

						@Override
						public void onDateTimeCancel() {
						}
					})
					.setInitialDate(new Date(lRouteEndTime))
					.build()
					.show();
		}
	}

	/**
	 * Only request 128 with RESULT_OK is handled; a cancelled picker leaves the colour unchanged.
	 * The line preview is redrawn too, since setLineWidth paints it with iRouteColor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 128) {
			switch (resultCode) {
				case RESULT_OK:
					// Falls back to AppUtils.THEME_BLUE if the picker returns no colour.
					iRouteColor = data.getIntExtra("com.privilia.android.allmylocations.routeColor", AppUtils.THEME_BLUE);
					etRouteColor.setText(getString(R.string.route_color_text, Integer.toHexString(iRouteColor).toUpperCase()));
					setCircleColor(iRouteColor);
					setLineWidth(iRouteWidth);
					break;
			}
		}
	}

	/**
	 * Copies MyApp.currentMyRoute into the edit form, so that route must be set before the edit
	 * panel is clicked.
	 */
	private void setRouteInfo() {
		strRouteName = MyApp.currentMyRoute.getRouteName();
		String strRouteDesc = MyApp.currentMyRoute.getRouteDesc();
		int iIndex = MyApp.currentMyRoute.getRouteType() - 2001;
		// A stored type outside the array is shown as the first type; for example 1999 gives -2,
		// which becomes 0.
		if (iIndex < 0 || iIndex >= saRouteType.length) iIndex = 0;
		spRouteType.setSelection(iIndex);
		tvRouteType.setText(saRouteType[iIndex]);
		etRouteName.setText(strRouteName);
		etRouteName.requestFocus();
		etRouteDesc.setText(strRouteDesc);
		lRouteBeginTime = MyApp.currentMyRoute.getStartTime();
		lRouteEndTime = MyApp.currentMyRoute.getEndTime();
		etRouteStart.setText(AppUtils.formatTimestamp(lRouteBeginTime, 19));
		etRouteEnd.setText(AppUtils.formatTimestamp(lRouteEndTime, 19));
		// Spans shorter than 3000 ms (three seconds) hide the start and end rows.
		if (lRouteEndTime - lRouteBeginTime < 3000) {
			findViewById(R.id.trRouteStart).setVisibility(View.GONE);
			findViewById(R.id.trRouteEnd).setVisibility(View.GONE);
		}
		iRouteColor = MyApp.currentMyRoute.getColor();
		etRouteColor.setText(getString(R.string.route_color_text, Integer.toHexString(iRouteColor).toUpperCase()));
		setCircleColor(iRouteColor);
		iRouteWidth = MyApp.currentMyRoute.getWidth();
		etRouteWidth.setText(String.valueOf(iRouteWidth));
		// Called after iRouteColor is set above, so the preview line gets the route's colour.
		setLineWidth(iRouteWidth);

	}

	private void setRouteFrequency() {
		// sets route frequency values
		if (MyApp.currentMyRoute == null) {
			// Closing without setResult gives the caller RESULT_CANCELED.
			finish();
			return;
		}
		// Searches the resource array for the stored duration and selects the matching position;
		// if it is not found, the index stays 3.
		int iDuration = MyApp.currentMyRoute.getMarkDuration();
		int[] mDuration = getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
		int iIndex = 3;
		for (int i=0; i<mDuration.length; i++) {
			if (iDuration == mDuration[i]) {
				iIndex = i;
				break;
			}
		}
		spArrowFrequency.setSelection(iIndex);
		int iStop = MyApp.currentMyRoute.getMarkStop();
		cbxAutoMarkStop.setChecked(iStop == 1);
		int i1km = MyApp.currentMyRoute.getMarkDistance();
		cbxMark1km.setChecked(i1km == 1);
	}

	/**
	 * Rebuilds the row of five marker colour circles, using the "2" drawable for the selected
	 * index. An index outside 0..4 highlights none of them but is still stored and returned on
	 * confirm.
	 */
	private void drawColorCircles(int clickedCircleIndex) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.weight = 1;

		// The parameter hides the field, so the field must be set through this.
		this.clickedCircleIndex = clickedCircleIndex;
		// Clears the old circles first, so a redraw replaces the row instead of adding a second
		// one.
		llColorViews.removeAllViews();

		int iCircle = R.drawable.red_circle;
		for (int i = 0; i < 5; i++) {
			ImageView imageCircle = new ImageView(mContext);
			imageCircle.setLayoutParams(lp);
			switch (i) {
				case 0:
					if (clickedCircleIndex == 0) iCircle = R.drawable.red_circle2;
					else iCircle = R.drawable.red_circle;
					break;
				case 1:
					if (clickedCircleIndex == 1) iCircle = R.drawable.green_circle2;
					else iCircle = R.drawable.green_circle;
					break;
				case 2:
					if (clickedCircleIndex == 2) iCircle = R.drawable.blue_circle2;
					else iCircle = R.drawable.blue_circle;
					break;
				case 3:
					if (clickedCircleIndex == 3) iCircle = R.drawable.redblue_circle2;
					else iCircle = R.drawable.redblue_circle;
					break;
				case 4:
					if (clickedCircleIndex == 4) iCircle = R.drawable.greenblue_circle2;
					else iCircle = R.drawable.greenblue_circle;
					break;
			}
			imageCircle.setImageResource(iCircle);
			llColorViews.addView(imageCircle);
			final int finalIndex = i;
			imageCircle.setOnClickListener(view -> {
				// Compares against the field, so tapping the circle that is already selected does
				// not redraw the row.
				if (finalIndex != this.clickedCircleIndex) drawColorCircles(finalIndex);
			});
		}
	}

	/**
	 * Recolours the drawable of the colour preview in place; the cast requires that the layout
	 * gives this image a GradientDrawable.
	 */
	private void setCircleColor(int color) {
		ImageView ivColor = (ImageView) findViewById(R.id.ivColorCircle);
		GradientDrawable shape = (GradientDrawable) ivColor.getDrawable();
		shape.setColor(color);
	}

	/**
	 * A width outside 0..40 shows the hint and hides the sample line. Otherwise the line's height
	 * is set to the width in pixels, so 12 gives a 12 px line, while 0 uses the
	 * PREF_ROUTE_LINE_WIDTH preference with a default of 18.
	 */
	private void setLineWidth(int width) {
		TextView tv = (TextView) findViewById(R.id.tvRouteWidthHint);
		View v = findViewById(R.id.vRouteLine);
		if (width < 0 || width > 40) {
			tv.setVisibility(View.VISIBLE);
			v.setVisibility((View.GONE));
		} else {
			tv.setVisibility(View.GONE);
			v.setVisibility((View.VISIBLE));
			if (width == 0) {
				width = AppUtils.getIntPref(this, "PREF_ROUTE_LINE_WIDTH", 18);
			}
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			lParams.height = width;
			v.setLayoutParams(lParams);
			v.setBackgroundColor(iRouteColor);
		}
	}

	/**
	 * Records the named event with the Umeng analytics agent; the delete, edit and adjust panels
	 * each log one when tapped.
	 */
	private void logUmengAnalytics(String key) {
		MobclickAgent.onEvent(mContext, key);
	}
}
