/*
 * Shared, stateless click listener whose handler does nothing, so the dialog button adds no action
 * of its own.
 */
package app.ui;

import android.content.DialogInterface;

public final class BackupDialogDismissListener implements DialogInterface.OnClickListener {
    public static final BackupDialogDismissListener INSTANCE = new BackupDialogDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
