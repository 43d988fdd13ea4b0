/*
 * On click, shows a dialog with the privacy-agreement message, built on the activity's context.
 * The negative button closes the activity through ExitClickListener, and the positive button uses
 * the shared PermissionDialogListener.instance.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.privilia.android.allmylocations.PermissionActivity;
import com.privilia.android.allmylocations.R;

import java.util.Objects;

public final class PrivacyDialogListener implements View.OnClickListener {
    public final PermissionActivity activity;

    public PrivacyDialogListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A new dialog is built and shown on every click, using activityContext rather than the
        // clicked view's context.
        PermissionActivity activity = this.activity;
        Objects.requireNonNull(activity);

        (new AlertDialog.Builder(activity.activityContext))
                .setMessage(R.string.message_privacy_agree)
                .setNegativeButton(R.string.button_exit_app, new ExitClickListener(activity))
                .setPositiveButton(R.string.button_return_back, PermissionDialogListener.instance)
                .create().show();
    }
}
