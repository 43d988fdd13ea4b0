/*
 * Pairs a route detail activity with a PrintHelper, both fixed at construction, as an
 * implementation of PrintController.
 */
package app.allroutes;

import androidx.print.PrintHelper;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import app.print.callback.PrintController;

public class RouteDetailHolder implements PrintController {

    public final PrintHelper callback;

    public final MyRouteDetailActivity activity;

    public RouteDetailHolder(MyRouteDetailActivity activity, PrintHelper callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
