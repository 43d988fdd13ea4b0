package app.playback;

import android.content.DialogInterface;

/**
 * Closes a dialog without taking an additional action.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance serves buttons that only close the dialog.
     */
    public static final NoOpDialogListener instance = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog just closes
    }
}
