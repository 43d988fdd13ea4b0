package app.ui;

import android.view.View;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;

public final class CreateRouteClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LocationDateController routeList;

    @Override
    public final void onClick(View view) {
        LocationDateController routeListActivity = this.routeList;
        MainActivity mapButton = this.activity;
        routeListActivity.locationDates = new ArrayList();
        ColoredLocationAdapter dateAdapter = new ColoredLocationAdapter(routeListActivity, routeListActivity.activity, routeListActivity.locationDates);
        routeListActivity.dateSelector = dateAdapter;
        routeListActivity.listView.setAdapter(dateAdapter);
        mapButton.firstNavItem.setVisible(false);
        // Use map button to load a specific day's route, click to change bottom selected item to the map button
        mapButton.bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    /**
     *
     * @param routeList The dates list
     * @param listener The activity
     */
    public CreateRouteClickListener(LocationDateController routeList, MainActivity listener) {

        this.activity = listener;
        this.routeList = routeList;
    }
}
