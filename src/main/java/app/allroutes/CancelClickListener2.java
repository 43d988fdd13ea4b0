/*
 * Sets result code 6 on the long-press route list activity and finishes it when the cancel view is
 * clicked.
 */
package app.allroutes;

import android.view.View;

import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;

public final class CancelClickListener2 implements View.OnClickListener
{
	public final LongPressRouteListActivity activity;

	public CancelClickListener2(LongPressRouteListActivity act)
	{
		activity = act;
	}

	@Override
	public final void onClick(View view)
	{
		activity.setResult(6);
		activity.finish();
	}
}
