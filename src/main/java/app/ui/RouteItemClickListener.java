/*
 * Handles a tap on a day in the location date list. It moves the selection flag to the tapped row
 * and shows the day's label. It then loads that day's locations on the main activity and switches
 * the bottom navigation to the map.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final LocationDateController routeList;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        LocationDateController routeListActivity = this.routeList;
        MainActivity mapButton = this.activity;
        int cSelectedIndex = routeListActivity.selectedIndex;
        // A negative selectedIndex means no row is selected yet. Otherwise the old row's flag is
        // reset to 1 first, so tapping the same row again still leaves it at 3.
        if (cSelectedIndex >= 0) {
            (routeListActivity.locationDates.get(cSelectedIndex)).flag = 1;
        }

        (routeListActivity.locationDates.get(position)).flag = 3;
        // Redraws the list so both flag changes show at once.
        routeListActivity.dateSelector.notifyDataSetChanged();
        routeListActivity.selectedIndex = position;

        LocationDate locationDay = (routeListActivity.locationDates.get(position));
        long startMillis = locationDay.dateMillis;
        // The range spans one day from the stored day start, e.g. a dateMillis of 0 gives 0 to
        // 86400000.
        long endMillis = startMillis + 86400000L; // add 24 hours
        String dateText = locationDay.dateText;

        mapButton.messageLayout.setVisibility(View.VISIBLE);
        mapButton.dateTextView.setVisibility(View.VISIBLE);
        mapButton.dateTextView.setText(dateText);

        mapButton.loadLocationsByDateRange(startMillis, endMillis);

        // Use map button to load a specific day's route, change bottom selected item to the map button
        mapButton.bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    /**
     *
     * @param routeList The dates list
     * @param listener The activity
     */
    public RouteItemClickListener(LocationDateController routeList, MainActivity listener) {

        this.activity = listener;
        this.routeList = routeList;
    }
}
