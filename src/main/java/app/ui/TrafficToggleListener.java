package app.ui;

import android.widget.CompoundButton;

public final class TrafficToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsPanel panel;
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean toggle) {
        SettingsPanel panel = this.panel;
        panel.toggled = toggle;
        // Before the map has loaded, the choice is only kept in toggled and not applied to the map.
        if (panel.activity.mapLoaded)
            panel.map.setTrafficEnabled(toggle);
    }

    public TrafficToggleListener(SettingsPanel panel) {
        this.panel = panel;
    }
}
