/*
 * Mirrors a route checkbox's state into its SharedRouteBean and reports it to the adapter's
 * selectionListener. The route id is read from the view tag, which must be a Long.
 */
package app.allroutes;

import android.view.View;
import android.widget.CheckBox;

import com.privilia.android.allmylocations.bean.SharedRouteBean;

public final class RouteCheckListener implements View.OnClickListener
{
	public final RouteListAdapter adapter;
	public final SharedRouteBean routeBean;
	
	public RouteCheckListener(RouteListAdapter adapt, SharedRouteBean bean)
	{
		adapter = adapt;
		routeBean = bean;
	}
	
	@Override
	public final void onClick(View view)
	{
		long srid = (Long) view.getTag();
		boolean checked = ((CheckBox) view).isChecked();
		
		routeBean.setSelected(checked);
		
		adapter.selectionListener.onRouteChanged(srid, checked);
	}
}
