/*
 * Logs the press and opens the payment activity for a result with request code 121, which the
 * route list activity receives in its result callback.
 */
package app.allroutes;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.privilia.android.allmylocations.pay.MyPayjsActivity;
import com.privilia.android.allmylocations.routelist.RouteListActivity;

public final class UnlockClickListener implements View.OnClickListener
{
	public final RouteListActivity activity;
	
	public UnlockClickListener(RouteListActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View view)
	{
		Log.e("AllMyLocations", "unlock pressed---");
		activity.startActivityForResult(new Intent(activity, MyPayjsActivity.class), 121);
	}
}
