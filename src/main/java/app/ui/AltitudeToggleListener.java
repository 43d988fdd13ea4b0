/*
 * Flips the recording flag held in a shared AltitudeState on each click, and shows the altitude
 * hint row and the altitude row while the flag is true and hides them otherwise.
 */
package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

public final class AltitudeToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public final AltitudeState state;
    @Override
    public final void onClick(View view) {
        AltitudeState apt = this.state;
        MainActivity mainActivity = activity;
        apt.recording = !apt.recording;
        // GONE rather than INVISIBLE, so the hidden rows also give up their space in the layout.
        int visibility = apt.recording?View.VISIBLE : View.GONE;
        mainActivity.findViewById(R.id.trAltitudeHint).setVisibility(visibility);
        mainActivity.findViewById(R.id.trAltitude).setVisibility(visibility);

        mainActivity.findViewById(R.id.trAltitudeHint).setVisibility(apt.recording?View.VISIBLE : View.GONE);
        mainActivity.findViewById(R.id.trAltitude).setVisibility(apt.recording?View.VISIBLE : View.GONE);
    }

    public AltitudeToggleListener(AltitudeState state, MainActivity activity) {
        this.state = state;
        this.activity = activity;
    }
}
