/*
 * Closes the PermissionActivity when any button of its dialog is pressed; the dialog and button
 * index are ignored.
 */
package app.ui;

import android.content.DialogInterface;

import com.privilia.android.allmylocations.PermissionActivity;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final PermissionActivity activity;

    public ExitClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonIndex) {
        activity.finish();
    }
}
