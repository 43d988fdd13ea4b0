/*
 * Shows a summary of MyApp.currentRoute and a line chart of the route's recorded speed and
 * altitude over time. onCreate reads the route name and a two-element time range from the intent,
 * fills the summary views from the route bean and sizes the chart. onResume then queries the
 * tLocation table for rows in that range and builds two data sets on a shared time axis, speed on
 * the left and altitude on the right. The min and max speed and altitude fields are filled during
 * that loop and then set both y-axis ranges, so the axis setup depends on the loop running first.
 */
package com.privilia.android.allmylocations.routelist;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.allroutes.DetailsToggleClickListener;
import app.allroutes.SpeedAverager;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SpeedAltitudeChartActivity extends AppCompatActivity implements
        OnChartValueSelectedListener{

		public int speedColor;
		public int altitudeColor;
		/**
		 * Multipliers applied to plotted and formatted values; both are set to 1.0 in onCreate.
		 */
		public float speedScale;
		public float altitudeScale;
		public String speedUnit;
		public String altitudeUnit;
	    /**
	     * Running extremes over the plotted values, set by the chart loop in onResume and used for
	     * the axis limits.
	     */
	    public float maxAltitude;
	    public float minAltitude;
		public float maxSpeed;
		public float minSpeed;
		public String routeName;
		/**
		 * Read from the routeTime extra as start and end in milliseconds; onResume treats either
		 * value at or below 1000 as absent.
		 */
		public long[] timeRange;
    	public boolean chartReady;
    	public RouteDatabase dbHelper;

	    public LineChart chart;
		/**
		 * The three formats formatSpeed chooses between by the size of the speed.
		 */
		public final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
	    public final DecimalFormat wholeFormat = new DecimalFormat("##0");
	    public final DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.activity_speed_altitude_chart);
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
			}
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
	        dbHelper = MyApp.db;	    	
		    Intent intent = getIntent();
		    routeName = intent.getStringExtra("com.privilia.android.allmylocations.routeName");
		    // The caller passes the route name and time range as intent extras under these keys.
		    timeRange = intent.getLongArrayExtra("com.privilia.android.allmylocations.routeTime");
	    	if (timeRange.length != 2)
	    		finish();
	    	speedScale = 1.0f;
	    	altitudeScale = 1.0f;
	    	altitudeUnit = "m";
	    	speedUnit = "km/h";

