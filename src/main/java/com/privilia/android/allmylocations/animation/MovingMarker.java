/*
 * Moves a map point overlay along a list of LatLng points over a set total time and draws the path
 * covered so far as a polyline. setPoints drops null points, stores the metre length of each
 * segment and their sum, and places the overlay on the first point. startMovingSmoothly hands a
 * SmoothMoveTask to a small thread pool. Every mStepDuration ms the task passes the elapsed time
 * to getCurPosition, which turns it into a distance along the route and interpolates inside the
 * matching segment, and then moves the overlay and camera and redraws the trail. stopMoving pauses
 * by recording the time and a later start shifts the begin time forward. exitFlag ends the loop,
 * and removeMarker and destroy tear everything down.
 */
package com.privilia.android.allmylocations.animation;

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

public class MovingMarker {
	/**
	 * Sleep between frames in ms, so at most about 50 position updates per second.
	 */
	private long mStepDuration = 20;
	/**
	 * Total run time in ms; setTotalDuration sets it from seconds.
	 */
	private long duration = 10000;
	private final LinkedList<LatLng> points = new LinkedList<>();
	/**
	 * eachDistance.get(k) is the metre distance from point k to point k+1, so it holds one entry
	 * fewer than points.
	 */
	private final LinkedList<Double> eachDistance = new LinkedList<>();
	private double totalDistance = 0;
	private double remainDistance = 0;
	private long pauseMillis;
	/**
	 * Guards points and eachDistance while setPoints, a frame of the task, or destroy works on
	 * them.
	 */
	private final Object mLock = new Object();
	private BasePointOverlay baseOverlay = null;
	private Polyline pline; // 移动路线
	private MoveListener moveListener;
	/**
	 * Segment used by the last frame; getCurPosition compares against it so that move is reported
	 * only when the segment changes.
	 */
	private int index = 0;
	public AtomicBoolean exitFlag = new AtomicBoolean(false);
	/** 当前状态 */
	private Status STATUS = Status.STOPPED;
	/**
	 * Elapsed time is now minus this value; resuming after a pause moves it forward by the pause
	 * length.
	 */
	private long mAnimationBeginTime = System.currentTimeMillis();

	public interface MoveListener {
		void move(double remainDistance);

		void finished(boolean finishedAll);
	}

	private enum Status {
		/** 停止 */
		STOPPED,
		STARTING,
		MOVING,
		PAUSED,
		FINISHED
	}

	private AMap mAMap;
	private PolylineOptions polylineOptions;
	private ExecutorService mThreadPools;
	/** 线路颜色 */
	private int iRouteColor;
	/** 线路宽度 */
	private int iRouteWidth;
	/**
	 * ArrayList for LatLng
	 */
	private ArrayList<LatLng> alLatLng;


	public MovingMarker(AMap paramAMap, BasePointOverlay baseOverlay,  int iRouteColor, int iRouteWidth) {
		if ((paramAMap != null) && (baseOverlay != null)) {
			this.mAMap = paramAMap;
			this.mThreadPools = new ThreadPoolExecutor(1, 2, 5,
					TimeUnit.SECONDS, new SynchronousQueue<>(),
					new MoveSmoothThreadFactory());
			this.baseOverlay = baseOverlay;
		}
		this.iRouteColor = iRouteColor;
		this.iRouteWidth = iRouteWidth;
        alLatLng = new ArrayList<>();
	}

	public void setPoints(List<LatLng> paramList) {
		synchronized (this.mLock) {
			try {
				if ((paramList == null) || (paramList.size() < 2)) {
					return;
				}
				// stopMoving turns a MOVING run into PAUSED, so reset below then ends it through
				// exitFlag.
				stopMoving();
				points.clear();
				for (LatLng localLatLng : paramList) {
					if (localLatLng == null) {
						continue;
					}
					points.add(localLatLng);
				}

				eachDistance.clear();
				totalDistance = 0.0D;
				for (int k = 0; k < points.size() - 1; k++) {
					LatLng localLatLng1 = points.get(k);
					LatLng localLatLng2 = points.get(k + 1);
					double d = AMapUtils.calculateLineDistance(localLatLng1,
							localLatLng2);
					eachDistance.add(d);
					totalDistance += d;
				}
				remainDistance = totalDistance;

				LatLng startLatLng = points.get(0);
				baseOverlay.setPosition(startLatLng);
				reset();
			} catch (Throwable err) {
				err.printStackTrace();
			}
		}
	}

