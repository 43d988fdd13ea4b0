/*
 * Dialog button handler that opens the system location-source settings screen for MainActivity,
 * whichever button was pressed; the return arrives in the activity's onActivityResult with request
 * code 135.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.privilia.android.allmylocations.MainActivity;

/**
 * Opens the system location settings screen.
 */
public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            135);
    }
}
