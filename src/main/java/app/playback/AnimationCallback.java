package app.playback;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;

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
        // Playback is stopped on every finish. The end mark is shown only when the run reports
        // success.
        this.activity.routePlayer.stopPlaying();

        if (success)
            this.activity.routePlayer.showEndMark(MyApp.currentRoute.getMarkDuration());

        activity.resetPlayButton();
    }
}
