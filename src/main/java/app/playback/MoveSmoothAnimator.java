/*
 * Moves a map marker along a list of points over a fixed duration and draws the covered trail
 * behind it. setPoints copies the route and measures each segment, then togglePause starts an
 * AnimationRunnable on a worker thread; every 20 ms it asks positionAt where the marker belongs
 * after the elapsed time, moves marker and camera, and redraws the trail. The route lists, the
 * trail and each tick share lock, while stopRequested lets another thread end the loop. The
 * listener hears segment changes through move and the end of a run through onFinished, both called
 * from the worker loop.
 */
package app.playback;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoveSmoothAnimator {
    public AMap map;
    /**
     * Whole run length in milliseconds regardless of route length, so a longer route is covered
     * faster.
     */
    public long duration = 10000L;
    public final LinkedList<LatLng> points = new LinkedList<LatLng>();
    /**
     * Entry i is the distance between points i and i+1, so this list holds one entry fewer than
     * points.
     */
    public final LinkedList<Double> segmentLengths = new LinkedList<Double>();
    public double totalLength = 0.0D;
    /**
     * Holds the distance still left to cover: it starts at totalLength and reaches 0 at the end of
     * a run.
     */
    public double distanceTravelled = 0.0D;
    public final Object lock = new Object();
    public BasePointOverlay marker = null;
    public PolylineOptions polylineOptions;
    public Polyline polyline;
    public ExecutorService executor;
    public int currentIndex = 0;
    /**
     * Atomic because stopAnimation sets it from the caller's thread while the worker loop reads
     * it.
     */
    public AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Baseline for elapsed time; run resets it and a resume moves it forward by the pause length.
     */
    public long startTime = System.currentTimeMillis();
    public AnimationState state = AnimationState.IDLE;
    public int color;
    public int width;
    public ArrayList<LatLng> drawnPoints;

    public long pauseStart;

    public AnimationListener listener;


    public MoveSmoothAnimator(AMap map, BasePointOverlay marker, int color, int width) {
        if ((map != null) && (marker != null)) {
            this.map = map;
            // One core thread and a SynchronousQueue with no capacity: a second concurrent run
            // gets a second thread, and a third execute is rejected with an exception that
            // togglePause catches and prints.
            this.executor = new ThreadPoolExecutor(1, 2, 5L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new SmoothThreadFactory());

            this.marker = marker;
        }
        this.color = color;
        this.width = width;
        this.drawnPoints = new ArrayList<LatLng>();
    }


    /**
     * Replaces the route under lock so the worker cannot read half-built lists, then stops any run
     * in progress.
     */
    public void setPoints(List<LatLng> points) {
        synchronized (this.lock) {
            try {
                // A route needs at least two points to form a segment; otherwise the current route
                // is kept.
                if ((points == null) || (points.size() < 2)) {
                    return;
                }
                // Marking a playing run as PAUSED lets stopAnimation below, which only acts on
                // PLAYING or PAUSED, stop it.
                if (this.state == AnimationState.PLAYING) {
                    this.state = AnimationState.PAUSED;
                    this.pauseStart = System.currentTimeMillis();
                }
                this.points.clear();
                for (LatLng point : points) {
                    if (point != null) {
                        this.points.add(point);
                    }
                }
                // Example: points A, B, C with 100 and 50 between them give segmentLengths [100,
                // 50] and totalLength 150.
                this.segmentLengths.clear();
                this.totalLength = 0.0D;
                for (int i = 0; i < this.points.size() - 1; i++) {
                    LatLng startLocation = this.points.get(i);
                    LatLng endLocation = this.points.get(i + 1);
                    double distance = AMapUtils.calculateLineDistance(startLocation,
                            endLocation);
                    this.segmentLengths.add(distance);
                    this.totalLength += distance;
                }
                this.distanceTravelled = this.totalLength;
                LatLng startLocation = this.points.get(0);
                this.marker.setPosition(startLocation);
                stopAnimation();
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
            }
        }
    }

    /**
     * Tears everything down; shutdownNow means the executor accepts no new runs afterwards.
     */
    public void clear() {
        try {
            try {
                stopAnimation();
                if (this.marker != null) {
                    this.marker.remove();
                    this.marker = null;
                }
                this.points.clear();
                this.segmentLengths.clear();
            } catch (Throwable localThrowable1) {
                localThrowable1.printStackTrace();
            }
            this.executor.shutdownNow();
            synchronized (this.lock) {
                this.points.clear();
                this.segmentLengths.clear();
            }
            if (this.polyline != null) {
                this.polyline.remove();
                this.polyline = null;
            }
            if (this.drawnPoints != null) {
                this.drawnPoints = null;
            }
        } catch (Throwable localThrowable2) {
            localThrowable2.printStackTrace();

        }
    }

    public final void stopAnimation() {
        try {
            if ((this.state == AnimationState.PLAYING) || (this.state == AnimationState.PAUSED)) {
                this.stopRequested.set(true);
                // The executor is not shut down here, so this waits the full 40 ms, giving the
                // loop, which sleeps 20 ms per step, time to see the flag.
                this.executor.awaitTermination(40L, TimeUnit.MILLISECONDS);
                this.marker.setAnimation(null);
                this.state = AnimationState.IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a paused run or starts a new one from the first segment; a call while STARTING or
     * PLAYING does nothing.
     */
    public void togglePause() {
         if (this.state == AnimationState.PAUSED) {
            // Resume: shift the start time by the length of the pause
            this.state = AnimationState.PLAYING;
            // Example: paused 2000 ms after 3000 ms of play, startTime moves 2000 ms later, so
            // elapsed time resumes at 3000 instead of jumping to 5000.
            long pauseLength = System.currentTimeMillis() - this.pauseStart;
            this.startTime += pauseLength;
        } else if ((this.state == AnimationState.IDLE) || (this.state == AnimationState.FINISHED)) {
            if (this.points.size() < 1) {
                return;
            }
            this.currentIndex = 0;
            try {
                this.executor.execute(new AnimationRunnable());
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
            }
        }
    }

    public enum AnimationState {
        IDLE, STARTING, PLAYING, PAUSED, FINISHED
    }

    /**
     * Runs one playback on the executor thread until the time is up or a stop is requested.
     */
    public class AnimationRunnable implements Runnable {
        AnimationRunnable() {
        }

        @Override
        public void run() {
            try {
                startTime = System.currentTimeMillis();
                state = AnimationState.STARTING;
                // Clears a stop and the trail left over from the previous run.
                stopRequested.set(false);
                drawnPoints.clear();
                IPoint positionPoint;
                // Ends when positionAt signals time-up through stopRequested, or when
                // stopAnimation sets it.
                while ((!stopRequested.get()) && (currentIndex <= points.size() - 1)) {
                    synchronized (lock) {
                        if (stopRequested.get()) {
                            return;
                        }
                        // While paused the loop keeps waking every 20 ms but leaves marker and
                        // trail untouched.
                        if (state != AnimationState.PAUSED) {
                            long deltaTime = System.currentTimeMillis() - startTime;
                            positionPoint = MoveSmoothAnimator.positionAt(MoveSmoothAnimator.this, deltaTime);
                            // Reading the position back from the marker gives the LatLng of the
                            // projected point for camera and trail.
                            marker.setGeoPoint(positionPoint);
                            LatLng position = null;
                            if (marker != null) {
                                position = (LatLng) marker.getPosition();
                            }
                            map.moveCamera(CameraUpdateFactory.newLatLng(position));
                            // Redraw the trail covered so far
                            drawnPoints.add(position);
                            // The old polyline is removed and a new one built from the whole trail
                            // on each tick.
                            if (polyline != null) {
                                polyline.remove();
                            }
                            polylineOptions = (new PolylineOptions())
                                    .color(color).width((float) width).geodesic(true);
                            polylineOptions.setPoints(drawnPoints);
                            polyline = map.addPolyline(polylineOptions);
                            state = AnimationState.PLAYING;
                        }
                    }
                    // Sleeping outside the lock lets setPoints and other lock holders get in
                    // between ticks.
                    Thread.sleep(20L);
                }
                Log.d("AllMyLocations", "Finished:" + currentIndex + "/" + (points.size() - 1));
                // Time-up leaves currentIndex at points.size() - 2, so a completed run reports
                // true; e.g. with 3 points, a stop during segment 0 gives 0 >= 1, false. The
                // listener runs before state becomes FINISHED.
                listener.onFinished(currentIndex >= points.size() - 2);
                state = AnimationState.FINISHED;
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
            }
        }
    }

    /**
     * Maps elapsed milliseconds to a projected marker position, turning the marker to face the
     * current segment and updating currentIndex and distanceTravelled as it goes.
     */
    public static IPoint positionAt(MoveSmoothAnimator thisObj, long deltaTime) {
        if (deltaTime <= thisObj.duration) {
            // Find the segment reached after the elapsed share of the total length
            int subIndex = 0;
            // Distance covered so far in the same unit as totalLength; example: total 150,
            // duration 10000, elapsed 8000 gives 120.
            double proportionReal = (double) deltaTime * thisObj.totalLength / (double) thisObj.duration;
            double distanceRemaining = proportionReal;
            thisObj.distanceTravelled = (thisObj.totalLength - proportionReal);
            double proportion = 1.0D;
            // Subtracts whole segments until the rest fits in one; with [100, 50] and 120 covered,
            // segment 0 is passed, 20 remains, so subIndex is 1 and proportion 20/50 = 0.4.
            for (int i = 0; i < thisObj.segmentLengths.size(); i++) {
                double segmentLength = (Double) thisObj.segmentLengths.get(i);
                if (distanceRemaining <= segmentLength) {
                    subIndex = i;
                    proportion = 1.0D;
                    // A zero-length segment keeps proportion 1.0 and avoids dividing by zero.
                    if (segmentLength > 0.0D) {
                        proportion = distanceRemaining / segmentLength;
                    }
                    break;
                }
                distanceRemaining -= segmentLength;
            }
            // move fires only when the segment changes, not on every tick.
            if (subIndex != thisObj.currentIndex) {
                if (thisObj.listener != null)
                    thisObj.listener.move(thisObj.distanceTravelled);
            }
            thisObj.currentIndex = subIndex;
            LatLng point1 = (LatLng) thisObj.points.get(subIndex);
            LatLng point2 = (LatLng) thisObj.points.get(subIndex + 1);

            // Interpolation is linear between the two points in integer projected coordinates,
            // truncated to int.
            IPoint point1Geo = new IPoint();
            MapProjection.lonlat2Geo(point1.longitude, point1.latitude, point1Geo);
            IPoint point2Geo = new IPoint();
            MapProjection.lonlat2Geo(point2.longitude, point2.latitude, point2Geo);

            int latDiff = point2Geo.x - point1Geo.x;
            int lngDiff = point2Geo.y - point1Geo.y;

            // Turn the marker towards the next point, relative to the map bearing
            double distance = AMapUtils.calculateLineDistance(point1, point2);
            // Segments of 1 metre or less leave the marker's rotation as it was.
            if (distance > 1.0F) {
                // atan2 of the x difference against the negated y difference, turned into degrees;
                // e.g. a positive x difference with no y difference gives 90, so the marker angle
                // is 270 plus the camera bearing.
                double angle = Math.atan2(point2Geo.x - point1Geo.x, point1Geo.y - point2Geo.y);
                float rotate = (float) (angle / 3.141592653589793D * 180.0D);
                if (thisObj.map != null) {
                    CameraPosition cmPosition = thisObj.map.getCameraPosition();
                    if (cmPosition != null) {
                        thisObj.marker.setRotateAngle(360.0F - rotate + cmPosition.bearing);
                    }
                }
            }
            return new IPoint((int) (latDiff * proportion + point1Geo.x),
                    (int) (lngDiff * proportion + point1Geo.y));
        }
        // Time is up: stop at the last point
        thisObj.stopRequested.set(true);
        IPoint point = new IPoint();
        thisObj.currentIndex = (thisObj.points.size() - 1);
        LatLng position = (LatLng) thisObj.points.get(thisObj.currentIndex);
        // Leaves currentIndex on the last segment, the value run compares against to report
        // success.
        thisObj.currentIndex = Math.max(thisObj.currentIndex - 1, 0);
        // Zero remaining distance is also passed to move so the listener sees the end.
        thisObj.distanceTravelled = 0.0D;
        MapProjection.lonlat2Geo(position.longitude, position.latitude, point);
        if (thisObj.listener != null) {
            thisObj.listener.move(thisObj.distanceTravelled);
        }
        return point;
    }

    /**
     * move receives the remaining distance, and onFinished says whether the run reached its last
     * segment.
     */
    public interface AnimationListener {
        void move(double hot);

        void onFinished(boolean finished);
    }

    /**
     * Gives each executor thread the name MoveSmoothThread.
     */
    public class SmoothThreadFactory implements ThreadFactory {
        SmoothThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MoveSmoothThread");
        }
    }
}
