/*
 * Shows a small dialog-style screen for one map marker and reports the user's choice back to the
 * calling activity through result codes. onCreate reads the action and marker name from the
 * launching intent, hides the details, content and navigation-hint sections, and wires the
 * buttons. onResume raises the keyboard for a new-name action, and onClick records the chosen
 * travel mode and highlights its icon. Cancel returns 11 and replay returns 15 with a time range.
 * The confirm handler chooses its result from strStatus: 13 for delete, 12 with name and colour
 * index, and 14 with the navigation mode.
 */
package com.privilia.android.allmylocations;

import app.ui.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ReplayDialogActivity extends FragmentActivity implements View.OnClickListener {
    private Context mContext;
    private TextView tvHint, tvDelete, tvEdit, tvNavigate;
    /**
     * Replaced in onCreate by the intent extra, or kept empty when that extra is absent, so the
     * equals check in onResume never sees null.
     */
    private String strAction = "";
    /**
     * strStatus decides which result the confirm button returns; with its empty starting value
     * none of the confirm branches match.
     */
    private String strMarkerName = "", strStatus = "";
    /**
     * Set only by onClick to driving, bicycling or walking; it stays null until one of the three
     * icons is tapped.
     */
    private String strNavigationMode;
    private LinearLayout llContent, llDefineDetails, llNavigationMode;
    private Button btnConfirm;
    private EditText etName;
    private ImageView ivDrive, ivBike, ivWalk;
    /**
     * Colour index returned alongside a new or edited name; starts at -1.
     */
    private int clickedCircleIndex = -1;
    private Resources mResources;
    private InputMethodManager inputManager;

    /**
     * Sends the named event to the analytics agent with this activity as context, so mContext must
     * already be set by onCreate.
     */
    private void logEvent(String strEvent) {
        MobclickAgent.onEvent(mContext, strEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_marker_dialog);
        Log.d("AllMyLocations", "RDA:onCreate---");
        mContext = this;
        mResources = getResources();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        strAction = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_action");
        if (strAction == null) {
            strAction = "";
        }
        strMarkerName = intent.getStringExtra("com.privilia.android.allmylocations.intentExtraName_markerName");
        if (strMarkerName == null) {
            strMarkerName = "";
        }

        llDefineDetails = (LinearLayout) findViewById(R.id.llDefineDetails);
        llDefineDetails.setVisibility(View.GONE);

        // The empty listener consumes taps on this row so they have no effect.
        findViewById(R.id.llYesterday).setOnClickListener(v -> {});

        llNavigationMode = (LinearLayout) findViewById(R.id.llNavigationMode);
        ivDrive = (ImageView) findViewById(R.id.ivDrive);
        ivBike = (ImageView) findViewById(R.id.ivBike);
        ivWalk = (ImageView) findViewById(R.id.ivWalk);

        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvNavigate = (TextView) findViewById(R.id.tvNavigate);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        tvHint = (TextView) findViewById(R.id.tvHint);
        etName = (EditText) findViewById(R.id.etName);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        llContent.setVisibility(View.GONE);
        findViewById(R.id.tvNavigationHint).setVisibility(View.GONE);

        // Both the hint label and the editable field start from the same name, which is empty when
        // the intent carried none.
        tvHint.setText(strMarkerName);
        etName.setText(strMarkerName);

        // The three travel-mode icons share this activity's onClick, which tells them apart by
        // view id.
        findViewById(R.id.ivDrive).setOnClickListener(this);
        findViewById(R.id.ivBike).setOnClickListener(this);
        findViewById(R.id.ivWalk).setOnClickListener(this);

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            // Result 11 tells the caller that the dialog was dismissed without any choice.
            setResult(11);
            finish();
        });

        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            if ("delete".equals(strStatus)) {
                setResult(13);
                finish();
            } else if ("newMarkerName".equals(strStatus) || "editMarker".equals(strStatus)) {
                Intent data1 = new Intent();
                // The typed name passes through AppUtils.sanitizeText before it is returned under
                // the same extra key that delivered it.
                data1.putExtra("com.privilia.android.allmylocations.intentExtraName_markerName",
                        AppUtils.sanitizeText(etName.getText().toString()));
                data1.putExtra("com.privilia.android.allmylocations.intentExtraName_markerColorId", clickedCircleIndex);
                setResult(12, data1);
                finish();
            } else if ("navigate".equals(strStatus)) {
                Intent data2 = new Intent();
                data2.putExtra("com.privilia.android.allmylocations.navigationMode", strNavigationMode);
                setResult(14, data2);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the new-marker-name action focuses the name field and brings up the keyboard.
        if ("ACTION_NEW_MARKERNAME".equals(strAction)) {
            etName.requestFocus();
            // The keyboard toggle runs 300 ms later on a timer thread, giving the field's focus
            // request time to take effect first.
            Timer timer = new Timer();
            TimerTask timerTask1 = new TimerTask() {
                @Override
                public void run() {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            };
            timer.schedule(timerTask1, 300);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivDrive) {
            strNavigationMode = "driving";
            // Each branch sets the tapped icon to its black drawable and the other two to grey, so
            // exactly one mode appears selected.
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_black_24dp));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bike_grey600_24dp));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
        } else if (id == R.id.ivBike) {
            strNavigationMode = "bicycling";
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bike_black_24dp));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_grey600_24dp));
        } else if (id == R.id.ivWalk) {
            strNavigationMode = "walking";
            ivDrive.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_car_grey600_24dp));
            ivBike.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_bike_grey600_24dp));
            ivWalk.setImageDrawable(mResources.getDrawable(R.drawable.ic_directions_walk_black_24dp));
        }
    }

    /**
     * Returns result 15 with start and end as long extras, then closes the dialog.
     */
    private void replay(long start, long end) {
        Intent data = new Intent();
        data.putExtra("com.privilia.android.allmylocations.replay_start", start);
        data.putExtra("com.privilia.android.allmylocations.replay_end", end);
        setResult(15, data);
        finish();
    }
}
