/*
 * Shared singleton dialog button listener whose onClick only reads MainActivity.NO_REQUEST_CODE
 * into a local and otherwise does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.privilia.android.allmylocations.MainActivity;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public static final EmptyDialogClickListener instance = new EmptyDialogClickListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final int fakeCode = MainActivity.NO_REQUEST_CODE;
    }

}
