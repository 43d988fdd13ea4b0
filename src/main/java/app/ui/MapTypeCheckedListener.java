/*
 * Applies the map type chosen in a radio group to the settings panel and saves it to default
 * shared preferences as PREF_MAP_TYPE.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

public final class MapTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsPanel controller;
    public final MainActivity activity;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SettingsPanel mapSettingController = this.controller;
        MainActivity mapButton = this.activity;
        int mapType;
        // The normal button maps to type 1 and the satellite button to type 2.
        if (checkedId == R.id.rbMapTypeNormal) {
            mapType = 1;
        } else {
            // Any other checked id, including -1 when the group is cleared, returns before
            // anything is applied or saved.
            if (checkedId != R.id.rbMapTypeSatellite) {
                return;
            }
            mapType = 2;
        }

        // The panel is updated first, and the same value is then persisted so both agree.
        mapSettingController.setMapType(mapType);
        SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mapButton).edit();
        editor.putInt("PREF_MAP_TYPE", mapType);
        editor.apply();
    }

    public MapTypeCheckedListener(SettingsPanel controller, MainActivity mainActivity) {

        this.controller = controller;
        this.activity = mainActivity;
    }
}
