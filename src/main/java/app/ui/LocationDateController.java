/*
 * Holds the main screen's location-date list state: the list view, the selected row, the adapter,
 * the date data and three row colours.
 */
package app.ui;

import android.graphics.Color;
import android.widget.ListView;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.R;

import java.util.ArrayList;

public class LocationDateController {
    public int selectedIndex;
    public final MainActivity activity;
    public final ListView listView;
    public final int colorGray;
    public final int colorLightGray;
    public final int colorWhite;
    public LocationDateAdapter dateSelector;
    public ArrayList<LocationDate> locationDates;

    public LocationDateController(MainActivity activity) {
        this.activity = activity;
        listView = (ListView) activity.findViewById(R.id.lvLocationDate);

        // -1 means no row is selected yet.
        selectedIndex = -1;
        // Each colour carries 0x80 alpha, so rows are about half transparent.
        colorGray = Color.parseColor("#80A0A0A0");
        colorLightGray = Color.parseColor("#80D0D0D0");
        colorWhite = Color.parseColor("#80FAFAFA");
        // Row clicks and the close icon both get listeners built with this controller, so those
        // listeners work on its shared fields.
        listView.setOnItemClickListener(new RouteItemClickListener(this, activity));
        activity.findViewById(R.id.ivCloseLocationDate).setOnClickListener(new CreateRouteClickListener(this, activity));
    }
}
