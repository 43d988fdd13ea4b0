package app.payment.ui;

import android.content.DialogInterface;

/**
 * Simple dismiss dialog listener.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * The listener holds no state, so one shared instance serves every dialog.
     */
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click
     * @param which  the button that was clicked (ex.
     *               {@link DialogInterface#BUTTON_POSITIVE}) or the position
     *               of the item clicked
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
