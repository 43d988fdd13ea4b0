/*
 * Rotates a compass image to mirror the map bearing, and fades it out three seconds after the
 * bearing returns exactly to north. `currentAngle` keeps the last target angle, so each rotation
 * starts where the previous one stopped. A handler on the main looper holds the controller only
 * weakly and runs the delayed fade-out. Clicks on the compass view go to a listener built with
 * this controller.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.amap.api.maps.AMap;

import java.lang.ref.WeakReference;

public class CompassController {
	private final static int WHAT_HIDE_COMPASS = 1110;
	//罗盘逆时针旋转角度
	public float currentAngle = 0;
	public final AlphaAnimation fadeOutAnimation;
	public final AlphaAnimation fadeInAnimation;
	public final AMap aMap;
	public final Handler handler;
	public final ImageView compassView;

	public CompassController(Activity root, AMap aMap, int compassId) {
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

		this.aMap = aMap;
		handler = new CompassHandler(root.getMainLooper(), this);
		compassView = root.findViewById(compassId);

		compassView.setOnClickListener(new ResetBearingClickListener(this));
	}

	public void rotateTo(float bearing_0_360) {
		// Any bearing off north cancels a pending fade-out, so the compass is not hidden while the
		// map is turned.
		if (bearing_0_360 != 0 && bearing_0_360 != 360) {
			handler.removeMessages(WHAT_HIDE_COMPASS);
		}
		// The image turns the opposite way to the bearing. A bearing of 90 gives a target of 270,
		// and a bearing of 0 gives 360, which looks the same as 0.
		float angle = 360 - bearing_0_360;
		RotateAnimation ra = new RotateAnimation(currentAngle, angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setFillAfter(true);
		compassView.startAnimation(ra);
		currentAngle = angle;
		// Only an exact 0 schedules the fade-out. A bearing of 360 neither cancels nor schedules
		// it.
		if (bearing_0_360 == 0) {
			handler.sendEmptyMessageDelayed(WHAT_HIDE_COMPASS, 3000);
		}
	}

	/**
	 * `setFillAfter` keeps the final alpha after the animation ends. Visibility values other than
	 * `VISIBLE` and `GONE`, such as `INVISIBLE`, start no animation.
	 */
	public void animateVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			fadeInAnimation.setFillAfter(true);
			compassView.startAnimation(fadeInAnimation);
		} else if (visibility == View.GONE) {
			fadeOutAnimation.setFillAfter(true);
			compassView.startAnimation(fadeOutAnimation);
		}
	}

	public static class CompassHandler extends Handler {
		public final WeakReference<CompassController> weakRoot;

		public CompassHandler(Looper mainLooper, CompassController root) {
			super(mainLooper);
			weakRoot = new WeakReference<>(root);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the controller has been garbage collected, the message is only logged.
			CompassController root = weakRoot.get();
			if (root != null) {
				if (msg.what == WHAT_HIDE_COMPASS) {
					root.animateVisibility(View.GONE);
				} else {
					Log.d("AllMyLocations", "Message：" + msg.what);
				}
			} else {
				Log.e("AllMyLocations", "Compass: WeakReference is GCed: " + msg.what);
			}
		}
	}
}
