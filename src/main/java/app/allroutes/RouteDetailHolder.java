package app.allroutes;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

/**
 * Holds the detail activity and a callback together; it has no behavior of its own.
 */
public class RouteDetailHolder implements e.g.a.c.a {

    public final d.u.b callback;

    public final MyRouteDetailActivity activity;

    public RouteDetailHolder(MyRouteDetailActivity activity, d.u.b callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
