package app.ui;

import android.view.View;

public final class OpenSpeedFrequencyListener implements View.OnClickListener {
    public final SettingsPanel owner;

    @Override
    public final void onClick(View v) {
        // A fresh dialog is created on each click. The tag lets the fragment manager find it again
        // by name.
        SpeedFrequencyDialog dialogFragment = new SpeedFrequencyDialog();
        dialogFragment.i(this.owner.activity.k(), "speedFrequencySettingDialog");
    }

    public OpenSpeedFrequencyListener(final SettingsPanel owner) {
        this.owner = owner;
    }
}
