/*
 * Closes the marker dialog on a click and reports a canceled result to whatever started it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.privilia.android.allmylocations.MarkerDialogActivity;

public final class CancelClickListener implements View.OnClickListener {
    public final MarkerDialogActivity activity;
    @Override
    public final void onClick(View view) {
        Activity activity1 = activity;
        // Set before finish so the result is already in place when the caller's onActivityResult
        // runs.
        activity1.setResult(Activity.RESULT_CANCELED);
        activity1.finish();
    }

    public CancelClickListener(MarkerDialogActivity activity) {
        this.activity = activity;
    }
}
