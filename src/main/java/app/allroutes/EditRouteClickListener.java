/*
 * Switches the long-press panel into edit mode when its edit button is clicked. It logs an
 * analytics event, highlights the edit line and text, and hides every other option layout. It then
 * fills the form according to activity.action: route fields come from MyApp.currentRoute, and
 * marker name and color fields come from the intent. With any other action only the layouts change
 * and the confirm button is relabelled Save.
 */
package app.allroutes;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;

public final class EditRouteClickListener implements View.OnClickListener
{
	public final LongPressRouteListActivity activity;
	
	public EditRouteClickListener(LongPressRouteListActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View view)
	{
		//Edit route
		MobclickAgent.onEvent(activity.context, "EditRoute");
		
    	// Tints the edit underline and its text with the dialog title color to mark the edit
    	// option as active.
    	activity.findViewById(R.id.lineEdit).setBackgroundResource(R.color.dialog_title_color);
    	activity.editText.setTextColor(activity.getResources().getColor(R.color.dialog_title_color));
		//Hide other layouts
		activity.deleteLayout.setVisibility(View.GONE);
		activity.navigateLayout.setVisibility(View.GONE);
		activity.navigationModeLayout.setVisibility(View.GONE);
		activity.shareLayout.setVisibility(View.GONE);
		activity.followLayout.setVisibility(View.GONE);
		activity.speedChartLayout.setVisibility(View.GONE);
		
		activity.outputLayout.setVisibility(View.GONE);
		activity.adjustLayout.setVisibility(View.GONE);

		//Edit route name and type.
		activity.contentLayout.setVisibility(View.VISIBLE);
		activity.hintText.setVisibility(View.GONE);

		//Route
		if("ACTION_LONGPRESS_ROUTELIST".equals(activity.action))
		{
			// pendingAction tells the activity which kind of edit is open; this branch stores
			// "editRoute" and the marker branch stores "editMarker".
			activity.pendingAction = "editRoute";
			activity.nameEdit.setVisibility(View.GONE);
			activity.findViewById(R.id.tlRouteInfo).setVisibility(View.VISIBLE);

			activity.routeName = MyApp.currentRoute.getRouteName();
			String routeDesc = MyApp.currentRoute.getRouteDesc();
			
			// Only the last four digits are the type code; for example, a stored 12003 gives 2003.
			int type = MyApp.currentRoute.getRouteType() % 10000;
			// Valid codes run from 2001 to 2001 + routeTypeNames.length - 1 (2001 to 2008 for
			// eight names). Anything outside that range falls back to 2001, so the spinner index
			// and the name lookup stay in bounds.
			if(type < 2001 || type >= (2001 + activity.routeTypeNames.length))
			{
				type = 2001;
			}
			
			int currentTypeIndex = AppUtils.routeTypeToIndex(type);
			activity.routeTypeSpinner.setSelection(currentTypeIndex);
			activity.routeTypeText.setText(activity.routeTypeNames[currentTypeIndex]);

			activity.routeNameEdit.setText(activity.routeName);
			activity.routeNameEdit.requestFocus();
			activity.routeDescEdit.setText(routeDesc);
			
			activity.startTime = MyApp.currentRoute.getStartTime();
			activity.endTime = MyApp.currentRoute.getEndTime();			
			activity.routeStartEdit.setText(AppUtils.formatTimestamp(activity.startTime, 19));
			activity.routeEndEdit.setText(AppUtils.formatTimestamp(activity.endTime, 19));

			activity.maxAccuracyEdit.setText(String.valueOf(MyApp.currentRoute.getMaxAccuray()));

			// When start and end are less than 3000 apart, the start and end rows are hidden.
			if(activity.endTime - activity.startTime < 3000)
			{
				activity.findViewById(R.id.trRouteStart).setVisibility(View.GONE);
				activity.findViewById(R.id.trRouteEnd).setVisibility(View.GONE);
			}
			
			activity.routeColor = MyApp.currentRoute.getColor();
			// A stored color of 0 means none was set, so the accent color is shown instead.
			if(activity.routeColor == 0)
			{
				activity.routeColor = AppUtils.ACCENT_COLOR;
			}
			// Shows the color as upper-case hex; for example, 0xFF3366CC is shown as FF3366CC.
			activity.routeColorEdit.setText(activity.getString(R.string.route_color_text, Integer.toHexString(activity.routeColor).toUpperCase()));
			((GradientDrawable) ((ImageView) activity.findViewById(R.id.ivColorCircle)).getDrawable())
					.setColor(activity.routeColor);
			
			int width = MyApp.currentRoute.getWidth();
			activity.routeWidth = width;
			activity.routeWidthEdit.setText(String.valueOf(width));
			activity.updateRouteWidthLine(activity.routeWidth);
			Log.d("AllMyLocations", "route info set...");
		}
		else if ("ACTION_CLICK_INFOWINDOW".equals(activity.action) ||
				"ACTION_CLICK_MARKER_OVERFLOW".equals(activity.action))
        {//Marker
			activity.pendingAction = "editMarker";		
			activity.nameEdit.setVisibility(View.VISIBLE);
			activity.nameEdit.requestFocus();
			
	    	// Puts the cursor after the existing name, and skips this when the name is empty.
	    	if (activity.routeName.length() > 0)
	    	{
	    		activity.nameEdit.setSelection(activity.routeName.length());
	    	}
	    	
	    	activity.findViewById(R.id.llMarkerColor).setVisibility(View.VISIBLE);
	    	// The marker color id comes from an intent extra and defaults to 0 when the extra is
	    	// absent.
	    	activity.showMarkerColorCircles(activity.getIntent().getIntExtra(
	    			"com.example.android.allmylocations.intentExtraName_markerColorId", 0));
        }
		
		activity.confirmButton.setText(R.string.save);
	}
}
