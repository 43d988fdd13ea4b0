/*
 * Each click creates a new SpeedFrequencyDialog and shows it through the owning SettingsPanel's
 * activity fragment manager, under the tag speedFrequencySettingDialog.
 */
package app.ui;

import android.view.View;

public final class OpenSpeedFrequencyListener implements View.OnClickListener {
    public final SettingsPanel owner;

    @Override
    public final void onClick(View v) {
        SpeedFrequencyDialog dialogFragment = new SpeedFrequencyDialog();
        dialogFragment.show(this.owner.activity.getSupportFragmentManager(), "speedFrequencySettingDialog");
    }

    public OpenSpeedFrequencyListener(final SettingsPanel owner) {
        this.owner = owner;
    }
}
