/*
 * Applies a route type chosen in the dialog: it stores the type, shows its name, saves it as a
 * preference and reloads the routes.
 */
package app.allroutes;

import android.content.DialogInterface;

import app.ui.AppUtils;

public final class RouteTypeDialogListener implements DialogInterface.OnClickListener
{
	public final RouteListFragment picker;
	
	public RouteTypeDialogListener(RouteListFragment selectorFragment)
	{
		picker = selectorFragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int itemIndex)
	{
		// Type codes start at 2001, so dialog index 0 gives 2001 and index 3 gives 2004.
		picker.typeFilter = itemIndex + 2001;
		picker.typeRoutesText.setText(picker.typeNames[itemIndex]);		
		AppUtils.putIntPref(picker.activity, "PREF_TYPE_OF_SELECTED_ROUTE", picker.typeFilter);

		picker.loadRoutes(picker.filterMode, picker.typeFilter);
	}
}
