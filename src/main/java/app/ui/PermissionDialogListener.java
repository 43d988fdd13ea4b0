package app.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener that takes no action.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance serves every button that only closes its dialog.
     */
    public static final PermissionDialogListener instance = new PermissionDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog just closes
    }
}
