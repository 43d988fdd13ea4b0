/*
 * Shows a dialog-styled screen of actions for one map marker. It is set up from intent extras
 * either for a tapped info window or for naming a newly placed marker. onCreate reads the action,
 * name, type and time extras, pulls 11-digit phone numbers out of the name, binds every view, and
 * then hides or relabels rows for the chosen mode. The row, radio, cancel and confirm handlers are
 * separate listener classes that each receive this activity, so its public fields serve as the
 * dialog's shared state. The travel-mode icons are handled here in onClick, and
 * setMarkerColorIndex rebuilds the colour picker row with one swatch highlighted.
 */
package com.privilia.android.allmylocations;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.res.ResourcesCompat;

import app.ui.CancelClickListener;
import app.ui.CheckedRouteHintListener;
import app.ui.ConfirmResultClickListener;
import app.ui.DeleteMarkerClickListener;
import app.ui.DialClickListener;
import app.ui.DialPhoneClickListener;
import app.ui.EditMarkerClickListener;
import app.ui.MarkerTabClickListener;
import app.ui.NavigateClickListener;
import app.ui.RouteNameToggleListener;
import app.ui.StartEndModeClickListener;

import app.ui.util.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener only for the three travel-mode icons; every other control gets its
 * own listener object.
 */
