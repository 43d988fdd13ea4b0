/*
 * Click handler on the main screen that opens the payment activity with request code 121, the same
 * code the backup screen uses, so the result returns to MainActivity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

public final class MainUnlockListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainUnlockListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent p = new Intent(activity.context, MyPayjsActivity.class);
        activity.startActivityForResult(p, 121);
    }
}
