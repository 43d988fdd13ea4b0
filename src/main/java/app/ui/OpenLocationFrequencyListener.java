package app.ui;

import android.view.View;

public final class OpenLocationFrequencyListener implements View.OnClickListener {
    public final SettingsPanel owner;

    @Override
    public final void onClick(View v) {
        LocationFrequencyFragment dialogFragment = new LocationFrequencyFragment();
        dialogFragment.i(this.owner.activity.k(), "locationFrequencySettingDialog");
    }

    public OpenLocationFrequencyListener(final SettingsPanel owner) {
        this.owner = owner;
    }
}
