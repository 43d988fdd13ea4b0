/*
 * Play button handler for the replay settings dialog. It closes the dialog, logs an analytics
 * event, switches the host's play button to the stop icon, and then either asks for screen-capture
 * permission when recording is enabled or starts the replay directly. The host must be the route
 * detail screen or the period replay screen; any other activity fails the cast.
 */
package app.playback;

import android.content.Context;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.animation.AnimationVideoActivity;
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
        AppCompatActivity activity = fragment.routeActivity;
        // The host is the route detail screen, or else the period replay screen, which keeps no
        // playing state.
        MyRouteDetailActivity detail = activity instanceof MyRouteDetailActivity ? (MyRouteDetailActivity) activity : null;
        // Exactly one of detail and period is non-null after these two lines.
        AnimationVideoActivity period = detail == null ? (AnimationVideoActivity) activity : null;
        MobclickAgent.onEvent(activity, "Action_view_animation");
        if (detail != null) {
            detail.playing = true;
        }
        (detail != null ? detail.replayButton : period.playButton).setImageResource(R.drawable.ic_action_stop);
        // Reads the flag that RecordVideoToggleListener stored, not the checkbox itself.
        boolean record = AppUtils.getBooleanPref(activity,
            "PREF_RECORD_VIDEO", false);
        if (record) {
            MobclickAgent.onEvent(activity, "Action_animation_video");
            MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                // With recording on, the replay is not started here; the capture consent result
                // returns to the host's onActivityResult with request code 12.
                activity.startActivityForResult(
                    projectionManager.createScreenCaptureIntent(),
                    12);
            } catch (NullPointerException e) {
                // A NullPointerException here, for example from a null projection manager, is
                // logged and shown in a snackbar through whichever host is active.
                Log.e("AllMyLocations", "Can't create ScreenCaptureIntent()");
                String message = activity.getString(R.string.message_no_ScreenCaptureIntent);
                if (detail != null) {
                    detail.showSnackbar(message);
                } else {
                    period.showSnackbar(message);
                }
            }
        } else if (detail != null) {
            detail.startReplay();
        } else {
            period.startReplay();
        }
    }
}
