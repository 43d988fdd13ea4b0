/*
 * Dialog button handler that does nothing on click; one shared instance, built when the class
 * loads, fills any required listener slot.
 */
package app.allroutes;

import android.content.DialogInterface;

public final class NoOpListener implements DialogInterface.OnClickListener {
    public static final NoOpListener instance;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

    static
    {
        instance = new NoOpListener();
    }

    public NoOpListener() {
        super();
    }
}
