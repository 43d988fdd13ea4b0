/*
 * Dialog button handler that closes the dialog it was clicked in; one shared instance is built
 * when the class loads and is reused.
 */
package app.allroutes;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener instance;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    static
    {
        instance = new DismissListener();
    }

    public DismissListener() {
        super();
    }
}
