/*
 * Logs the press at error level, then opens the payment activity from the share screen for a
 * result with request code 121.
 */
package app.allroutes;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.privilia.android.allmylocations.routelist.RouteShareActivity;

public final class UnlockClickListener2 implements View.OnClickListener {
    public final RouteShareActivity activity;

    @Override
    public final void onClick(View view) {
        RouteShareActivity theActivity = this.activity;
        Log.e("AllMyLocations", "unlock pressed---");
        theActivity.startActivityForResult(new Intent(theActivity, MyPayjsActivity.class), 121);
    }

    public UnlockClickListener2(RouteShareActivity activity) {
        this.activity = activity;
    }
}
