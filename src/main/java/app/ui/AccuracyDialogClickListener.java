package app.ui;

import android.view.View;

// Listener for click to open a dialog to set the max accuracy
public final class AccuracyDialogClickListener implements View.OnClickListener {
    public final SettingsPanel controller;

    @Override
    public final void onClick(View view) {
        SettingsPanel mapSettingController = this.controller;

        MaxAccuracyDialog maxAccDialog = new MaxAccuracyDialog();
        maxAccDialog.show(mapSettingController.activity.getSupportFragmentManager(), "maxAccuracySettingDialog");
    }

    /**
     *
     * @param controller The object who operate the settings panel
     */
    public AccuracyDialogClickListener(SettingsPanel controller) {

        this.controller = controller;
    }
}
