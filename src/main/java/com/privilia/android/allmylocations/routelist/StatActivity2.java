/*
 * Shows route statistics for one route type at a time, grouped by day, week, month or year, and
 * can export every route type's statistics to a CSV file. onCreate reads the route types from the
 * tRoute table, most-used first, and fills the spinner with their names. The period buttons call
 * selectPeriod and then loadStats, which queries the database, binds a new adapter and queues
 * message 111 so that ActivityHandler clicks the first row afterwards. The export branch of
 * onClick walks routeTypes and writes one block of rows plus a total row per type, using the same
 * formatting helpers as the screen.
 */
package com.privilia.android.allmylocations.routelist;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.allroutes.StatItemClickListener;
import app.allroutes.StatSpinnerListener;
import app.allroutes.StatTimelineAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class StatActivity2 extends AppCompatActivity implements View.OnClickListener
{
    public ConstraintLayout container;
    public LinearLayout detailsLayout;
    public ListView statListView;
    public Spinner routeTypeSpinner;

    public RouteDatabase database;
    /**
     * Rows from the most recent loadStats call, one map per period bucket, shared with the list
     * adapter.
     */
    public ArrayList<HashMap<String, Object>> stats;
    public StatTimelineAdapter statAdapter;
    /**
     * Route type passed to loadStatistics by loadStats. It is never assigned in the code shown
     * here, so it stays 0 unless set from outside.
     */
    public int currentRouteType;
    public ArrayList<Integer> routeTypes;
    /**
     * The three formats differ only in decimal places, e.g. 3.456 gives "3", "3.5" and "3.46".
     */
    public DecimalFormat intFormat;
    public DecimalFormat twoDecimalFormat;
    public DecimalFormat oneDecimalFormat;
    /**
     * Multiplier applied by formatSpeed and formatSpeedValue when speedUnit is not "2". At 1.0 the
     * value passes through unchanged.
     */
    public float speedFactor;

    /**
     * Period key sent to the database. onCreate sets "week", but loadStats overwrites it with
     * "daily", "weekly", "monthly" or "yearly".
     */
    public String period;
    /**
     * View id of the selected period button. loadStats and the export branch both derive their
     * period text from it.
     */
    public int periodViewId;

    public static final int baseCode = 0;

    /**
     * Unit codes "1", "2" or "3" are compared as strings in formatDistance and formatSpeed;
     * onCreate sets both to "1".
     */
    public String distanceUnit;
    public String speedUnit;

    public String distanceUnitLabel ;
    public String speedUnitLabel ;

    public String routeName;
    public String exportDir;
    @Override
    public void onClick(View view){

        switch (view.getId()) {
            case R.id.ibExport:
            {

                // routeTypes is filled in onCreate, so an empty list means tRoute had no rows.
                if(routeTypes.size() < 1){
                    Snackbar.make(container, "No Data",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    File cacheDir = new File(exportDir);
                    // mkdir creates only the last directory level, so the parent from
                    // getExternalFilesDir must already exist.
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }

                    String periodExFn = "";
                    if (periodViewId == R.id.tvDaily) {
                        periodExFn = "daily-report-";
                    } else if (periodViewId == R.id.tvWeek) {
                        periodExFn = "weekly-report-";
                    } else if (periodViewId == R.id.tvMonth) {
                        periodExFn = "monthly-report-";
                    } else if (periodViewId == R.id.tvYear) {
                        periodExFn = "yearly-report-";
                    }

                    // The name combines the app name, the period prefix and the current time in
                    // milliseconds, e.g. "<app>-weekly-report-1700000000000.csv". A prefix stays
                    // empty if no period id matches.
                    String exportPathFileName = exportDir + getString(R.string.app_name_en) + "-" + periodExFn
                            + System.currentTimeMillis() + ".csv";

                    BufferedWriter bw = null;
                    try {
                        FileWriter fw = new FileWriter(exportPathFileName);
                        bw = new BufferedWriter(fw);
                    } catch (Exception e) {
                        Snackbar.make(container, "write error",
                                Snackbar.LENGTH_SHORT).show();
                        // Leaves the switch without writing anything, because bw would still be
                        // null.
                        break;
                    }


                    String pstr = "";
                    if (periodViewId == R.id.tvDaily) {
                        pstr = getString(R.string.daily);
                    } else if (periodViewId == R.id.tvWeek) {
                        pstr = getString(R.string.weekly);
                    } else if (periodViewId == R.id.tvMonth) {
                        pstr = getString(R.string.monthly);
                    } else if (periodViewId == R.id.tvYear) {
                        pstr = getString(R.string.yearly);
                    }
                    // The leading comma leaves the first header cell empty, above the row-number
                    // column that each data row starts with.
                    String headerLine = "," + pstr + "," + getString(R.string.route_type) + "," + getString(R.string.hint_tracks) + "," + getString(R.string.distance)
                            + ","
                            + getString(R.string.distance_unit) + "," + getString(R.string.duration) + "," + getString(R.string.avg_speed)
                            + "," + getString(R.string.max_speed) + "," + getString(R.string.speed_unit);
                    try {
                        bw.write(headerLine);
                        bw.newLine();
                    } catch (IOException e) {

                        Snackbar.make(container, "write error",
                                Snackbar.LENGTH_SHORT).show();
                    }


                    for (int i = 0; i < routeTypes.size(); i++) {

                        int routeType = routeTypes.get(i);
                        String routeName = getResources().getStringArray(R.array.route_type_arrays)[AppUtils.routeTypeToIndex(routeType)];
                        // Uses the current period field rather than periodViewId, so the export
                        // follows whatever the last loadStats call set.
                        ArrayList<HashMap<String, Object>> s = database.loadRouteStatistics(period, routeType);
                        // Route types with no rows for this period get neither data rows nor a
                        // total row, only the blank separator line written below.
                        if(s.size()>=1){
                            int totalTracks =0 ;
                            long totalDur = 0;
                            float totalDistance = 0;
                            float totalMaxSpeed = 0;
                            for (int j = 0; j < s.size(); j++) {
                                Map<String, Object> it = s.get(j);
                                // These casts unbox the map values, so each value must be a
                                // non-null Integer, Long or Float of the matching type, or the
                                // cast throws.
                                int tracks = (int) it.get("tracks");
                                totalTracks += tracks;
                                String yearMonth = (String) it.get("yearMonth");
                                long duration = (long) it.get("duration");
                                totalDur+=duration;
                                float distance = (float) it.get("distance");
                                totalDistance+=distance;
                                float maxSpeed  = (float) it.get("maxSpeed");
                                // The total row shows the highest single maxSpeed, not a sum. For
                                // example, buckets with 30 and 45 give 45.
                                if(maxSpeed > totalMaxSpeed){totalMaxSpeed = maxSpeed;}
                                // Float division by the long duration. For example, distance 5000
                                // and duration 1800 give 5000*3600/1800 = 10000. A duration of 0
                                // gives Infinity, or NaN if the distance is also 0.
                                float avgSpeed = (distance * 3600 / duration);
                                // Distance and speed cells are wrapped in quotes because
                                // DecimalFormat can use a comma as its decimal separator in some
                                // locales, which would otherwise split the cell.
                                String cnt = (j + 1) + "," + yearMonth + "," + routeName + "," + tracks + ",\"" + formatDistance(distance) + "\","
                                        + distanceUnitLabel + "," + AppUtils.formatDurationHms(duration) + ",\""+formatSpeedValue(avgSpeed) + "\",\"" + formatSpeedValue(maxSpeed) + "\"," + speedUnitLabel;
                                try {
                                    bw.write(cnt);
                                    bw.newLine();
                                } catch (IOException e) {
                                    Snackbar.make(container, "write error",
                                            Snackbar.LENGTH_SHORT).show();
                                }
                            }

                            // The total average comes from the summed distance and duration, not
                            // from averaging the per-row speeds.
                            float avgSpeed = (totalDistance * 3600 / totalDur);
                            String cnt = getString(R.string.total)+ "," + "," + routeName + "," + totalTracks + ",\"" + formatDistance(totalDistance) + "\","
                                    + distanceUnitLabel + "," + AppUtils.formatDurationHms(totalDur) + ",\""+formatSpeedValue(avgSpeed) + "\",\"" + formatSpeedValue(totalMaxSpeed) + "\"," + speedUnitLabel;
                            try {
                                bw.write(cnt);
                                bw.newLine();
                            } catch (IOException e) {
                                Snackbar.make(container, "write error",
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        // Writes a blank line after each route type's block, including types that
                        // had no rows.
                        try {
                            bw.newLine();
                        } catch (IOException e) {

                        }
                    }
                    try {
                        // Closing flushes the BufferedWriter. Rows still in its buffer reach the
                        // file only at this point.
                        bw.close();
                    } catch (IOException e) {
                        Snackbar.make(container, "write error",
                                Snackbar.LENGTH_SHORT).show();
                    }

                    // Shows the full path of the written file.
                    showMessage(exportPathFileName);
                }

            }
            break;
            // Each period button first moves the selected state and then reloads, because
            // loadStats reads periodViewId.
            case R.id.tvDaily: {
                selectPeriod(R.id.tvDaily);
                loadStats();
                break;
            }
            case R.id.tvWeek: {
                selectPeriod(R.id.tvWeek);
                loadStats();
                break;
            }
            case R.id.tvMonth: {
                selectPeriod(R.id.tvMonth);
                loadStats();
                break;
            }
            case R.id.tvYear: {
                selectPeriod(R.id.tvYear);
                loadStats();
                break;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat2);
        // Status bar colouring needs API 21 or higher, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // In the activity
            Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The handler must exist before loadStats runs, since loadStats sends it a message.
        handler = new ActivityHandler(Looper.getMainLooper(), this);
        database = MyApp.db;
        container = findViewById(R.id.container);
        detailsLayout = findViewById(R.id.llDetails);
        routeTypeSpinner =  findViewById(R.id.spRouteType);
        statListView = findViewById(R.id.lvStat);
        // getExternalFilesDir can return null, and requireNonNull then throws during onCreate.
        File pathDir = getExternalFilesDir(null);

        exportDir = Objects.requireNonNull(pathDir).getPath() + "/export/";

        findViewById(R.id.tvDaily).setOnClickListener(this);
        findViewById(R.id.tvWeek).setOnClickListener(this);
        findViewById(R.id.tvMonth).setOnClickListener(this);
        findViewById(R.id.tvYear).setOnClickListener(this);
        findViewById(R.id.ibExport).setOnClickListener(this);

        // The export button is hidden at startup, so the export branch of onClick runs only if
        // something makes it visible again.
        findViewById(R.id.ibExport).setVisibility(View.GONE);

        intFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        twoDecimalFormat = new DecimalFormat("##0.00");
        distanceUnit = "1";
        speedUnit = "1";
        Log.d("AllMyLocations", "RLA:DistanceUnitValue=" + distanceUnit + ", SpeedUnitValue="+
                speedUnit);

        speedFactor = 1.0f;
        distanceUnitLabel = "km";
        speedUnitLabel = "km/h";
        period = "week";
        periodViewId = R.id.tvWeek;
        findViewById(R.id.tvWeek).setSelected(true);

        // route types ordered by how many routes use them
        Objects.requireNonNull(database);
        ArrayList<Integer> typeList = new ArrayList<>();
        // Groups tRoute by routeType and orders the groups by row count, largest first. For
        // example, types 2 (9 routes) and 0 (3 routes) give [2, 0].
        Cursor cursor = RouteDatabase.db.query("tRoute", new String[]{"routeType", "count(*) as countNumber"}, null, null,
                "routeType", null, "countNumber DESC");
        while (cursor.moveToNext()) {
            typeList.add(cursor.getInt(0));
        }
        cursor.close();
        routeTypes = typeList;
        // With no route types, the spinner gets no adapter and the details area stays hidden.
        if(routeTypes.size() < 1){
            Snackbar.make(container, "No Route Type.",
                    Snackbar.LENGTH_SHORT).show();

            detailsLayout.setVisibility(View.GONE);
        } else {
            String[] _routeTypeList = getResources().getStringArray(R.array.route_type_arrays);
            Log.d("AllMyLocations", " route type size:" + _routeTypeList.length);

            ArrayList<String> routeTypeList = new ArrayList<>();
            for (int it:routeTypes) {
                Log.d("AllMyLocations", " route type:" + it);
                // The index from routeTypeToIndex must be within route_type_arrays, or this throws.
                routeTypeList.add(_routeTypeList[AppUtils.routeTypeToIndex(it)]);
            }

            detailsLayout.setVisibility(View.VISIBLE);

            // The spinner's item order matches routeTypes, so position i in the spinner is
            // routeTypes.get(i).
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, routeTypeList);
            //routeTypeList is the DataSource, which is an ArrayList.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            routeTypeSpinner.setAdapter(adapter);

            routeTypeSpinner.setOnItemSelectedListener(new StatSpinnerListener(this, routeTypeList.toArray(new String[0])));
            // Position 0 is the most-used route type, because of the query's ordering.
            routeTypeSpinner.setSelection(0);
        }

        // The listener receives the activity and can reach its public fields.
        statListView.setOnItemClickListener(new StatItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a "resume_stat" analytics event each time the screen comes to the front.
        MobclickAgent.onEvent(StatActivity2.this, "resume_stat");
    }

    /**
     * 重新載入統計資料
     *
     */
    public final void loadStats() {
        // Reset first, so an unknown periodViewId sends an empty period string to the database.
        period = "";
        if (periodViewId == R.id.tvDaily) {
            period = "daily";
        } else if (periodViewId == R.id.tvWeek) {
            period = "weekly";
        } else if (periodViewId == R.id.tvMonth) {
            period = "monthly";
        } else if (periodViewId == R.id.tvYear) {
            period = "yearly";
        }

        stats = database.loadRouteStatistics(period, currentRouteType);
        // An empty result hides the details area but keeps the previous adapter on the list.
        if (stats.size() < 1) {
            Snackbar.make(container, "No route",
                    Snackbar.LENGTH_SHORT).show();
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            // A new adapter is created on every reload instead of updating the old one.
            statAdapter = new StatTimelineAdapter(this, stats, period);
            statListView.setAdapter(statAdapter);

            // The click is queued on the main looper rather than done here, so it runs after this
            // call returns and the list has had a chance to create its child views.
            handler.sendEmptyMessage(111);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("AllMyLocations", "Stat2:home pressed---");
                // The toolbar's up arrow closes this screen instead of navigating to a parent
                // activity.
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Divides by 1000 before scaling. With code "1", 12340 gives "12.34", while codes "2" and "3"
     * multiply the divided value by a fixed factor. Any other code returns a single space.
     */
    public final String formatDistance(float d) {
        if ("1".equals(distanceUnit)) {
            return twoDecimalFormat.format(d / 1000);
        } else if ("2".equals(distanceUnit)) {
            return twoDecimalFormat.format(d / 1000 * 0.621371F);
        } else if ("3".equals(distanceUnit)) {
            return twoDecimalFormat.format(d / 1000 * 0.5399568F);
        } else {
            return " ";
        }
    }
    /**
     * With code "2" the value is shown as 60 divided by the speed, e.g. 12 gives "5.0". Values
     * below 0.0001 return an empty string to avoid dividing by zero. Otherwise the speed is
     * multiplied by speedFactor. The unit label is appended in both cases.
     */
    public final String formatSpeed(float v) {
        if ("2".equals(speedUnit)) {
            if (v < 0.0001F)
                return "";
            else
                return oneDecimalFormat.format(60.0F / v) + speedUnitLabel;
        } else {
            return oneDecimalFormat.format(v * speedFactor) + speedUnitLabel;
        }
    }
    /**
     * Same arithmetic as formatSpeed but without the unit label, because the CSV export puts the
     * label in its own column.
     */
    public final String formatSpeedValue(float v) {
        if ("2".equals(speedUnit)) {
            if (v < 0.0001F)
                return "";
            else
                return oneDecimalFormat.format(60.0F / v) ;
        } else {
            return oneDecimalFormat.format(v * speedFactor) ;
        }
    }

    public final void selectPeriod(int viewId){

        // Clicking the already selected button changes nothing here. The caller still reloads.
        if(periodViewId != viewId){
            findViewById(viewId).setSelected(true);
            findViewById(periodViewId).setSelected(false);
            periodViewId = viewId;
        }
    }
    public static class ActivityHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         * handleMessage then only logs.
         */
        public final WeakReference<StatActivity2> activityRef;

        public ActivityHandler(Looper looper, StatActivity2 activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StatActivity2 activity = activityRef.get();
            if(activity != null){

                // baseCode is 0, so what is compared unchanged.
                switch (msg.what - baseCode){

                    case 111: {

                        // Simulates a click on row 0, so the item click listener handles the first
                        // bucket. getChildAt(0) can be null if the list has not laid out any rows
                        // yet.
                        activity.statListView.performItemClick(activity.statListView.getChildAt(0), 0, activity.statListView.getItemIdAtPosition(0));

                        break;
                    }
                    default: {
                        Log.d("AllMyLocations" , "Unhandled message: " + msg.what);
                    }

                }
            }else{
                Log.e("AllMyLocations" , "stat2: WeakReference is GCed===="+msg.what);
            }

        }

    }
    /**
     * Created in onCreate on the main looper and used by loadStats.
     */
    public Handler handler;
    public final void showMessage(String m) {
        Snackbar.make(container, m, Snackbar.LENGTH_SHORT).show();
    }

}
