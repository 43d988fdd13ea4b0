/*
 * Runnable that shows a non-cancelable feedback result dialog and must run on the UI thread. A
 * result code of exactly 1 means success, and confirming closes the activity. Any other code,
 * including -1 for an unreadable reply, shows the failure message; confirming that dialog
 * re-enables submit, clears the input and dismisses the dialog.
 */
package app.promo;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.privilia.android.allmylocations.R;
import com.zihua.android.libcommonsv7.FeedbackFragment;

public class FeedbackResultDialog implements Runnable {
    public final FeedbackFragment fragment;
    public final int resultCode;

    public FeedbackResultDialog(FeedbackFragment fragment, int resultCode) {
        this.fragment = fragment;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 1) {
            // setCancelable(false) blocks the back button, so the user can only leave through
            // confirm and its action always runs.
            new AlertDialog.Builder(fragment.activity).setTitle(fragment.getString(R.string.feedback)).setMessage(R.string.feedbackSuccess).setCancelable(false).setPositiveButton(fragment.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.activity.finish();
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(fragment.activity).setTitle(fragment.getString(R.string.feedback)).setMessage(R.string.feedbackFail).setCancelable(false).setPositiveButton(fragment.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.submitButton.setEnabled(true);
                    fragment.feedbackInput.setText("");
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
}