// Fill in basic information in route info TextView widgets
		    MyRouteBean route = MyApp.currentRoute;
	    	// Requires MyApp.currentRoute to be set before this activity starts, since every
	    	// summary field is read from it.
	    	long beginTime = route.getStartTime();
	    	long duration = route.getDuration();
	    	String address = route.getRouteName();
	    	String description = route.getRouteDesc();
	    	float avgSpeed = route.getAverageSpeed();
	    	float peakSpeed = route.getMaxSpeed();
	        float distance = route.getDistance();
	    	TextView textAddress = (TextView) findViewById(R.id.tvRouteName);
	    	TextView textDescription = (TextView) findViewById(R.id.tvRouteDesc);

	    	// A name or description that is null or only spaces hides its view instead of showing
	    	// an empty line.
	    	if (address != null && !"".equals(address.trim())) {
	        	textAddress.setText(address);
    		} else {
	    	    textAddress.setVisibility(View.GONE);
	    	}
	    	
	    	if (description != null && !"".equals(description.trim())) {
	    		textDescription.setText(description);
	    	} else {
	    	  textDescription.setVisibility(View.GONE);
	    	}
			
			int type = route.getRouteType();
			boolean indoor = type % 10000 == 2002;
			if (indoor) {
		        TextView dayView = (TextView) findViewById(R.id.tvBeginDate);
		        dayView.setText(getString(R.string.title_kcal));

		        TextView timeView = (TextView) findViewById(R.id.tvBeginTime);
		        // calories from duration in hours and average speed
	        	float kcal = duration / 3.6E06F * 75 * 1.25f * avgSpeed;
		        // For example, 1,800,000 ms (0.5 h) at avgSpeed 8 gives 0.5 × 75 × 1.25 × 8 =
		        // 375.0.
		        timeView.setText(oneDecimalFormat.format(kcal));
			} else {
				// The 19-character stamp is split in two: its first ten characters go to the date
				// view and characters 11 to 18 go to the time view.
				String s = AppUtils.formatTimestamp(beginTime, 19);
		        TextView dayView = (TextView) findViewById(R.id.tvBeginDate);
		        dayView.setText(s.substring(0, 10));
			
		        TextView timeView = (TextView) findViewById(R.id.tvBeginTime);
		        timeView.setText(s.substring(11, 19));
			}
	        TextView durationView = (TextView) findViewById(R.id.tvDuration);
	        durationView.setText(AppUtils.formatDurationHms(duration));

	        TextView distanceView = (TextView) findViewById(R.id.tvDistance);
	        distanceView.setText(AppUtils.formatDistance(distance));

	        TextView astView = (TextView) findViewById(R.id.tvAvgMaxSpeed);
	        // Routes shorter than 3000 ms show the fixed yiheng string instead of speeds.
	        if (duration < 3000L) {
	        	astView.setText(R.string.yiheng);
	        } else {
	        	String s = "";
	        	if ("2".equals(null)) {
	            	// pace format; avgSpeed >= 0.0001 to avoid value too large. 
	        		if (!(avgSpeed < 0.0001f))
	            		s = AppUtils.formatPace(avgSpeed * speedScale) + "/" + 
	            				AppUtils.formatPace(peakSpeed * speedScale) + speedUnit;
	        	} else {
	        		// Each speed gets its own precision from formatSpeed, for example "9.50/25.3
	        		// km/h".
	        		s = formatSpeed(avgSpeed) + "/" + formatSpeed(peakSpeed) + " " + speedUnit;
	        	}
	        	astView.setText(s);
	        }

	    	TextView altitude =(TextView) this.findViewById(R.id.tvRouteAltitude);
	    	// The value -999.0 marks a route with no altitude data and hides the altitude view.
	    	if (MyApp.routeAverageAltitude == -999.0f) {		// no altitude info
				altitude.setVisibility(View.GONE);
		    } else {		    	
		    	altitude.setText(routeName);
	    	}	    	

	        chartReady = true;
	        // Tapping the route info panel is handled by DetailsToggleClickListener, which is
	        // given the route description.
	        DetailsToggleClickListener  btnListener =  new DetailsToggleClickListener(this, description);
			findViewById(R.id.llRouteInfo).setOnClickListener(btnListener);
 	        
	    	speedColor = Color.rgb(16, 114, 198);
	    	altitudeColor = Color.RED;

			chart = (LineChart) findViewById(R.id.mChart);
	        chart.setOnChartValueSelectedListener(this);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chart.getLayoutParams();
			int width = metrics.widthPixels;
			// The chart is made almost square, for example 1080 pixels wide gives a height of 972.
			lp.height = (int) (width * 0.9f);
			chart.setLayoutParams(lp);
	    }

	    @Override
	    public void onResume() {
	    	super.onResume();
	    	MobclickAgent.onEvent(this, "resume_speed_altitude_chart");
       		Log.d("AllMyLocations", "SpeedChart:onResume---");


	        // no description text
	        chart.setDescription("");

	        chart.setNoDataTextDescription("You need to provide data for the chart.");
	        chart.setTouchEnabled(true);
	        chart.setDragDecelerationFrictionCoef(0.9f);
	        chart.setDragEnabled(true);

	        // enable scaling and dragging
	        chart.setScaleEnabled(true);
        
	        chart.setDrawGridBackground(false);
	        chart.setHighlightPerDragEnabled(true);

	        chart.setPinchZoom(true);

	        // query speed, time and altitude of the route's locations
	        long startTime = timeRange[0];
	        long endTime = timeRange[1];
        	Cursor cursor;
        	// The selection string is built from the two longs; an end time at or below 1000
        	// leaves the range open at the top.
        	if (startTime > 1000L) {
        		String selection = " location_time >= " + startTime;
        		if (endTime > 1000L)
        			selection = selection + " and location_time <= " + endTime;
        		// Columns come back as speed, time, altitude at indexes 0, 1 and 2, in ascending
        		// time order, which the gap-filling loop below relies on.
        		cursor = RouteDatabase.db.query("tLocation",
        				new String[]{"speed", "location_time", "alt"}, selection, null, null, null,
        				" location_time ASC ");
        	} else {
        		cursor = null;
        	}
            // With no rows a snackbar is shown and no data is set, but the animation, legend and
            // axes below are still configured.
            if (cursor == null || cursor.getCount() == 0) {
        		String s = getString(R.string.no_speed);
                Snackbar.make(findViewById(R.id.container), s, Snackbar.LENGTH_SHORT).show();
            } else {
				ArrayList<String> xVals = new ArrayList<String>(cursor.getCount());
				ArrayList<Entry> yVals1 = new ArrayList<Entry>(cursor.getCount());
				ArrayList<Entry> yVals2 = new ArrayList<Entry>(cursor.getCount());

	            maxAltitude = -1000f;
				minAltitude = 100000f;
	            maxSpeed = 0f;
				minSpeed = 5000f;
				// Rows with a missing speed or altitude before any valid one reuse these zero
				// starting values.
				float prevSpeed = 0f;
				float prevAltitude = 0f;

	            final int size = cursor.getCount();
	    		// The average spacing in ms, for example 3,600,000 ms over 1200 rows gives 3000
	    		// ms. With no end time the last record's time ends the span, and the spacing is at
	    		// least 1 ms.
	    		long spanEnd = endTime;
	    		// The cursor is moved back to before the first row so the while loop's moveToNext
	    		// starts at row 0.
	    		if (endTime <= 1000L && cursor.moveToLast()) {
	    			spanEnd = cursor.getLong(1);
	    			cursor.moveToPosition(-1);
	    		}
	    		int interval = (int) Math.max(1L, (spanEnd - timeRange[0]) / size);
				// SpeedAverager is reset so samples from an earlier chart do not carry into this
				// one; each altitude sample is then added and its lastAverage is plotted.
				SpeedAverager.reset();
				int line = 0;
                long beforeTime = 0;		// time of the last point added to the chart
				long lastRecordTime = 0;	// time of the previous database record
				boolean paceFormat = "2".equals(null)? true : false;
				while (cursor.moveToNext()) {
                	float speed = cursor.getFloat(0);	// in meter per second
	            	long time = cursor.getLong(1);
	            	float alt = cursor.getFloat(2);
	            	float v;
	            	// Values below -998 mark a missing reading in the database.
	            	if (speed < -998.0f) {	// no speed value, keep the previous one
	            		v = prevSpeed;
	            	} else {
	            		// Stored speeds are in meters per second, so 5 m/s becomes 18 km/h.
	            		float kmh = speed * 3.6f;
		            	if (paceFormat) {
							// near-zero speed gets the maximum pace
		            		v = (kmh > 0.1) ? 60.0f / kmh : 999.0f;
	        			} else {
			            	v = speedScale * kmh;
	        			}
	            	}
	            	if (paceFormat && v >= 50.0f)
	            		continue;
	            	float a;
	            	if (alt < -998.0f) {	// no altitude value, keep the previous one
	            		a = prevAltitude;
	            	} else {
						SpeedAverager.addSample(alt);
		            	a = SpeedAverager.lastAverage * altitudeScale;
	            	}
	            	// Extremes take in every record read, including ones that end up not being
	            	// plotted themselves.
	            	maxSpeed = Math.max(v, maxSpeed);
	            	minSpeed = Math.min(v, minSpeed);
	            	maxAltitude = Math.max(a, maxAltitude);
	            	minAltitude = Math.min(a, minAltitude);
					// A record is plotted directly only when it is the first or lies exactly one
					// interval after the last point; a record closer than that is not plotted, and
					// a later one is replaced by grid points. For example, with interval 3000,
					// last point 10000 and a record at 17500, points are added at 13000 and 16000,
					// and the record itself is not.
					if (line != 0 && beforeTime + interval != time) {
						if (beforeTime + interval < time) {
							// fill the gap with a point at every interval, using the nearer record's values
							for (long t = beforeTime + interval; t < time; t = beforeTime + interval) {
								// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss...", so characters
								// 11 to 15 give the hour and minute label.
								String timestr = new Timestamp(t).toString().substring(11, 16);
								xVals.add(timestr);
								long next = t + interval;
       							if (next - lastRecordTime > time - next) {
           							yVals1.add(new Entry(prevSpeed, line));
           							yVals2.add(new Entry(prevAltitude, line));
	       						} else {
		           					yVals1.add(new Entry(v, line));
		           					yVals2.add(new Entry(a, line));
	       						}
	       						// Each filled point moves beforeTime forward, and the loop test
	       						// then uses the new beforeTime to place the next point.
	       						line++;
	       						beforeTime = t;
							}
						}
                    } else {
						// Start adding database record
						String timestr = new Timestamp(time).toString().substring(11, 16);
						xVals.add(timestr);
	           			yVals1.add(new Entry(v, line));
	           			yVals2.add(new Entry(a, line));
						line++;
	                    beforeTime = time;
                    }
		            
					prevSpeed = v;
					lastRecordTime = time;
					prevAltitude = a;
                }
            
				// The cursor is closed here, on the path where rows were read.
				cursor.close();

		        // create a dataset and give it a type. Note: different axis dependencies
	            // put speed and altitude on separate axes.
	            LineDataSet set1 = new LineDataSet(yVals1, String.format(getString(R.string.speed_axis), speedUnit));
	            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		        set1.setColor(speedColor);
		        set1.setCircleColor(speedColor);
		        set1.setCircleRadius(1.5f);
		        set1.setLineWidth(2f);
		        set1.setFillAlpha(65);
		        set1.setFillColor(speedColor);
		        set1.setHighLightColor(Color.rgb(244, 117, 117));
				set1.setDrawCircleHole(false);

	            //create a dataset and give it a type
	            LineDataSet set2 = new LineDataSet(yVals2, String.format(getString(R.string.altitude_axis), altitudeUnit));
			    set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
			    set2.setColor(altitudeColor);
			    set2.setCircleColor(altitudeColor);
				set2.setCircleRadius(1.5f);
			    set2.setLineWidth(2f);
			    set2.setFillAlpha(65);
			    set2.setFillColor(altitudeColor);
				set2.setDrawCircleHole(false);
				set2.setHighLightColor(Color.rgb(244, 117, 117));

	            // create a data object with the datasets
	            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(set1);
				dataSets.add(set2);
	            // Each entry carries the line counter as its x index, so each xVals label lines up
	            // with one point in both sets.
	            LineData data = new LineData(xVals, dataSets);
				data.setValueTextColor(Color.WHITE);
				data.setValueTextSize(9f);

	            // set data
				chart.setData(data);
			}

			// The animation runs whether or not data was set.
			chart.animateX(1500);

			Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
			// Legend
			Legend l = chart.getLegend();
			l.setForm(Legend.LegendForm.CIRCLE);
			l.setTypeface(tf);
			l.setTextSize(11f);
			l.setTextColor(Color.BLACK);
			l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

			XAxis xAxis = chart.getXAxis();
			xAxis.setTypeface(tf);
			xAxis.setTextSize(12f);
			xAxis.setTextColor(Color.BLACK);
			xAxis.setDrawGridLines(false);
			xAxis.setDrawAxisLine(false);
			xAxis.setSpaceBetweenLabels(1);
        	xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

			YAxis leftAxis = chart.getAxisLeft();
			leftAxis.setTypeface(tf);
			leftAxis.setTextSize(12f);
			leftAxis.setTextColor(speedColor);
			// The speed axis leaves 20% headroom, for example a top speed of 30 gives a maximum of
			// 36, and starts at the lowest plotted speed.
			leftAxis.setAxisMaxValue(maxSpeed * 1.2f);
			leftAxis.setAxisMinValue(minSpeed);
			leftAxis.setDrawGridLines(true);

			YAxis rightAxis = chart.getAxisRight();
			rightAxis.setTypeface(tf);
	        rightAxis.setTextSize(12f);
			rightAxis.setTextColor(altitudeColor);
			rightAxis.setAxisMaxValue(maxAltitude * 1.1f);
			// The lower altitude bound moves down by 10% of its size, for example 200 gives 180
			// and -50 gives -55.
			rightAxis.setAxisMinValue(minAltitude - Math.abs(minAltitude) * 0.1f);
			rightAxis.setDrawGridLines(false);
	        rightAxis.setDrawZeroLine(false);
	    }

		/**
		 * Precision is chosen from the raw value before scaling: 9.5 gives "9.50", 25.34 gives
		 * "25.3" and 120.7 gives "121" when speedScale is 1.0.
		 */
		public final String formatSpeed(float rawSpeed) {
			DecimalFormat format;
			if (rawSpeed < 10.0f)
				format = twoDecimalFormat;
			else if (rawSpeed < 100.0f)
				format = oneDecimalFormat;
			else
				format = wholeFormat;
			return format.format(rawSpeed * speedScale);
		}

	    @Override
	    public void onConfigurationChanged(Configuration newConfig)   {
    		Log.d("AllMyLocations", "SpeedChart:onConfigurationChanged---");
	        super.onConfigurationChanged(newConfig);
	    }

	    @Override
	    public void onStart() {
			super.onStart();
       		Log.d("AllMyLocations", "SpeedChart:onStart---");
	    }

	    @Override
	    public void onStop() {
	    	super.onStop();
       		Log.d("AllMyLocations", "SpeedChart:onStop---");
	    }

		@Override
		public void onDestroy() {
			super.onDestroy();
       		Log.d("AllMyLocations", "SpeedChart:onDestroy---");
		}

	    @Override
	    public void onPause() {
	    	super.onPause();
       		Log.d("AllMyLocations", "SpeedChart: onPause()---");
	    }

	    @Override
	    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
	        // Selecting a chart point only logs the entry.
	        Log.i("Entry selected", entry.toString());
	    }

	    @Override
	    public void onNothingSelected() {
	        Log.i("Nothing selected", "Nothing selected.");
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	       return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch (item.getItemId()) {
		        case android.R.id.home:
		        	// The home item closes the chart without setting a result.
		        	finish();
		        	// no future action required
		        	return true;
	    	}
	    	return super.onOptionsItemSelected(item);
	    }
}
