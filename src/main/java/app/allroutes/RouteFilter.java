/*
 * Narrows the route adapter's list to the routes that match typed keywords. performFiltering
 * builds the matches from the full list given at construction, and publishResults hands them to
 * the adapter and triggers a redraw. The Filter base class runs the first method off the UI thread
 * and the second on it.
 */
package app.allroutes;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.allmylocations.bean.MyRouteBean;

import java.util.ArrayList;
import java.util.List;

public class RouteFilter extends Filter {

    public final RouteAdapter adapter;

    public List<MyRouteBean> routes;

    @Override
    public FilterResults performFiltering(java.lang.CharSequence charsequence) {
        // With no source list, null is returned and publishResults only logs an error.
        if (routes == null) {
            return null;
        } else {
            FilterResults filterresults = new FilterResults();
            if (charsequence != null && charsequence.length() != 0) {
                // The lowercased query is split on ASCII commas, full-width commas, runs of
                // whitespace and plus signs; for example, "park, run" yields "park", "" and "run",
                // and the empty token is contained in every string, so it never excludes a route.
                String as[] = charsequence.toString().toLowerCase().split(",|\uFF0C|\\s+|\\+");
                ArrayList arraylist = new ArrayList();
                for (MyRouteBean myroutebean : routes) {
                    // Only routes with a positive id can match.
                    if (myroutebean.getLid() > 0L) {
                        String s = myroutebean.getRouteName().toLowerCase();
                        String s1 = myroutebean.getRouteDesc().toLowerCase();
                        // a route matches only if every keyword is in its name or description
                        boolean matched = true;
                        for (String keyword : as) {
                            if (!s.contains(keyword) && !s1.contains(keyword)) {
                                matched = false;
                                break;
                            }
                        }
                        if (matched) {
                            arraylist.add(myroutebean);
                        }
                    }
                }

                filterresults.values = arraylist;
                filterresults.count = arraylist.size();
                Log.d("AllMyLocations", (new StringBuilder()).append("MyRoute search results:").append(filterresults.count).toString());
            } else {
                // An empty query restores the full list.
                filterresults.values = routes;
                filterresults.count = routes.size();
            }
            return filterresults;
        }
    }

    @Override
    public void publishResults(java.lang.CharSequence charsequence, FilterResults filterresults) {
        if (filterresults == null) {
            Log.e("AllMyLocations", "Query result null");
            return;
        }
        try {
            // If the values are not a List, the cast fails and is only logged, and the adapter
            // keeps its current list.
            adapter.routes = (List) filterresults.values;
            adapter.notifyDataSetChanged();
            return;
        } catch (ClassCastException _ex) {
            Log.e("AllMyLocations", "ClassCastException", _ex);
        }
    }

    public RouteFilter(RouteAdapter routeadapter, List<MyRouteBean> list) {
        super();
        adapter = routeadapter;
        routes = list;
    }
}
