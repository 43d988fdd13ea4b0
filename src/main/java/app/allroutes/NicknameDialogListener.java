/*
 * Runs when a button of the nickname dialog is pressed. It trims the input, stores the result in
 * the activity's nickname field and saves it under PREF_MY_NICKNAME. The which argument is
 * ignored, so an empty input is saved as an empty string.
 */
package app.allroutes;

import android.content.DialogInterface;
import android.widget.EditText;

import com.privilia.android.allmylocations.routelist.RouteReviewActivity;

import app.ui.AppUtils;

public final class NicknameDialogListener implements DialogInterface.OnClickListener {
    public final RouteReviewActivity activity;
    public final EditText nicknameInput;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RouteReviewActivity theActivity = this.activity;
        EditText input = this.nicknameInput;
        String nickname = input.getText().toString().trim();
        theActivity.nickname = nickname;
        AppUtils.putStringPref(theActivity.context, "PREF_MY_NICKNAME", nickname);
    }

    public NicknameDialogListener(RouteReviewActivity activity, EditText nicknameInput) {
        this.activity = activity;
        this.nicknameInput = nicknameInput;
    }
}
