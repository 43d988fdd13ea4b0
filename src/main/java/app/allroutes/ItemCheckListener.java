package app.allroutes;

import android.view.View;
import android.widget.CheckBox;

import com.privilia.android.allmylocations.bean.MyRouteBean;

public final class ItemCheckListener implements View.OnClickListener
{
	public final RouteAdapter holder;
	public final MyRouteBean route;

	public ItemCheckListener(RouteAdapter myHolder, MyRouteBean myRoute)
	{
		holder = myHolder;
		route = myRoute;
	}
	
	@Override
	public final void onClick(View view)
	{
		// The checkbox tag must hold the route id as a Long, or this cast throws.
		long srid = (Long) view.getTag();
		boolean checked = ((CheckBox) view).isChecked();
		
		route.setSelected(checked);
		
		holder.callback.onRouteChanged(srid, checked);
	}
}
