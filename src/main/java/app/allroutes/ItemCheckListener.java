package app.allroutes;

import android.view.View;
import android.widget.CheckBox;

public final class ItemCheckListener implements View.OnClickListener
{
	public final RouteAdapter holder;

	public ItemCheckListener(RouteAdapter myHolder)
	{
		holder = myHolder;
	}
	
	@Override
	public final void onClick(View view)
	{
		// The checkbox tag must hold the route's srid as a Long, or this cast throws.
		long srid = (Long) view.getTag();
		boolean checked = ((CheckBox) view).isChecked();
		
		holder.route.setSelected(checked);
		
		holder.callback.onRouteChanged(srid, checked);
	}
}
