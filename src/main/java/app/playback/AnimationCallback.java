package app.playback;

import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

import app.ui.AppUtils;

public class AnimationCallback implements MoveSmoothAnimator.AnimationListener {
    public final AnimationVideoActivity activity;

    public AnimationCallback(AnimationVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Progress updates are ignored by this listener.
     */
    @Override
    public void move(double distanceTravelled) {

    }

    @Override
    public void onFinished(boolean success) {
        // The arrow marks are cleared on every finish and drawn again, at the arrow interval of
        // the settings (the period replayed is no stored route), only when the run reports success.
        this.activity.routePlayer.clearArrowMarkers();

        if (success)
            this.activity.routePlayer.scheduleArrowUpdate(AppUtils.getIntPref(activity, "PREF_ARROW_FREQUENCY_VALUE", 900));

        activity.resetPlayButton();
    }
}
