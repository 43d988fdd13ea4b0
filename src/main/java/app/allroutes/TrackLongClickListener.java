/*
 * Long-press handler for the AllRoutesFragment list. It logs an analytics event, records the
 * pressed route in the fragment and in MyApp.sharedRoute, and loads that route's points. It then
 * opens the long-press dialog under request code 132.
 */
package app.allroutes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.umeng.analytics.MobclickAgent;

public final class TrackLongClickListener implements AdapterView.OnItemLongClickListener {
    public final AllRoutesFragment owner;

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        AllRoutesFragment fragment = this.owner;
        MobclickAgent.onEvent(fragment.activity.context, "LongClickAllTracksList");

        fragment.selectedPosition = position;
        // The pressed position indexes the adapter's routes directly, and the same position is
        // stored as selectedPosition.
        SharedRouteBean routeBean = fragment.adapter.routes.get(position);
        fragment.selectedRoute = routeBean;
        MyApp.sharedRoute = routeBean;
        // The loaded points are stored on the route, so screens that read MyApp.sharedRoute see
        // them too.
        String privatePlacesStr = fragment.database.loadSharedRoutePoints(routeBean.getSrid());
        fragment.selectedRoute.setPoints(privatePlacesStr);
        // The fragment reuses one intent, so each long press overwrites the extras of the previous
        // one.
        Intent intent = fragment.longPressIntent;
        intent.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
        // The follow option is offered only when the route has points; for example, an empty
        // points string gives "shareAndDelete".
        fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", privatePlacesStr.length() > 0 ? "shareAndFollowAndDelete" : "shareAndDelete");
        fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.routeName", fragment.selectedRoute.getRouteName());
        fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.shareTime", fragment.selectedRoute.getShareTime());
        fragment.longPressIntent.putExtra("com.privilia.android.allmylocations.isMyOwnRoute", false);
        fragment.startActivityForResult(fragment.longPressIntent, 132);
        // Returning true consumes the long press, so no item click is fired for the same touch.
        return true;
    }

    public TrackLongClickListener(AllRoutesFragment allRoutesFragment) {
        this.owner = allRoutesFragment;
    }
}
