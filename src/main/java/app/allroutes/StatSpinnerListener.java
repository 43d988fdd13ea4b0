/*
 * Reloads statistics when a route type is chosen in the spinner. The selected position indexes
 * both activity.routeTypes and values, so those two must be in the same order and at least as long
 * as the spinner's entries.
 */
package app.allroutes;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.routelist.StatActivity2;

public class StatSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final StatActivity2 activity;
    public final String[] values;

    public StatSpinnerListener(StatActivity2 activity, String[] values)
    {
        this.activity = activity;
        this.values = values;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        activity.currentRouteType = activity.routeTypes.get(i).intValue();

        activity.routeName = values[i];
        activity.loadStats();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }
}