	private void reset() {
		try {
			// The pool is not shut down, so awaitTermination just blocks for up to 40 ms, longer
			// than one 20 ms step, which gives the running task time to see exitFlag.
			if ((this.STATUS == Status.MOVING) || (this.STATUS == Status.PAUSED)) {
				this.exitFlag.set(true);
				this.mThreadPools
						.awaitTermination(40L, TimeUnit.MILLISECONDS);
				this.baseOverlay.setAnimation(null);
				this.STATUS = Status.STOPPED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetIndex(){
		index = 0;
	}

	/** 总时长（秒），换算成毫秒 */
	public void setTotalDuration(int paramInt) {
		// The product is computed in int, so values above 2,147,483 seconds overflow before it is
		// widened to long.
		duration = paramInt * 1000;
	}

	public void startMovingSmoothly() {
		// On resume, if the run was paused for 2000 ms, the begin time moves 2000 ms later, so the
		// elapsed time continues from where it stopped.
		if (STATUS == Status.PAUSED) {
			STATUS = Status.MOVING;
			long _PauseDur = System.currentTimeMillis() - pauseMillis;
			mAnimationBeginTime += _PauseDur;
		} else if ((STATUS == Status.STOPPED) || (STATUS == Status.FINISHED)) {
			if (points.size() < 1) {
				return;
			}
			index = 0;
			try {
				mThreadPools.execute(new SmoothMoveTask());
			} catch (Throwable localThrowable) {
				localThrowable.printStackTrace();
			}
		}
	}

	/**
	 * 计算当前时刻的位置
	 */
	private IPoint getCurPosition(long paramLong) {
		// After the duration has passed, the loop is told to stop, the overlay goes to the last
		// point, index becomes the last segment (size − 2, but at least 0) and a remaining
		// distance of 0 is reported.
		if (paramLong > duration) {
			exitFlag.set(true);
			IPoint mEndGeoPoint = new IPoint();
			LatLng latEng = points.get(index = points.size() - 1);
			--index;
			index = Math.max(index, 0);
			remainDistance = 0.0;
			MapProjection.lonlat2Geo(latEng.longitude, latEng.latitude,
					mEndGeoPoint);
			if (this.moveListener != null) {
				moveListener.move(remainDistance);
			}
			return mEndGeoPoint;
		}
		// Example: a total of 1000 m over 10000 ms with 2500 ms elapsed gives d1 = 250 and 750 m
		// remaining; with segments [100, 300, 600], the first is skipped so d1 = 150, then 150 ≤
		// 300 gives d2 = 0.5 in segment 1, halfway between points 1 and 2.
		double d1 = paramLong * this.totalDistance / this.duration;
		remainDistance = (this.totalDistance - d1);
		double d2 = 1.0D;
		int i = 0;
		// segment containing the current distance; stays 0 if none matches
		int iSegment = 0;
		while (i < eachDistance.size()) {
			double d3 = eachDistance.get(i).doubleValue();
			if (d1 <= d3) {
				// A zero-length segment keeps d2 at 1, which places the overlay on its end point.
				if (d3 > 0.0D) {
					d2 = d1 / d3;
				}
				iSegment = i;
				break;
			}
			d1 -= d3;
			i++;
		}
		if ((iSegment != index) && (this.moveListener != null)) {
			moveListener.move(this.remainDistance);
		}
		index = iSegment;
		LatLng localLatLng1 = points.get(iSegment);
		LatLng localLatLng2 = points.get(iSegment + 1);
		IPoint mStartPoint = new IPoint();
		MapProjection.lonlat2Geo(localLatLng1.longitude, localLatLng1.latitude,
				mStartPoint);
		IPoint mEndPoint = new IPoint();
		MapProjection.lonlat2Geo(localLatLng2.longitude, localLatLng2.latitude,
				mEndPoint);
		// The interpolation runs on projected map coordinates from lonlat2Geo, not on latitude and
		// longitude.
		int j = mEndPoint.x - mStartPoint.x;
		int k = mEndPoint.y - mStartPoint.y;
		float f = AMapUtils.calculateLineDistance(localLatLng1, localLatLng2);
		/** 小于1米不做方向转变 */
		if (f > 1.0F) {
			float angle = getRotate(mStartPoint, mEndPoint);
			if (mAMap != null) {
				CameraPosition cameraPosition = mAMap.getCameraPosition();
				if (cameraPosition != null) {
					// The heading is inverted from 360 and offset by the camera bearing so the
					// icon points along the segment on a rotated map; setRotate uses the same
					// formula.
					baseOverlay.setRotateAngle(360 - angle
							+ cameraPosition.bearing);
				}
			}
		}
		return new IPoint((int) (mStartPoint.x + d2 * j),
				(int) (mStartPoint.y + d2 * k));
	}

	/** 计算转动方向 */
	private float getRotate(IPoint paramIPoint1, IPoint paramIPoint2) {
		if ((paramIPoint1 != null) && (paramIPoint2 != null)) {
			double d1 = paramIPoint2.y;
			double d2 = paramIPoint1.y;
			double d3 = paramIPoint1.x;
			double d4 = paramIPoint2.x;
			// Gives degrees in −180..180 from atan2(dx, startY − endY): 0 when the end point has a
			// smaller y than the start, and 90 when it lies straight toward larger x.
			return (float) (Math.atan2(d4 - d3, d2 - d1) / Math.PI * 180.0D);
		}
		return 0.0F;
	}

	/**
	 * Pausing only stops updates; the task keeps waking every step but skips the frame while
	 * STATUS is PAUSED.
	 */
	public void stopMoving() {
		if (STATUS == Status.MOVING) {
			STATUS = Status.PAUSED;
			pauseMillis = System.currentTimeMillis();
		}
	}

	private class MoveSmoothThreadFactory implements ThreadFactory {
		private MoveSmoothThreadFactory() { }
		
		@Override
		public Thread newThread(Runnable paramRunnable) {
			return new Thread(paramRunnable, "MoveSmoothThread");
		}
	}

	public BasePointOverlay getObject() {
		return baseOverlay;
	}

	public LatLng getPosition() {
		if (baseOverlay != null) {
			return baseOverlay.getPosition();
		}
		return null;
	}

	public int getIndex() {
		return index;
	}

	public void destroy() {
		try {
			removeMarker();
			// shutdownNow interrupts the task's sleep, and run catches the resulting
			// InterruptedException.
			this.mThreadPools.shutdownNow();
			synchronized (this.mLock) {
				points.clear();
				eachDistance.clear();
			}
			if (this.pline != null) {
				this.pline.remove();
				this.pline = null;
			}
			if (this.alLatLng != null) {
				this.alLatLng = null;
			}
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	/**
	 * Real animation
	 */
	private class SmoothMoveTask implements Runnable {
		@Override
		public void run() {
			try {
				// Each run starts the clock, clears the trail and clears exitFlag left over from
				// an earlier stop.
				mAnimationBeginTime = System.currentTimeMillis();
				LatLng curLatLng = null;
				alLatLng.clear();
				STATUS = Status.STARTING;
				exitFlag.set(false);
				while ((!exitFlag.get()) && (index <= points.size() - 1)) {
					synchronized (mLock) {
						// Checked again under the lock, because setPoints or reset may have asked
						// for an exit while this thread was waiting.
						if (exitFlag.get()) {
							return;
						}
						if (STATUS != Status.PAUSED) {
							long animationDuration = System.currentTimeMillis() - mAnimationBeginTime;
							IPoint interPoint = getCurPosition(animationDuration);
							baseOverlay.setGeoPoint(interPoint);
							curLatLng = getPosition();
							mAMap.moveCamera(CameraUpdateFactory.newLatLng(curLatLng));
                            alLatLng.add(curLatLng);
                            // The trail is redrawn every frame as one new polyline made of every
                            // position recorded in this run.
                            if(pline != null){
                                pline.remove();
                            }
                            polylineOptions = new PolylineOptions().color(iRouteColor)
                                    .width(iRouteWidth)
                                    .geodesic(true);
                            polylineOptions.setPoints(alLatLng);
                            pline = mAMap.addPolyline(polylineOptions);
							STATUS = Status.MOVING;
						}
					}
					Thread.sleep(mStepDuration);
				}
				Log.d("AllMyLocations", "Finished:" + index + "/" + (points.size() -1));
				// Reports true when index reached the last segment (size − 2) or later, as
				// getCurPosition sets at timeout; a run stopped earlier by reset reports false.
				moveListener.finished(index >= points
						.size() - 2);
				// FINISHED lets the next startMovingSmoothly call begin a new run from index 0.
				STATUS = Status.FINISHED;
			} catch (Throwable localThrowable) {
				localThrowable.printStackTrace();
			}
		}
	}

	public void removeMarker() {
		try {
			// Stops any MOVING or PAUSED run before the overlay it would keep moving is removed.
			reset();
			if (this.baseOverlay != null) {
				this.baseOverlay.remove();
				baseOverlay = null;
			}
			points.clear();
			eachDistance.clear();
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	/**
	 * 设置移动位置
	 */
	public void setPosition(LatLng paramLatLng) {
		try {
			if (baseOverlay != null) {
				baseOverlay.setPosition(paramLatLng);
			}
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * 设置旋转角度
	 */
	public void setRotate(float angle) {
		try {
			if (baseOverlay != null && mAMap != null) {
				CameraPosition cameraPosition = mAMap.getCameraPosition();
				if (cameraPosition != null) {
					baseOverlay.setRotateAngle(360 - angle + cameraPosition.bearing);
				}
			}
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	// 设置marker可见
	public void setVisible(boolean visible) {
		try {
			if (baseOverlay != null) {
				baseOverlay.setVisible(visible);
			}
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}


	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}
}
