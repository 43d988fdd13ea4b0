/*
 * Filter for the marker list: performFiltering keeps markers whose title or snippet contains the
 * query, ignoring case, and publishResults puts the result into the adapter and refreshes it. An
 * empty or null query passes the full list itself, not a copy.
 */
package app.ui;

import android.util.Log;
import android.widget.Filter;

import com.privilia.android.allmylocations.bean.MarkerBean;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerFilter extends Filter {
    public MarkerListAdapter adapter;
    public List<MarkerBean> markers;
    public int markerCount;

    @Override
    public FilterResults performFiltering(CharSequence s) {

        // With no markers it returns null, which publishResults only logs and never passes to the
        // adapter.
        if (markers == null) {
            return null;
        }

        FilterResults result = new FilterResults();
        if (s == null || s.length() == 0) {
            result.values = markers;
            result.count = markers.size();
        } else {
            // Both sides are lowercased with the default locale, so the query "Park" matches the
            // title "central park".
            String filterString = s.toString().toLowerCase();
            ArrayList<MarkerBean> filteredMarkers = new ArrayList<>();
            for (int i = 0; i < markers.size(); ++i) {
                MarkerBean marker = markers.get(i);
                if (marker.getTitle().toLowerCase().contains(filterString) || marker.getSnippet().toLowerCase().contains(filterString)) {
                    filteredMarkers.add(marker);
                }
            }
            result.values = filteredMarkers;
            result.count = filteredMarkers.size();
            Log.d("AllMyLocations", StringUtils.newStringBuilder("MyRoute search results:").append(result.count).toString());
        }
        return result;
    }

    @Override
    public void publishResults(CharSequence s, FilterResults filterResults) {
        if (filterResults == null) {
            Log.e("AllMyLocations", "Query result null");
        } else {
            try {
                // The cast only checks for a List, so the catch covers values that are not a List
                // at all; element types are not checked.
                adapter.markers = (List<MarkerBean>) filterResults.values;
                adapter.notifyDataSetChanged();
            } catch (ClassCastException e) {
                Log.e("AllMyLocations", "ClassCastException", e);
            }
        }
    }

    public MarkerFilter(MarkerListAdapter adapter, List<MarkerBean> markers) {
        this.adapter = adapter;
        this.markers = markers;
        // markerCount records the size at construction and filtering never updates it.
        markerCount = markers.size();
    }
}
