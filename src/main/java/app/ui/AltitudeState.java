/*
 * Keeps the live statistics of the route being recorded on the main map screen: distance, elapsed
 * time, average and top speed, and altitude range. startTracking seeds the totals from MyApp's
 * route fields and the stored history, draws that history, then registers a local broadcast
 * receiver. Each location broadcast extends the drawn polyline and updates the totals. Separately,
 * refreshStats re-posts itself through TimerHandler on each whole second of elapsed time, so
 * duration and average speed keep changing between fixes. unregisterReceiver stops the broadcasts.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;

import app.map.overlay.RouteOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AltitudeState {

    public final MainActivity activity;
    public final LocalBroadcastManager broadcastManager;
    /**
     * Holds the point list and the polyline that both startTracking and the receiver draw into.
     */
    public final RouteOverlay routeDrawer;
    public final Handler handler;
    public final TextView durationView;
    public final TextView distanceView;
    public final TextView avgSpeedView;
    public final TextView maxSpeedView;
    public final TextView maxAltitudeView;
    public final TextView minAltitudeView;

    /**
     * Wall-clock start of the route in milliseconds; every elapsedTime computation here subtracts
     * it from the current time.
     */
    public long startTime;
    public Location currentLocation;
    /**
     * Previous fix and start of the next distance segment; while null, the next fix adds no
     * distance.
     */
    public LatLng lastLatLng;

    public boolean recording;
    /**
     * Sum of AMapUtils.calculateLineDistance segments in meters, the unit the average speed
     * formula depends on.
     */
    public float distance;
    public long elapsedTime;
    /**
     * In km/h: meters divided by milliseconds gives km per second, and multiplying by 3600 gives
     * km per hour.
     */
    public float avgSpeed;
    /**
     * Largest Location.getSpeed value in meters per second; updateStatsViews multiplies it by 3.6
     * to show km/h.
     */
    public float maxSpeed;
    public float minAltitude;
    public float maxAltitude;

    public AltitudeState(final MainActivity activity) {
        this.activity = activity;
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);
        // The handler uses the main looper, so each timer tick updates the TextViews on the UI
        // thread.
        this.handler = new TimerHandler(activity.getMainLooper(), this);
        this.durationView = (TextView) activity.findViewById(R.id.tvDuration);
        this.distanceView = (TextView) activity.findViewById(R.id.tvDistance);
        this.avgSpeedView = (TextView) activity.findViewById(R.id.tvAvgSpeed);
        this.maxSpeedView = (TextView) activity.findViewById(R.id.tvMaxSpeed);
        this.minAltitudeView = (TextView) activity.findViewById(R.id.tvMinAltitude);
        this.maxAltitudeView = (TextView) activity.findViewById(R.id.tvMaxAltitude);
        // Route line drawn on the activity's AMap in red with width 20.
        this.routeDrawer = new RouteOverlay(activity, activity.aMap, Color.RED, 20);
        activity.findViewById(R.id.tlCurrentRoute).setOnClickListener(new AltitudeToggleListener(this, activity));
        activity.findViewById(R.id.tlCurrentRoute).setOnLongClickListener(new MainLongClickListener(activity));
        this.recording = false;
        // The altitude rows are hidden, but min and max altitude are still tracked and written to
        // their views.
        activity.findViewById(R.id.trAltitudeHint).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitude).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitudeHint).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitude).setVisibility(View.GONE);

        // Gets broadcasts only between startTracking and unregisterReceiver, and ignores any
        // action other than showLocation.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String inAction = intent.getAction();
                if ("com.example.android.allmylocations.showLocation".equals(inAction)) {
                    currentLocation = intent.getParcelableExtra("com.example.android.allmylocations.intentExtraName_location");

                    // append the new point to the drawn route
                    routeDrawer.latLngs.add(new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude()));
                    // On the first fix with no polyline yet, one is built from the shared point
                    // list; afterwards the existing line is given the grown list.
                    final Polyline polyline = routeDrawer.polyline;
                    if (polyline == null) {
                        routeDrawer.polylineOptions = new PolylineOptions().color(routeDrawer.lineColor)
                                .width(routeDrawer.lineWidth).geodesic(true);
                        routeDrawer.polylineOptions.setPoints(routeDrawer.latLngs);
                        routeDrawer.polyline = routeDrawer.map.addPolyline(routeDrawer.polylineOptions);
                    } else {
                        polyline.setPoints(routeDrawer.latLngs);
                    }

                    final LatLng nowLatLng = new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());
                    // The first fix of an empty route adds no distance because no earlier point
                    // exists yet.
                    if (lastLatLng != null) {
                        distance += AMapUtils.calculateLineDistance(lastLatLng, nowLatLng);
                    }

                    final float speed = (float) currentLocation.getSpeed();
                    if (speed > maxSpeed) {
                        maxSpeed = speed;
                    }

                    final float altitude = (float) currentLocation.getAltitude();
                    // Altitude readings at or below -999 are left out of the min and max.
                    if (altitude > -999.0F) {
                        if (altitude > maxAltitude) {
                            maxAltitude = altitude;
                        }
                        if (altitude < minAltitude) {
                            minAltitude = altitude;
                        }
                    }
                    final long nowTime = System.currentTimeMillis();
                    elapsedTime = nowTime - startTime;
                    // Example: 1500 m over 900000 ms gives 1500 * 3600 / 900000 = 6 km/h.
                    avgSpeed = distance * 3600 / elapsedTime;
                    durationView.setText(AppUtils.formatDurationHms(elapsedTime));
                    avgSpeedView.setText(AppUtils.formatSpeedKmh(avgSpeed));
                    updateStatsViews();
                    // Stored last so that the next fix measures its segment from this point.
                    lastLatLng = nowLatLng;
                }
            }

        };
    }

    public final BroadcastReceiver receiver;

    /**
     * The totals are copied from MyApp's route fields, not recomputed from the loaded history,
     * which is only drawn.
     */
    public void startTracking(final long startTimeFromPersistence) {
        startTime = startTimeFromPersistence;

        final int maxValidAccuracy = AppUtils.getMaxAccuracy(this.activity);
        // Loads the stored fixes for the route that began at this start time, filtered by the
        // configured maximum accuracy.
        final ArrayList<Location> historyLocation =
                MyApp.db.loadLocations(startTimeFromPersistence, 0, maxValidAccuracy);

        distance = MyApp.routeDistance;
        maxSpeed = MyApp.routeMaxSpeed;
        minAltitude = MyApp.routeMinAltitude;
        maxAltitude = MyApp.routeMaxAltitude;
        final long nowTime = System.currentTimeMillis();
        elapsedTime = nowTime - startTime;
        avgSpeed = distance * 3600 / elapsedTime;

        setRouteVisibility(View.VISIBLE);
        updateStatsViews();
        // Starts the timer loop; each tick posts the next one, so the loop runs until TimerHandler
        // finds this state collected.
        refreshStats();

        routeDrawer.setLocations(historyLocation);
        routeDrawer.drawRoute(true);
        // With an empty history, the route has no last point yet.
        lastLatLng = null;
        // Continuing from the newest stored point counts the gap between it and the first live fix
        // toward the distance.
        if (historyLocation.size() > 0) {
            final Location latestLocation = historyLocation.get(historyLocation.size() - 1);
            lastLatLng = new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude());
        }

        // register the receiver with the local broadcast manager
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.android.allmylocations.showLocation");
        // The registration lasts until unregisterReceiver is called.
        broadcastManager.registerReceiver(receiver, filter);
    }

    // unregister the receiver from the local broadcast manager
    public final void unregisterReceiver() {
        broadcastManager.unregisterReceiver(receiver);
    }

    public int getPointCount() {
        return routeDrawer.getPointCount();
    }

    public void setRouteVisibility(final int visibility) {
        activity.findViewById(R.id.tlCurrentRoute).setVisibility(visibility);
    }

    public final void updateStatsViews() {
        distanceView.setText(AppUtils.formatDistance(distance));
        maxSpeedView.setText(AppUtils.formatSpeedKmh(maxSpeed * 3.6f));
        maxAltitudeView.setText(AppUtils.formatDistanceMeters(maxAltitude));
        minAltitudeView.setText(AppUtils.formatDistanceMeters(minAltitude));
    }

    public final void refreshStats() {
        final long nowTime = System.currentTimeMillis();
        elapsedTime = nowTime - startTime;
        avgSpeed = distance * 3600 / elapsedTime;
        durationView.setText(AppUtils.formatDurationHms(elapsedTime));
        avgSpeedView.setText(AppUtils.formatSpeedKmh(avgSpeed));
        // Waits until the next whole second of elapsed time: at 12345 ms elapsed the delay is 655,
        // so the next tick comes at 13000 ms.
        final long nextDelay = 1000 - (elapsedTime % 1000);
        handler.sendEmptyMessageDelayed(22, nextDelay);
    }

    /**
     * Holds the state only weakly, so queued ticks do not keep it alive; once it is collected, no
     * new tick is posted and the loop ends.
     */
    public static class TimerHandler extends Handler {

        public final WeakReference<AltitudeState> activityRef;

        public TimerHandler(Looper looper, AltitudeState activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final AltitudeState activity = activityRef.get();
            if (null == activity) {
                Log.e("AllMyLocations", "CR: WeakReference is GCed====" + msg.what);
                return;
            }
            switch (msg.what) {
                // Message 22 is the tick posted by refreshStats, which posts the next one.
                case 22:
                    activity.refreshStats();
                    break;
                default:
                    Log.w("AllMyLocations", "Unhandled message: " + msg.what);
            }
        }

    }

}
