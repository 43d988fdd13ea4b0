/*
 * Shows the compass and calls showSettings on the shared settings panel when its settingsOpen flag
 * is set.
 */
package app.ui;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final SettingsPanel controller;

    @Override
    public final void onClick(View view) {
        // When the flag is false, the click does nothing.
        if (this.controller.settingsOpen) {
            this.controller.compassView.setVisibility(View.VISIBLE);
            this.controller.showSettings();
        }
    }

    /**
     *
     * @param controller The object who operate the settings panel
     */
    public ToggleClickListener(SettingsPanel controller) {

        this.controller = controller;
    }
}
