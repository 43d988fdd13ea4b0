/*
 * Pull-to-refresh handler for AllRoutesFragment: it shows the refresh indicator, starts
 * downloadRoutes, and queues message 73 on the fragment's handler to arrive 4000 ms later.
 */
package app.allroutes;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final AllRoutesFragment owner;

    @Override
    public final void onRefresh() {
        AllRoutesFragment fragment = this.owner;
        fragment.swipeRefresh.setRefreshing(true);
        fragment.downloadRoutes();
        fragment.handler.sendEmptyMessageDelayed(73, 4000L);
    }

    public RefreshListener(AllRoutesFragment allRoutesFragment) {
        this.owner = allRoutesFragment;
    }
}
