/*
 * Animation listener used for route replay in the detail activity. When the animation finishes
 * with a true result, it loads the stored points into the animator, toggles pause and sets the
 * duration from the route. finishReplay is called in either case.
 */
package app.allroutes;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import app.playback.MoveSmoothAnimator;

import java.util.ArrayList;

public class RouteReadyCallback implements MoveSmoothAnimator.AnimationListener {
    public final MyRouteDetailActivity activity;
    public final ArrayList routes;

    @Override
    public void onFinished(boolean result) {
        if (result) {
            activity.animator.setPoints(routes);
            activity.animator.togglePause();
            activity.animator.duration = activity.myRoute.getMarkDuration();
        }
        activity.finishReplay();
    }

    /**
     * Progress updates are ignored; only the finish callback acts.
     */
    @Override
    public void move(double mile) {
    }

    public RouteReadyCallback(MyRouteDetailActivity activity, ArrayList lines) {
        this.activity = activity;
        this.routes = lines;
    }
}
