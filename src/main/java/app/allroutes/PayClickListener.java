/*
 * Opens the payment activity by its class name when the attached view is clicked, using request
 * code 121 so the result returns to the route detail activity.
 */
package app.allroutes;

import android.content.Intent;
import android.view.View;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public final class PayClickListener implements View.OnClickListener {
    public final MyRouteDetailActivity activity;

    public PayClickListener(MyRouteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent().setClassName(activity.context, "com.privilia.android.allmylocations.pay.MyPayjsActivity");
        activity.startActivityForResult(intent, 121);
    }
}