public class MarkerDialogActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Starts empty; in ACTION_NEW_MARKERNAME mode onCreate sets it to "newMarkerName".
     */
    public String selectedAction = "";
    public String markerName;
    public String action;

    /**
     * Null until a travel icon is tapped; onClick then sets it to "driving", "bicycling" or
     * "hiking".
     */
    public String navigationMode;
    public InputMethodManager inputMethodManager;

    /**
     * -1 means no colour is chosen; setMarkerColorIndex stores the swatch position, and new-name
     * mode starts at 0.
     */
    public int markerColorIndex = -1;

    /**
     * Taken from the intent extra, or 0 when the extra is missing.
     */
    public long markerTime;
    public Resources resources;

    public LinearLayout dial1Layout,dial2Layout,editLayout,deleteLayout,markerColorLayout,navigateLayout,navigationModeLayout;
    public ImageView driveImage,bikeImage,walkImage;
    public TextView deleteText,editText, navigateText;
    public LinearLayout startAndEndLayout, startEndSettingLayout, contentLayout;
    public TextView startAndEndText, hintText;

    public EditText nameEdit,routeNameEdit;
    public RadioButton startRadio,endRadio;
    public TextView errorHintText;
    public Button confirmButton;
    public Context context;
    /**
     * Every exactly-11-digit match found in the trimmed marker name, in order of appearance; only
     * the first two get dial rows.
     */
    public List<String> dialNumbers;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_marker_dialog);
        Log.d("AllMyLocations", "MDA:onCreate---");
        // Kept so setMarkerColorIndex can create its ImageViews.
        context = this;

        resources = getResources();
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        action = intent.getStringExtra("com.example.android.allmylocations.intentExtraName_action");
        // A missing action becomes empty and matches neither mode below, so all rows stay as laid
        // out except the content area and click hint, which are hidden further down.
        if (action == null) action = "";
        markerName = intent.getStringExtra("com.example.android.allmylocations.intentExtraName_markerName");
        // An empty name still goes through the regex and simply yields no numbers.
        if (markerName == null) markerName = "";
        String name = markerName;
        SimpleDateFormat dateFormat = FormatUtils.DATE_FORMAT;
        ArrayList<String> numbers = new ArrayList<>();
        // Collect the 11-digit mobile numbers contained in the marker name
        Matcher matcher = Pattern.compile("(13|14|15|16|17|18|19)\\d{9,}").matcher(name.trim());
        // Example: "Call 13812345678" yields the match 13812345678 (prefix 13 plus nine digits),
        // which has 11 digits and is kept. A run such as 138123456789 is matched whole because
        // \d{9,} is greedy; it has 12 digits and is dropped rather than cut down to 11.
        while (matcher.find()) {
            String number = matcher.group();
            if (number.length() == 11) {
                numbers.add(number);
            }
        }
        dialNumbers = numbers;
        String markerType = intent.getStringExtra("com.example.android.allmylocations.intentExtraName_markerType");
        if (markerType == null) markerType = "";
        markerTime = intent.getLongExtra("com.example.android.allmylocations.intentExtraName_markerTime", 0);

        dial1Layout = findViewById(R.id.llDial1);
        dial2Layout = findViewById(R.id.llDial2);
        editLayout = findViewById(R.id.llEdit);
        deleteLayout = findViewById(R.id.llDelete);
        markerColorLayout = findViewById(R.id.llMarkerColor);
        navigateLayout = findViewById(R.id.llNavigate);
        navigationModeLayout = findViewById(R.id.llNavigationMode);
        driveImage = findViewById(R.id.ivDrive);
        bikeImage = findViewById(R.id.ivBike);
        walkImage = findViewById(R.id.ivWalk);
        startAndEndLayout = findViewById(R.id.llStartAndEnd);
        startEndSettingLayout = findViewById(R.id.llStartEndSetting);
        TextView dial1Text = findViewById(R.id.tvDial1);
        TextView dial2Text = findViewById(R.id.tvDial2);
        deleteText = findViewById(R.id.tvDelete);
        editText = findViewById(R.id.tvEdit);
        navigateText = findViewById(R.id.tvNavigate);
        startAndEndText = findViewById(R.id.tvStartAndEnd);

        contentLayout = findViewById(R.id.llContent);
        hintText = findViewById(R.id.tvHint);
        nameEdit = findViewById(R.id.etName);
        confirmButton = findViewById(R.id.btnConfirm);
        startRadio = findViewById(R.id.rbStart);
        endRadio = findViewById(R.id.rbEnd);
        routeNameEdit = findViewById(R.id.etRouteName);
        errorHintText = findViewById(R.id.tvErrorHint);

        // The content area and the click hint start hidden; only ACTION_NEW_MARKERNAME turns them
        // back on below.
        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.tvMarkerClickHint).setVisibility(View.GONE);
        hintText.setText(markerName);
        nameEdit.setText(markerName);

        // setBreakStrategy exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= 23) {
            nameEdit.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
        }

        // In info-window mode the marker type decides the rows. Arrow markers lose edit, delete
        // and both dial rows, while normal and overflow markers lose the start/end rows and keep
        // one dial row per found number. Any other type leaves all rows as laid out.
        if ("ACTION_CLICK_INFOWINDOW".equals(action)) {
            if ("MARKER_TYPE_ARROW".equals(markerType)) {
                editLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                dial1Layout.setVisibility(View.GONE);
                dial2Layout.setVisibility(View.GONE);
            } else if ("MARKER_TYPE_MARKER".equals(markerType)
                    || "MARKER_TYPE_OVERFLOW".equals(markerType)) {
                startAndEndLayout.setVisibility(View.GONE);
                startEndSettingLayout.setVisibility(View.GONE);

                // Example: with three numbers found, the third branch runs, so the dial rows show
                // the first two numbers and the third is never offered.
                if (dialNumbers.size() == 0) {
                    dial1Layout.setVisibility(View.GONE);
                    dial2Layout.setVisibility(View.GONE);
                } else if (dialNumbers.size() == 1) {
                    dial1Text.setText(getString(R.string.title_dial_number,
                            dialNumbers.get(0)));
                    dial2Layout.setVisibility(View.GONE);
                }
                else if (dialNumbers.size() >= 2) {
                    dial1Text.setText(getString(R.string.title_dial_number,
                            dialNumbers.get(0)));
                    dial2Text.setText(getString(R.string.title_dial_number,
                            dialNumbers.get(1)));
                }
            }
        } else if ("ACTION_NEW_MARKERNAME".equals(action)) {
            // New-name mode turns the dialog into a naming form. The name field starts empty with
            // the old name as its hint, the colour picker appears with red preselected, and the
            // navigation, delete, start/end and travel-mode rows are hidden.
            dial1Layout.setVisibility(View.GONE);
            dial2Layout.setVisibility(View.GONE);
            findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
            editText.setTextColor(getResources().getColor(R.color.dialog_title_color));
            editText.setText(R.string.marker_name);
            nameEdit.setText("");
            nameEdit.setHint(markerName);
            findViewById(R.id.tvMarkerClickHint).setVisibility(View.VISIBLE);
            startAndEndLayout.setVisibility(View.GONE);
            startEndSettingLayout.setVisibility(View.GONE);
            findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
            // Draws the five swatches and sets markerColorIndex to 0 before the user picks one.
            setMarkerColorIndex(0);
            navigateLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            navigationModeLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            confirmButton.setText(R.string.save);
            // selectedAction is set here; the row listeners set it in the other modes.
            selectedAction = "newMarkerName";
        }

        // Listeners are attached in every mode, including on rows hidden above; a GONE view
        // receives no clicks, so those listeners stay idle.
        dial1Layout.setOnClickListener(new DialPhoneClickListener(this));
        dial2Layout.setOnClickListener(new DialClickListener(this));
        deleteLayout.setOnClickListener(new DeleteMarkerClickListener(this));
        editLayout.setOnClickListener(new EditMarkerClickListener(this));
        navigateLayout.setOnClickListener(new NavigateClickListener(this));
        startAndEndLayout.setOnClickListener(new StartEndModeClickListener(this));
        startRadio.setOnCheckedChangeListener(new CheckedRouteHintListener(this));
        endRadio.setOnCheckedChangeListener(new RouteNameToggleListener(this));
        // The travel icons route to this activity's own onClick.
        findViewById(R.id.ivDrive).setOnClickListener(this);
        findViewById(R.id.ivBike).setOnClickListener(this);
        findViewById(R.id.ivWalk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.btnConfirm).setOnClickListener(new ConfirmResultClickListener(this));
    }

    /**
     * Rebuilds the whole row on every call, so only the swatch at index gets its "2" drawable and
     * the other four get the plain one. An index outside 0 to 4 highlights none but is still
     * stored.
     */
    public final void setMarkerColorIndex(int index) {
        ImageView iv;
        // One LayoutParams instance is shared by all five swatches; a weight of 1 each gives every
        // swatch an equal fifth of the row.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.gravity = Gravity.CENTER;
        parms.weight = 1.0f;
        int drawableRes = R.drawable.red_circle;

        markerColorIndex = index;

        // Clearing first keeps the row at five swatches instead of appending five more on every
        // call.
        markerColorLayout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            iv = new ImageView(context);
            iv.setLayoutParams(parms);
            switch (i) {
                case 0:
                    drawableRes = index==0 ? R.drawable.red_circle2 : R.drawable.red_circle;
                    break;
                case 1:
                    drawableRes = index==1 ? R.drawable.green_circle2 : R.drawable.green_circle;
                    break;
                case 2:
                    drawableRes = index==2 ? R.drawable.blue_circle2 : R.drawable.blue_circle;
                    break;
                case 3:
                    drawableRes = index==3 ? R.drawable.redblue_circle2 : R.drawable.redblue_circle;
                    break;
                case 4:
                    drawableRes = index==4 ? R.drawable.greenblue_circle2 : R.drawable.greenblue_circle;
                    break;
                default:
                    break;
            }
            iv.setImageResource(drawableRes);
            markerColorLayout.addView(iv);
            // Each swatch's listener is built with its own position i, from 0 to 4.
            iv.setOnClickListener(new MarkerTabClickListener(this, i));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Marks the chosen travel mode by drawing its icon in the black variant and the other two
        // in grey; clicks from any other view change nothing.
        int id = v.getId();
        if (id == R.id.ivDrive) {
            navigationMode = "driving";
            driveImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_black_24dp, null));
            bikeImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
            walkImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));
        } else if (id == R.id.ivBike) {
            navigationMode = "bicycling";
            driveImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
            bikeImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_black_24dp, null));
            walkImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_grey600_24dp, null));
        } else if (id == R.id.ivWalk) {
            navigationMode = "hiking";
            driveImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_car_grey600_24dp, null));
            bikeImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_bike_grey600_24dp, null));
            walkImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_directions_walk_black_24dp, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the naming form needs typing, so only that mode focuses the field and raises the
        // keyboard.
        if ("ACTION_NEW_MARKERNAME".equals(action)) {
            nameEdit.requestFocus();

            // Show the soft keyboard once the dialog has been laid out
            Timer timer = new Timer();
            // The task fires once, 300 ms after scheduling, on the Timer's own thread rather than
            // the UI thread.
            timer.schedule(new TimerTask() {
                public void run() {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }
    }
}
