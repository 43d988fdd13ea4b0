/*
 * Checkbox handler that saves each recording on/off change straight to the PREF_RECORD_VIDEO
 * preference through the fragment's host, where PlayAnimationListener reads it when Play is
 * pressed.
 */
package app.playback;

import android.widget.CompoundButton;

import app.ui.AppUtils;

/**
 * Stores whether replay should be recorded.
 */
public final class RecordVideoToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AnimationSettingsFragment fragment;

    public RecordVideoToggleListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.putBooleanPref(fragment.routeActivity, "PREF_RECORD_VIDEO", isChecked);
    }
}
