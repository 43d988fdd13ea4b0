/*
 * Opens the location period screen on a click, or only shows the resume-recording message when a
 * pending period is already stored.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.LocationPeriodActivity;
import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

public final class StartPeriodClickListener implements View.OnClickListener {
    public final MainActivity activity;
    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        // A missing preference reads as the empty default, so only a stored non-empty value blocks
        // opening the screen; the screen's result returns under request code 124.
        if (!androidx.preference.PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_PERIOD_PENDING", "").equals(""))
        mainActivity.showMessage(mainActivity.getString(R.string.message_resume_recording));
        else
            activity.startActivityForResult(new Intent(activity, LocationPeriodActivity.class), 124);
    }

    public StartPeriodClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
