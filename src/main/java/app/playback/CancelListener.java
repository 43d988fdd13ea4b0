/*
 * Click handler for the settings dialog's Cancel button; it only dismisses the fragment it was
 * built with, leaving preferences already saved by the dialog as they are.
 */
package app.playback;

import android.view.View;

/**
 * Closes the animation settings panel.
 */
public final class CancelListener implements View.OnClickListener {
    public final AnimationSettingsFragment fragment;

    public CancelListener(AnimationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }
}
