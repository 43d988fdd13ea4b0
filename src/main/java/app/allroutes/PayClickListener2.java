/*
 * Opens the payment activity for a result with request code 121 from the route photo screen.
 * UnlockClickListener2 does the same from the share screen.
 */
package app.allroutes;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;

public final class PayClickListener2 implements View.OnClickListener {
    public final RoutePhotoActivity32 activity;

    @Override
    public final void onClick(View v) {
        final RoutePhotoActivity32 theActivity = this.activity;
        theActivity.startActivityForResult(new Intent(theActivity, MyPayjsActivity.class), 121);
    }

    public PayClickListener2(RoutePhotoActivity32 activity) {
        this.activity = activity;
    }
}
