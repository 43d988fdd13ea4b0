/*
 * Keeps a compass image in step with the map's bearing and fades it out once the map has been back
 * at north for a while. The owner calls rotateMyself with each new bearing, and the image turns
 * from its last angle to the new one. A bearing of 0 posts a delayed message. MyHandler routes
 * that message back to handleMessage, which fades the image through setVisibility. Any other
 * bearing except 360 cancels the pending message first. Tapping the image calls rotateMap(0),
 * which animates the map camera back to north.
 */
package com.privilia.android.allmylocations;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;

import java.lang.ref.WeakReference;

public class CompassVM  {
	private static final String TAG = "AllMyLocations";
	private static final int MSG_REMOVE_COMPASS = 1110;
	private static final long DELAY_MILLISECONDS = 3000;
	private ImageView ivCompass;
	private AlphaAnimation mGoneAnimation = new AlphaAnimation(1.0f, 0.0f);
	private AlphaAnimation mVisibleAnimation = new AlphaAnimation(0.0f, 1.0f);
	private AMap aMap;
	/**
	 * Angle the image was left at by the previous rotation. Each new animation starts from it, so
	 * turns continue smoothly instead of jumping.
	 */
	private float lastBearing = 0;
	/**
	 * Holds the compass only through a weak reference, so a pending delayed message does not keep
	 * it reachable.
	 */
	private final Handler mHandler = new MyHandler(this);

	public CompassVM(Activity activity, AMap aMap, int imageViewId) {
		this.aMap = aMap;
		this.ivCompass = (ImageView) activity.findViewById(imageViewId);
		ivCompass.setOnClickListener(v -> {
			rotateMap(0f);
		});
	}

	public void setVisibility(int visibility) {
		if(visibility == View.VISIBLE) {
			mVisibleAnimation.setFillAfter(true);
			ivCompass.startAnimation(mVisibleAnimation);
		} else if(visibility == View.GONE) {
			mGoneAnimation.setFillAfter(true);
			ivCompass.startAnimation(mGoneAnimation);
		}
	}

	public void rotateMyself(float bearing) {
		// Leaving north cancels a fade that is still waiting. A bearing of 360 neither cancels nor
		// posts.
		if(bearing != 0 && bearing != 360) {
			mHandler.removeMessages(MSG_REMOVE_COMPASS);
		}
		// The image turns by the opposite of the map bearing. For example, bearing 90 gives 270
		// and bearing 0 gives 360.
		float nowBearing = 360 - bearing;
		RotateAnimation ra = new RotateAnimation(lastBearing, nowBearing, RotateAnimation.RELATIVE_TO_SELF,  0.5f,
				RotateAnimation.RELATIVE_TO_SELF,  0.5f);
		ra.setFillAfter(true);
		ivCompass.startAnimation(ra);
		lastBearing = nowBearing;
		// Each arrival at bearing 0 schedules a fade DELAY_MILLISECONDS later, unless another
		// bearing cancels it first.
		if(bearing == 0) {
			mHandler.sendEmptyMessageDelayed(MSG_REMOVE_COMPASS, DELAY_MILLISECONDS);
		}
	}

	public void rotateMap(float bearing) {
		aMap.animateCamera(CameraUpdateFactory.changeBearing(bearing));
	}

	private static class MyHandler extends Handler {
		private final WeakReference<CompassVM> mReference;

		MyHandler(CompassVM compassVM) {
			mReference = new WeakReference<>(compassVM);
		}

		@Override
		public void handleMessage(Message msg) {
			CompassVM compassVM = mReference.get();
			if (compassVM != null) {
				compassVM.handleMessage(msg);
			} else {
				Log.e(TAG, "Compass: WeakReference is GCed: " + msg.what);

			}
		}
	}

	private void handleMessage(Message msg) {
		if(msg.what == MSG_REMOVE_COMPASS) {
			setVisibility(View.GONE);
		} else {
			Log.d(TAG, "Message：" + msg.what);
		}
	}

}
