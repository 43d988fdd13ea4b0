package app.playback;

import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.View;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;

/**
 * Starts route replay from the settings panel.
 */
public final class PlayAnimationListener implements View.OnClickListener {
    public final AnimationSettingsFragment fragment;

    public PlayAnimationListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
        MyRouteDetailActivity activity = fragment.routeActivity;
        MobclickAgent.onEvent(activity.context, "Action_view_animation");
        // The playing state and stop icon are set before branching, so they hold while capture
        // consent is pending.
        activity.playing = true;
        activity.replayButton.setImageResource(R.drawable.ic_action_stop);
        boolean record = AppUtils.getBooleanPref(activity.context,
            "PREF_RECORD_VIDEO", false);
        if (record) {
            MobclickAgent.onEvent(activity.context, "Action_animation_video");
            // With recording on, replay waits for the capture consent result, which returns under
            // request code 12.
            MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // If the capture intent cannot be built, the user gets a message and replay does not
            // start.
            try {
                activity.startActivityForResult(
                    projectionManager.createScreenCaptureIntent(),
                    12);
            } catch (NullPointerException e) {
                Log.e("AllMyLocations", "Can't create ScreenCaptureIntent()");
                activity.showSnackbar(activity.getString(R.string.message_no_ScreenCaptureIntent));
            }
        } else {
            activity.startReplay();
        }
    }
}
