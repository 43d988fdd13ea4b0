/*
 * Click handler for the backup screen's unlock button: it logs the press, then starts the payment
 * activity for a result under request code 121, which comes back to the backup activity.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.privilia.android.allmylocations.BackupActivity;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

public final class BackupUnlockListener implements View.OnClickListener {

    public final BackupActivity activity;

    public BackupUnlockListener(BackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.e("AllMyLocations", "unlock pressed---");

        Intent p = new Intent(activity.appContext, MyPayjsActivity.class);
        activity.startActivityForResult(p, 121);
    }
}
