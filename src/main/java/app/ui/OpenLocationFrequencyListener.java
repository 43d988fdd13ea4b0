/*
 * Each click creates a new LocationFrequencyFragment and shows it through the owning
 * SettingsPanel's activity fragment manager, under the tag locationFrequencySettingDialog.
 */
package app.ui;

import android.view.View;

public final class OpenLocationFrequencyListener implements View.OnClickListener {
    public final SettingsPanel owner;

    @Override
    public final void onClick(View v) {
        LocationFrequencyFragment dialogFragment = new LocationFrequencyFragment();
        dialogFragment.show(this.owner.activity.getSupportFragmentManager(), "locationFrequencySettingDialog");
    }

    public OpenLocationFrequencyListener(final SettingsPanel owner) {
        this.owner = owner;
    }
}
