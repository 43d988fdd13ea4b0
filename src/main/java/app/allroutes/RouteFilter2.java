/*
 * Filters the adapter's shared routes by comma-, space- or plus-separated keywords and hands the
 * result back to the adapter. performFiltering builds the matching list. publishResults replaces
 * adapter.routes with that list and refreshes the list view. An empty constraint restores the full
 * items list.
 */
package app.allroutes;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.allmylocations.bean.SharedRouteBean;

import java.util.ArrayList;
import java.util.List;

//Custom filter
public class RouteFilter2 extends Filter
{
	public final RouteListAdapter adapter;
	public List<SharedRouteBean> items;
	/**
	 * Only chooses the log label: 1 logs group search counts and 2 logs all-search counts.
	 */
	public final int resultMode;
	
	public RouteFilter2(RouteListAdapter listAdapter, List<SharedRouteBean> list, int mode)
	{
		adapter = listAdapter;
		items = list;
		resultMode = mode;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint)
	{
		if(items == null)
		{			
			// A null result is what publishResults checks for; it logs an error and leaves the
			// adapter unchanged.
			return null;
		}
		
		FilterResults result = new FilterResults();
				
		//Calc results
		if (constraint != null && constraint.length() != 0)
        {
			//Determine key words
            String[] keywords  = constraint.toString().toLowerCase().split(",|\uff0c|\\s+|\\+");
            // For example, "park, lake" splits into "park", "" and "lake". The empty token is
            // contained in every string, so the search still needs only park and lake.
            List<SharedRouteBean> list = new ArrayList<SharedRouteBean>();
            String item1, item2, item3;
            
            for (SharedRouteBean bean : items)
            {
            	// Only routes with a positive srid can match.
            	if(bean.getSrid() > 0)
            	{
            		item1 = bean.getRouteName().toLowerCase();
            		item2 = bean.getMyName().toLowerCase();
            		item3 = bean.getRouteDesc().toLowerCase();

                    boolean isInvalid = false;
                    for(String key : keywords)
                    {
                    	// Every keyword must appear in the route name, the owner name or the
                    	// description; one miss drops the route.
                    	if(!(item1.contains(key) || item2.contains(key) || item3.contains(key)))
                    	{
                    		isInvalid = true;
                    		break;
                    	}
                    }

                    if(!isInvalid)
                    {
                        list.add(bean);
                    }                    
            	}
            }

            result.values = list;
            result.count = list.size();
            
            if(resultMode == 1)
            {
            	Log.d("AllMyLocations", new StringBuilder("Group search results:").append(result.count).toString());
            }
            else if(resultMode == 2)
            {
            	Log.d("AllMyLocations", new StringBuilder("All search results:").append(result.count).toString());
            }
        }
        else
        {
        	result.values = items;
        	result.count = items.size();
        }
		
		return result;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults result)
	{
		if (result == null) {
			Log.e("AllMyLocations", "Query result null");
			return;
		}
		
		try {
			//Notify the List that the DataSet has changed...
			adapter.routes = (List<SharedRouteBean>) result.values;
			adapter.notifyDataSetChanged();
		} catch (ClassCastException e) {
			Log.e("AllMyLocations", "ClassCastException", e);
		}
	}
}
