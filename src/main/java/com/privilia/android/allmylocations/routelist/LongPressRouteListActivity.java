/*
 * Shows a pop-up menu of actions for a route or map marker and, in one mode, a form for naming a
 * new marker. onCreate reads an action string and a route name from the intent, binds every view
 * into public fields and attaches listeners. It then hides rows to match the action; for long
 * presses an extra action type may tap a row straight away or trim the menu. The public fields
 * hold the user's current choices (travel mode, route type, colour, width, arrow frequency, start
 * and end times, marker colour index), and each listener object is handed this activity so it can
 * reach them. The width field's watcher and the colour result from onActivityResult both call
 * updateRouteWidthLine, so the preview line always shows the latest width and colour.
 */
package com.privilia.android.allmylocations.routelist;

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

import com.privilia.android.allmylocations.R;

import app.allroutes.CancelClickListener;
import app.allroutes.CancelClickListener2;
import app.allroutes.EditRouteClickListener;
import app.allroutes.IgnoreClickListener;
import app.allroutes.DeleteRouteClickListener;
import app.allroutes.ConfirmClickListener;
import app.allroutes.CancelClickListener3;
import app.allroutes.AdjustClickListener;
import app.allroutes.CheckedVisibilityListener;
import app.allroutes.ColorPickClickListener;
import app.allroutes.ExportTypeClickListener;
import app.allroutes.NavigateClickListener;
import app.allroutes.MarkerColorClickListener;
import app.ui.RouteTypeAdapter;
import app.ui.AppUtils;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the three travel-mode icons and the start and end time fields itself through
 * onClick; every other row or button gets its own listener object built with this activity, which
 * is why views and state are public fields.
 */
public class LongPressRouteListActivity extends FragmentActivity implements View.OnClickListener{
	public static final int defaultValue = 0;

    //显示用于选择Marker颜色的小圆点的布局
	public LinearLayout markerColorLayout;

    //Intent action
    public String action;
    //传进来的路线名称
    public String routeName;
    //pendingAction用以区分确定按钮的处理
    public String pendingAction = "";
    //分享 关注 编辑 速度图表 导出 删除 调整
    public LinearLayout shareLayout, followLayout, editLayout, speedChartLayout, outputLayout, deleteLayout, adjustLayout;
    //导航
    public LinearLayout navigateLayout;
    public TextView adjustText;
    //导出 删除 编辑 导航 的文字
    public TextView outputText, deleteText, editText, navigateText;
    //名称输入等内容区域
    public LinearLayout contentLayout;
    // 导航方式选择
    public LinearLayout navigationModeLayout;
    //导出信息
    public LinearLayout exportInfoLayout;
    //显示路线名称的提示
    public TextView hintText;
    // 名称输入框
    public EditText nameEdit;
    // 确定按钮
    public Button confirmButton;
    // 交通方式选择用的图标ImageView
    public ImageView driveIcon, bikeIcon, walkIcon;
    // 路径名称输入框
    public EditText routeNameEdit;
    // 描述的输入框
    public EditText routeDescEdit;
    // 路线类型Spinner 和显示用的textview
    public Spinner routeTypeSpinner;
    /**
     * Shows the name of the chosen route type, taken from routeTypeNames at the spinner position.
     */
    public TextView routeTypeText;
    // 路线宽度输入框
    public EditText routeWidthEdit;
    // 路线颜色, 路线宽度, 路线颜色输入框
    public int routeColor;
    /**
     * Last whole number parsed from the width field; it keeps its old value when the text is not a
     * number, and 0 is drawn in the preview at 18.
     */
    public int routeWidth;
    /**
     * Tapping this field opens the colour chooser; its text is rewritten with the hex colour when
     * onActivityResult receives request 128.
     */
    public EditText routeColorEdit;
    // 最大精度输入框
    public EditText maxAccuracyEdit;
    // 箭头显示频率Spinner
    public Spinner arrowFrequencySpinner;
    /**
     * A value of -1 means nothing is selected; onCreate sets 3 and selects position 3, so the
     * fourth entry of the frequency list is the default.
     */
    public int arrowFrequencyIndex = -1;
    /**
     * Clicks on both fields go to onClick, which opens a date-time picker; their text is the
     * formatted startTime or endTime.
     */
    public EditText routeStartEdit, routeEndEdit;
    // 自动标记停留点, 每1km标记
    public CheckBox autoMarkStopCheckBox, mark1kmCheckBox;
    /**
     * Loaded from route_type_arrays and indexed by spinner position, so it needs at least as many
     * entries as the RouteTypeAdapter shows.
     */
    public String[] routeTypeNames;
    /**
     * Spinner position plus 2001: position 0 gives 2001 and position 3 gives 2004; it stays 0
     * until the spinner reports a selection.
     */
    public int routeType;
    /**
     * Set to "driving", "bicycling" or "hiking" by onClick; it stays null until an icon is tapped.
     */
    public String travelMode;
    /**
     * Milliseconds since the epoch, used as the picker's starting date; a value of 0 opens the
     * picker at the epoch.
     */
    public long startTime;
    public long endTime;

