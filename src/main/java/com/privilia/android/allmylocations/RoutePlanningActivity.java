/*
 * Lets the user pick a travel mode and a start and destination among the current position and the
 * selected markers, then returns navigation parameters to the calling activity. onCreate loads
 * markers with selected=1 from tMarker, newest first, into both spinners behind a leading "current
 * position" entry. Listener objects built with this activity handle spinner and checkbox changes.
 * On confirm, the coordinates of every marker not chosen as start or destination go into a pass-by
 * string. That string is returned with the mode, the from/to parameters and a readable summary
 * under result code 10, and the activity finishes.
 */
package com.privilia.android.allmylocations;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.privilia.android.allmylocations.bean.MarkerBean;
import com.umeng.analytics.MobclickAgent;

import app.ui.RouteCheckListener;
import app.ui.RouteDatabase;
import app.ui.RoutePlanningSpinnerListener;
import app.ui.RouteSpinnerListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class RoutePlanningActivity extends AppCompatActivity implements View.OnClickListener  {

    public String mode;
    public String fromParam;
    public String toParam;
    /**
     * These defaults appear in the confirm summary unless something replaces them.
     */
    public String fromName = "CurrentLocation";
    public String toName = "CurrentLocation";
    public String passbyNames = "";
    /**
     * Spinner positions, set to -1 in onCreate. Position 0 is the current position, so marker i
     * sits at position i+1.
     */
    public int fromIndex, toIndex;

    public TextView modeLabel;
    public ImageView drivingIcon, bicyclingIcon, hikingIcon;
    public TableRow passbyRow;
    public Button confirmButton;
    public Spinner fromSpinner, toSpinner;
    public ArrayList<MarkerBean> markers;
    /**
     * Formats each pass-by coordinate with six decimals and a dot separator.
     */
    public DecimalFormat coordinateFormat;

    /**
     * The selected mode's icon is shown in black and the other two in grey.
     */
    public Drawable carIconGrey;
    public Drawable bikeIconGrey;
    public Drawable walkIconGrey;
    public Drawable carIconBlack;
    public Drawable bikeIconBlack;
    public Drawable walkIconBlack;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnConfirm) {
            int markerCount = markers.size();
            // Markers chosen as start or destination are not added as pass-by points
            StringBuilder passbyBuilder = new StringBuilder(markerCount*25);
            MarkerBean currentMarker;
            boolean notFirst = false;
            for (int i = 0; i < markerCount; i++) {
                // Spinner positions are one ahead of list indices, so marker i is the start when
                // fromIndex is i+1. With -1 or 0 no marker is excluded.
                if(i == fromIndex-1 || i == toIndex-1) {
                    continue;
                }
                // Points and their two coordinates are all separated by ";". Two markers give
                // "31.000000;121.000000;30.500000;120.100000".
                if(notFirst) {
                    passbyBuilder.append(";");
                }
                currentMarker = markers.get(i);
                passbyBuilder.append(coordinateFormat.format(currentMarker.getLatitude()));
                passbyBuilder.append(";");
                passbyBuilder.append(coordinateFormat.format(currentMarker.getLongitude()));
                notFirst = true;
            }
            StringBuilder sb = new StringBuilder("Mode:");
            // passbyNames lists every selected marker, including those picked as start or
            // destination. Example: "Mode:driving,From:CurrentLocation, To:CurrentLocation,
            // Passby:A, B".
            sb.append(mode).append(",").append("From:").append(fromName).append(", To:").append(toName).append(", Passby:").append(passbyNames);
            Intent intent = new Intent();
            // The receiver gets five strings in this order: mode, from, to, pass-by coordinates,
            // summary.
            intent.putExtra("com.example.android.allmylocations.navigationParams", new String[] {mode, fromParam, toParam, passbyBuilder.toString(), sb.toString()});
            setResult(10, intent);
            finish();
        } else if(id == R.id.ivDriving) {
            mode = "driving";
            modeLabel.setText(R.string.sports_type_driving);
            drivingIcon.setImageDrawable(carIconBlack);
            bicyclingIcon.setImageDrawable(bikeIconGrey);
            hikingIcon.setImageDrawable(walkIconGrey);
            // The pass-by row is shown only for driving. The pass-by coordinates are still built
            // for every mode on confirm.
            passbyRow.setVisibility(View.VISIBLE);
        } else if(id == R.id.ivBicycling) {
            mode = "bicycling";
            modeLabel.setText(R.string.sports_type_bike);
            drivingIcon.setImageDrawable(carIconGrey);
            bicyclingIcon.setImageDrawable(bikeIconBlack);
            hikingIcon.setImageDrawable(walkIconGrey);
            passbyRow.setVisibility(View.GONE);
        } else if(id == R.id.ivHiking) {
            mode = "hiking";
            modeLabel.setText(R.string.sports_type_hiking);
            drivingIcon.setImageDrawable(carIconGrey);
            bicyclingIcon.setImageDrawable(bikeIconGrey);
            hikingIcon.setImageDrawable(walkIconBlack);
            passbyRow.setVisibility(View.GONE);
        }
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planning);
        // Status bar colouring uses window APIs available from API 21, so older devices keep the
        // theme default.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Six decimals is about 0.1 m. US symbols are used, so the decimal separator is always
        // a dot whatever the device locale.
        coordinateFormat = new DecimalFormat("##0.000000", DecimalFormatSymbols.getInstance(Locale.US));
        modeLabel = (TextView) findViewById(R.id.tvMode);
        drivingIcon = (ImageView) findViewById(R.id.ivDriving);
        bicyclingIcon = (ImageView) findViewById(R.id.ivBicycling);
        hikingIcon = (ImageView) findViewById(R.id.ivHiking);

        drivingIcon.setOnClickListener(this);
        bicyclingIcon.setOnClickListener(this);
        hikingIcon.setOnClickListener(this);

        passbyRow = (TableRow) findViewById(R.id.trPassby);

        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // Confirm starts disabled; nothing in onCreate enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);

        fromSpinner = (Spinner) findViewById(R.id.spFrom);
        toSpinner = (Spinner) findViewById(R.id.spTo);

        ArrayList<MarkerBean> tempList = new ArrayList<>();

        String[] columns = new String[] {"_id", "lat", "lng",
                "marker_desc", "color", "make_time",
                "selected"};
        String selection = " selected=1 ";
        String orderBy = " make_time DESC ";
        // Selected markers only, newest first. This order fixes each marker's list index and
        // spinner position.
        Cursor cursor = RouteDatabase.db.query("tMarker", columns, selection, null, null, null,
                orderBy);
        MarkerBean markerBean;
        while (cursor.moveToNext()) {
            // Positional getters follow the columns array order: _id, lat, lng, marker_desc,
            // color, make_time, selected. The stored selected value 1 becomes true.
            markerBean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1),
                    cursor.getDouble(2), cursor.getString(3), "",
                    cursor.getInt(4), cursor.getLong(5),
                    cursor.getInt(6) == 1);
            tempList.add(markerBean);
        }
        cursor.close();
        markers = tempList;
        ArrayList<String> titleList = new ArrayList<>();
        for(MarkerBean bean : markers) {
            titleList.add(bean.getTitle());
        }
        // Putting the current position first shifts every marker one spinner position up.
        titleList.add(0, getString(R.string.current_position));
        ArrayAdapter<String> markerListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, titleList);
        markerListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(markerListAdapter);
        // Both spinners share one adapter, so their positions refer to the same list.
        toSpinner.setAdapter(markerListAdapter);

        fromIndex = -1;
        fromSpinner.setOnItemSelectedListener(new RouteSpinnerListener(this));
        fromSpinner.setSelection(0);
        toIndex = -1;
        toSpinner.setOnItemSelectedListener(new RoutePlanningSpinnerListener(this));
        // Picks the last entry. With no markers that is position 0, the current position; with
        // three markers it is position 3, the oldest marker.
        toSpinner.setSelection(titleList.size()-1);

        int markerCount = markers.size();
        StringBuilder passbyBuilder = new StringBuilder(markerCount*30);
        for(int i = 0; i < markerCount; i++) {
            passbyBuilder.append(markers.get(i).getTitle());
            passbyBuilder.append(", ");
        }
        // Strips the trailing ", " left after the last name, when there is one.
        passbyNames = markerCount == 0 ? "" : passbyBuilder.substring(0, passbyBuilder.length()-2);
        TextView tv = (TextView) findViewById(R.id.tvPassby);
        tv.setText(passbyNames);

        CheckBox ikBox = (CheckBox) findViewById(R.id.cbxIKnow);
        ikBox.setOnCheckedChangeListener(new RouteCheckListener(this));

        Resources r = getResources();
        carIconGrey = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_car_grey600_24dp, null);
        bikeIconGrey = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_bike_grey600_24dp, null);
        walkIconGrey = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_walk_grey600_24dp, null);
        carIconBlack = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_car_black_24dp, null);
        bikeIconBlack = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_bike_black_24dp, null);
        walkIconBlack = ResourcesCompat.getDrawable(r, R.drawable.ic_directions_walk_black_24dp, null);

        // Runs the driving branch of onClick to set the initial mode, label and icons. It must
        // come after the drawables above are loaded.
        drivingIcon.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event on each resume of this screen.
        MobclickAgent.onEvent(this, "resume_navigate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