    //Marker颜色的index
    public int markerColorIndex = -1;
    /**
     * Hidden in onCreate; its checked-change listener is built with this activity.
     */
    public CheckBox shareCheckBox;
    public TextView inAppShareHint1;
    public TextView inAppShareHint2;

    /**
     * The activity itself, set in onCreate; showMarkerColorCircles uses it to create the circle
     * ImageViews.
     */
    public Context context;
    public Resources resources;
    /**
     * Fetched in onCreate and used by the delayed task in onResume to bring up the keyboard.
     */
    public InputMethodManager inputMethodManager;

	/**
	 * Only request code 128 is handled, and only with RESULT_OK; other codes or a cancelled result
	 * change nothing. A missing colour extra falls back to AppUtils.ACCENT_COLOR.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AllMyLocations", "LPRA:onActivityResult---");
		switch (requestCode) {
			case 128:
				if (resultCode == RESULT_OK) {
					//从提供的颜色类型中选择颜色后的返回
					routeColor = data.getIntExtra("com.example.android.allmylocations.routeColor", AppUtils.ACCENT_COLOR);
					// Integer.toHexString writes the ARGB value without leading zeros, so
					// 0xFF00FF00 appears as FF00FF00 and a value with zero alpha loses its top
					// digits.
					routeColorEdit.setText(getString(R.string.route_color_text, Integer.toHexString(routeColor).toUpperCase()));
					//设置颜色圆圈显示该颜色
                    GradientDrawable colorCircle = (GradientDrawable) ((ImageView) findViewById(R.id.ivColorCircle)).getDrawable();
					// Recolours the circle's drawable in place, so the swatch next to the field
					// matches the new colour.
					colorCircle.setColor(routeColor);
					// Redraws the preview line so it uses the new colour at the current width.
					updateRouteWidthLine(routeWidth);
				}
			default:
			    break;
		}
	}

	//setOnClickListener
	@Override
	public void onClick(View view) {
		// Each icon branch sets travelMode and swaps all three drawables, so the tapped icon is
		// black and the other two are grey, whatever was selected before.
		if (view.getId() == R.id.ivDrive) {
			//选中的图标设置为黑色
			travelMode = "driving";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_black_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));

		} else if (view.getId() == R.id.ivBike) {
			//选中的图标设置为黑色
			travelMode = "bicycling";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_black_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));

		} else if (view.getId() == R.id.ivWalk) {
			//选中的图标设置为黑色
			travelMode = "hiking";
			driveIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
			bikeIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
			walkIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_black_24dp, null));

        } else if (view.getId() == R.id.etRouteStart) {
            // Show a date picker
            SlideDateTimeListener dateListener = new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    // The field is written first because the text shown in the field is formatted
                    // from it.
                    LongPressRouteListActivity.this.startTime = date.getTime();
					routeStartEdit.setText(AppUtils.formatTimestamp(startTime, 19));
                }
                @Override
                public void onDateTimeCancel() {}
            };
            // The picker opens at the current startTime with a 12-hour clock; a cancel leaves
            // startTime and the field text unchanged.
            new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(dateListener)
                    .setInitialDate(new Date(startTime)).setIs24HourTime(false).build().show();

        } else if (view.getId() == R.id.etRouteEnd) {
            // Show a date picker
            SlideDateTimeListener dateListener = new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
					// Same flow as the start time: the field is updated first, then the text is
					// formatted from it.
					endTime = date.getTime();
					routeEndEdit.setText(AppUtils.formatTimestamp(endTime, 19));
                }
                @Override
                public void onDateTimeCancel() {
                }
            };
            // Opens at the current endTime; a cancel leaves it unchanged.
            new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(dateListener)
                    .setInitialDate(new Date(endTime)).setIs24HourTime(false).build().show();
		}
	}

	//显示用于选择Marker颜色的小圆点
	public final void showMarkerColorCircles(int index) {
		// Rebuilds the marker colour row from scratch: it stores index, clears the row, then adds
		// five circles in a fixed order (red, green, blue, redblue, greenblue). The circle at
		// position index uses its "2" drawable. For index 2, circles 0, 1, 3 and 4 are plain and
		// circle 2 is blue_circle2; an index outside 0 to 4 highlights none but is still stored.
		// All five circles share this single params object, and weight 1 splits the row width
		// evenly.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 1;

		markerColorIndex = index;
		// Without clearing, each call would append another five circles to the row.
		markerColorLayout.removeAllViews();

		// This starting value is always replaced, because the switch sets a drawable for every i
		// from 0 to 4.
		int colorId = R.drawable.red_circle;
		for (int i = 0; i < 5; i++) {
			ImageView circle = new ImageView(context);
			circle.setLayoutParams(layoutParams);
			switch (i) {
				case 0:
					colorId = (index == 0) ? R.drawable.red_circle2 : R.drawable.red_circle;
					break;
				case 1:
					colorId = (1 == index) ? R.drawable.green_circle2 : R.drawable.green_circle;
					break;
				case 2:
					colorId = (2 == index) ? R.drawable.blue_circle2 : R.drawable.blue_circle;
					break;
                case 3:
                    colorId = (3 == index) ? R.drawable.redblue_circle2 : R.drawable.redblue_circle;
                    break;
                case 4:
                    colorId = (4 == index) ? R.drawable.greenblue_circle2 : R.drawable.greenblue_circle;
					break;
				default:
					break;
			}
			circle.setImageResource(colorId);
			markerColorLayout.addView(circle);
			// Each circle's listener is built with its own position i in the row.
			circle.setOnClickListener(new MarkerColorClickListener(this, i));
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_longpress_routelist);
	    Log.d("AllMyLocations", "LongPressRouteList:onCreate---");
		context = this;
	    resources = getResources();
	    Intent intent = getIntent();
	    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	    //from intent
	    action = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_action");
	    // Replacing null with "" means the public field is never null for code that reads it
	    // later.
	    if (action == null) {
		    action = "";
	    }
	    routeName = intent.getStringExtra("com.privilia.android.allmylocations.routeName");
	    // The empty fallback becomes the hint text, the name field text and, in new-marker mode,
	    // the name field's hint.
	    if (routeName == null) {
		    routeName = "";
	    }

	    // find views
	    shareLayout = findViewById(R.id.llShare);
	    followLayout = findViewById(R.id.llFollow);
	    editLayout = findViewById(R.id.llEdit);
	    speedChartLayout = findViewById(R.id.llSpeedChart);
	    outputLayout = findViewById(R.id.llOutput);
	    deleteLayout = findViewById(R.id.llDelete);
	    markerColorLayout = findViewById(R.id.llMarkerColor);
	    adjustLayout = findViewById(R.id.llAdjust);
	    navigateLayout = findViewById(R.id.llNavigate);
	    navigationModeLayout = findViewById(R.id.llNavigationMode);
	    driveIcon = findViewById(R.id.ivDrive);
	    bikeIcon = findViewById(R.id.ivBike);
	    walkIcon = findViewById(R.id.ivWalk);
	    outputText = findViewById(R.id.tvOutput);
	    deleteText = findViewById(R.id.tvDelete);
	    editText = findViewById(R.id.tvEdit);
	    navigateText = findViewById(R.id.tvNavigate);
	    contentLayout = findViewById(R.id.llContent);
	    hintText = findViewById(R.id.tvHint);
	    nameEdit = findViewById(R.id.etName);
	    confirmButton = findViewById(R.id.btnConfirm);
	    shareCheckBox = findViewById(R.id.cbxShare);
	    inAppShareHint1 = findViewById(R.id.tvInAppShareHint1);
	    inAppShareHint2 = findViewById(R.id.tvInAppShareHint2);
	    adjustText = findViewById(R.id.tvAdjust);
	    exportInfoLayout = findViewById(R.id.llExportInfo);
	    routeNameEdit = findViewById(R.id.etRouteName);
	    routeDescEdit = findViewById(R.id.etRouteDesc);
	    routeTypeText = findViewById(R.id.tvRouteType);

	    routeStartEdit = findViewById(R.id.etRouteStart);
	    routeEndEdit = findViewById(R.id.etRouteEnd);
	    // Both time fields send their clicks to onClick, which tells them apart by view id.
	    routeStartEdit.setOnClickListener(this);
	    routeEndEdit.setOnClickListener(this);

	    maxAccuracyEdit = findViewById(R.id.etMaxAccuracy);

	    //Spinner for Type of routes
	    routeTypeNames = getResources().getStringArray(R.array.route_type_arrays);
	    routeTypeSpinner = findViewById(R.id.spRouteType);
	    routeTypeSpinner.setAdapter(new RouteTypeAdapter(this));
	    routeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    Log.d("AllMyLocations", "route type selected---");
			    // For example, selecting the third entry (position 2) gives routeType 2003.
			    routeType = position + 2001;//Type start with 2001
			    // The same position indexes the names array, so the label always matches the
			    // stored type.
			    routeTypeText.setText(routeTypeNames[position]);
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
	    });

	    //EditText for route width and get the width of route
	    routeWidthEdit = findViewById(R.id.etRouteWidth);
	    // The watcher parses the text on every change. Empty or non-numeric text keeps the
	    // previous routeWidth (after "12" is cleared it stays 12) but still refreshes the preview.
	    // "-5" parses to -5, which shows the width hint instead of the line.
	    routeWidthEdit.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    try {
				    routeWidth = Integer.parseInt(s.toString());
			    } catch (NumberFormatException exp) {
			    }
			    updateRouteWidthLine(routeWidth);
		    }

		    @Override
		    public void afterTextChanged(Editable etRouteWidth) {
		    }
	    });

	    //EditText for route color.
	    routeColorEdit = findViewById(R.id.etRouteColor);
	    // The colour chosen comes back through onActivityResult, which handles request code 128
	    // with a routeColor extra.
	    routeColorEdit.setOnClickListener(new ColorPickClickListener(this));

	    //Spinner for arrow display frequency
	    arrowFrequencySpinner = findViewById(R.id.spArrowFrequency);
	    autoMarkStopCheckBox = findViewById(R.id.cbxAutoMarkStop);
	    mark1kmCheckBox = findViewById(R.id.cbxMark1km);
	    String[] arrays = getResources().getStringArray(R.array.arrow_display_frequency_arrays);
	    // Uses the platform's plain spinner item and dropdown layouts to show the frequency names.
	    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrays);
	    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    arrowFrequencySpinner.setAdapter(arrayAdapter);
	    arrowFrequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    arrowFrequencyIndex = position;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
			    // Resets to -1 so that "no selection" can be told apart from position 0.
			    arrowFrequencyIndex = -1;
		    }
	    });
		// The field is set directly so it already holds 3 before the spinner delivers its
		// selection callback.
		arrowFrequencyIndex = 3;
		arrowFrequencySpinner.setSelection(3);

	    // The form, hints and export info start hidden; only the new-marker branch below shows the
	    // form again.
	    contentLayout.setVisibility(View.GONE);
	    findViewById(R.id.tvNavigationHint).setVisibility(View.GONE);
	    shareCheckBox.setVisibility(View.GONE);
	    inAppShareHint1.setVisibility(View.GONE);
	    inAppShareHint2.setVisibility(View.GONE);
	    exportInfoLayout.setVisibility(View.GONE);
	    hintText.setText(routeName);
	    nameEdit.setText(routeName);

	    //CheckBox
	    shareCheckBox.setOnCheckedChangeListener(new CheckedVisibilityListener(this));

	    // setOnClickListener
	    deleteLayout.setOnClickListener(new DeleteRouteClickListener(this));
	    // Each menu row gets its own listener built with this activity. The follow row shares the
	    // single IgnoreClickListener.INSTANCE object instead.
	    editLayout.setOnClickListener(new EditRouteClickListener(this));
	    shareLayout.setOnClickListener(new CancelClickListener3(this));
	    followLayout.setOnClickListener(IgnoreClickListener.INSTANCE);
	    speedChartLayout.setOnClickListener(new CancelClickListener2(this));
	    outputLayout.setOnClickListener(new ExportTypeClickListener(this));
	    navigateLayout.setOnClickListener(new NavigateClickListener(this));
	    adjustLayout.setOnClickListener(new AdjustClickListener(this));
	    // The three travel icons are routed to this activity's onClick.
	    findViewById(R.id.ivDrive).setOnClickListener(this);
	    findViewById(R.id.ivBike).setOnClickListener(this);
	    findViewById(R.id.ivWalk).setOnClickListener(this);
	    findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
	    findViewById(R.id.btnConfirm).setOnClickListener(new ConfirmClickListener(this));

	    //set views visibility.
	    if ("ACTION_LONGPRESS_ROUTELIST".equals(action)) {
		    navigateLayout.setVisibility(View.GONE);
		    String actionType = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_action_type");
		    if ("share".equals(actionType)) {
			    // performClick runs the row's listener at once, inside onCreate, as if the user
			    // had tapped it.
			    shareLayout.performClick();
			    return;
		    }
		    else if ("follow".equals(actionType)) {
			    followLayout.performClick();
			    return;
		    }
		    else if ("edit".equals(actionType)) {
			    editLayout.performClick();
			    return;
		    }
		    else if ("delete".equals(actionType)) {
			    deleteLayout.performClick();
			    return;
		    }
		    else if ("export".equals(actionType)) {
			    outputLayout.performClick();
			    return;
		    }
		    else if ("adjust".equals(actionType)) {
			    adjustLayout.performClick();
			    return;
		    }
		    else if ("shareAndDelete".equals(actionType)) {
			    // Combined types trim the menu instead of acting. For example,
			    // "shareAndExportAndDelete" leaves the share, export and delete rows visible.
			    followLayout.setVisibility(View.GONE);
			    editLayout.setVisibility(View.GONE);
			    adjustLayout.setVisibility(View.GONE);
			    speedChartLayout.setVisibility(View.GONE);
			    outputLayout.setVisibility(View.GONE);
			    navigateLayout.setVisibility(View.GONE);
		    }
			else if ("shareAndFollowAndDelete".equals(actionType)) {
			    editLayout.setVisibility(View.GONE);
			    adjustLayout.setVisibility(View.GONE);
			    speedChartLayout.setVisibility(View.GONE);
			    outputLayout.setVisibility(View.GONE);
			    navigateLayout.setVisibility(View.GONE);
			}
			else if ("shareAndExportAndDelete".equals(actionType)) {
			    followLayout.setVisibility(View.GONE);
			    editLayout.setVisibility(View.GONE);
			    adjustLayout.setVisibility(View.GONE);
			    speedChartLayout.setVisibility(View.GONE);
			    navigateLayout.setVisibility(View.GONE);
		    }
	    } else if ("ACTION_CLICK_INFOWINDOW".equals(action)) {
		    // An info-window tap leaves edit, delete and navigate; the edit row is relabelled with
		    // the plain edit string.
		    shareLayout.setVisibility(View.GONE);
		    followLayout.setVisibility(View.GONE);
		    speedChartLayout.setVisibility(View.GONE);
		    outputLayout.setVisibility(View.GONE);
		    adjustLayout.setVisibility(View.GONE);
		    editText.setText(R.string.edit);

		    Intent ordinaryIntent = getIntent();
		    long markerBeanId = ordinaryIntent.getLongExtra("com.privilia.android.allmylocations.intentExtraName_markerBeanId", -1L);
		    // A missing id (read as -1) or an id of 10000000 or more also hides edit and delete,
		    // leaving only navigate. An id of 42 keeps all three.
		    if (markerBeanId == -1 || markerBeanId >= 10000000) {
			    editLayout.setVisibility(View.GONE);
			    deleteLayout.setVisibility(View.GONE);
		    }
	    } else if ("ACTION_CLICK_MARKER_OVERFLOW".equals(action)) {
		    // A tap on the marker overflow leaves only the edit and delete rows.
		    shareLayout.setVisibility(View.GONE);
		    followLayout.setVisibility(View.GONE);
		    speedChartLayout.setVisibility(View.GONE);
		    outputLayout.setVisibility(View.GONE);
		    adjustLayout.setVisibility(View.GONE);
		    navigateLayout.setVisibility(View.GONE);
		    editText.setText(R.string.edit);
	    } else if ("ACTION_NEW_MARKERNAME".equals(action)) {
		    // Turns the menu into a naming form. The name field starts blank with the route name
		    // as its hint, every action row is hidden and the content area is shown. The confirm
		    // button reads "save", and the mode is recorded in pendingAction.
		    findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
		    editText.setTextColor(getResources().getColor(R.color.dialog_title_color));
		    editText.setText(R.string.marker_name);
		    nameEdit.setText("");
		    nameEdit.setHint(routeName);
		    findViewById(R.id.tvNavigationHint).setVisibility(View.VISIBLE);
		    findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
		    // Calling with 0 also sets markerColorIndex to 0, so a colour is selected even if the
		    // user never taps a circle.
		    showMarkerColorCircles(0);
		    shareLayout.setVisibility(View.GONE);
		    followLayout.setVisibility(View.GONE);
		    speedChartLayout.setVisibility(View.GONE);
		    outputLayout.setVisibility(View.GONE);
		    navigateLayout.setVisibility(View.GONE);
		    deleteLayout.setVisibility(View.GONE);
		    adjustLayout.setVisibility(View.GONE);
		    contentLayout.setVisibility(View.VISIBLE);
		    navigationModeLayout.setVisibility(View.GONE);
		    hintText.setVisibility(View.GONE);
		    confirmButton.setText(R.string.save);
		    pendingAction = "newMarkerName";
	    }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only new-marker mode focuses the name field and asks for the keyboard.
        if ("ACTION_NEW_MARKERNAME".equals(action)) {
            nameEdit.requestFocus();
            // Show the keyboard after a short delay
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            };
            timer.schedule(task, 300);
        }
    }

    /**
     * Widths from 0 to 40 inclusive draw the preview line; anything else shows the hint and hides
     * the line. The value is used directly as the line height in pixels: 25 gives a 25 px line, 41
     * shows the hint, and 0 is drawn at 18. It is called from the width watcher and from the
     * colour result, so both inputs stay reflected.
     */
    public final void updateRouteWidthLine(int width) {
        TextView routeWidthHint = findViewById(R.id.tvRouteWidthHint);
        View routeLine = findViewById(R.id.vRouteLine);
        if (width < 0 || width > 40) {
            routeWidthHint.setVisibility(View.VISIBLE);
            routeLine.setVisibility(View.GONE);
        } else {
            routeWidthHint.setVisibility(View.GONE);
            routeLine.setVisibility(View.VISIBLE);
            if (width == 0) {
                int themeBlue = AppUtils.THEME_BLUE;
                // Default line width when none is set
                width = 18;
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)routeLine.getLayoutParams();
            layoutParams.height = width;
            routeLine.setLayoutParams(layoutParams);
            // routeColor is 0 until a colour is picked, and colour 0 is fully transparent, so the
            // line is drawn but not visible until then.
            routeLine.setBackgroundColor(routeColor);
        }
    }

}
