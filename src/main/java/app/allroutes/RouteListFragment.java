/*
 * Shows the saved routes in a list under three tabs: all routes, routes with photos, and routes of
 * one chosen type. loadRoutes queries the shared database for the current filter mode and type,
 * builds a fresh RouteAdapter and restores the scroll position. Tapping a row opens the detail
 * screen, and a row's overflow icon opens an action screen; onActivityResult then deletes, shares
 * or reloads as needed. selectedRoute and selectedIndex are set before each screen is launched and
 * read when it returns. onAttach must run before onCreate, which builds its intents from the
 * activity.
 */
package app.allroutes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.io.ImportActivity;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;
import com.privilia.android.allmylocations.routelist.RouteListActivity;
import com.privilia.android.allmylocations.routelist.RouteShareActivity;
import com.privilia.android.allmylocations.routelist.StatActivity2;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.util.List;

public class RouteListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, RouteListActivity.RouteListListener {

    /**
     * Used to hide the soft keyboard when the list scrolls.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Built once in onCreate and reused for every row that is opened; the route itself is passed
     * through MyApp.currentRoute, not through extras.
     */
    public Intent detailIntent;

    public RouteDatabase routeDatabase;

    public ListView routeListView;

    public View hintLayout;

    public RelativeLayout routeChooseLayout;

    public RouteAdapter adapter;

    public List<MyRouteBean> routes;

    /**
     * Position of the last row opened, or -1; after a reload, loadRoutes scrolls back near it.
     */
    public int selectedIndex;

    public MyRouteBean selectedRoute;

    /**
     * View id of the highlighted tab, or -1 before any tab is chosen.
     */
    public int selectedTabId;

    /**
     * Counts clicks on the type tab, so only the first click reuses the saved type without asking.
     */
    public int typeClickCount;

    /**
     * 0 for all routes, 1 for routes with photos, 2 for one type; passed with typeFilter to the
     * database query, and -1 until the view is created.
     */
    public int filterMode;

    /**
     * Route type code starting at 2001; subtracting 2001 gives the index into typeNames.
     */
    public int typeFilter;

    public RouteListActivity activity;

    public TextView typeRoutesText;

    public String typeNames[];

    /**
     * Reused for every overflow click, with its extras overwritten each time.
     */
    public Intent longPressIntent;

    public View rootView;

    /**
     * The icon's tag is the row position set by RouteAdapter, looked up in the adapter's current
     * list, which may be filtered.
     */
    public final View.OnClickListener rowMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = (Integer) ((ImageView) view).getTag();
            List<MyRouteBean> list = RouteListFragment.this.adapter.routes;
            if (list != null && list.size() > 0) {
                RouteListFragment.this.selectedIndex = i;
                RouteListFragment.this.selectedRoute = list.get(i);
                MyApp.currentRoute = RouteListFragment.this.selectedRoute;
                longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
                longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "shareAndDelete");
                longPressIntent.putExtra("com.privilia.android.allmylocations.routeName", selectedRoute.getRouteName());
                longPressIntent.putExtra("com.privilia.android.allmylocations.routeDesc", selectedRoute.getRouteDesc());
                // The type is sent without its ten-thousands part, so 12003 becomes 2003.
                longPressIntent.putExtra("com.privilia.android.allmylocations.routeType", selectedRoute.getRouteType() % 10000);
                // onActivityResult handles request code 132 by deleting or sharing selectedRoute.
                startActivityForResult(longPressIntent, 132);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each tab highlights itself, records its mode and reloads; the type tab may instead open
        // a type chooser.
        if (id == R.id.tvAllRoutes) {
            selectTab(view.getId());
            filterMode = 0;
            loadRoutes(0, 0);
        } else if (id == R.id.tvPhotoRoutes) {
            selectTab(view.getId());
            filterMode = 1;
            loadRoutes(1, 0);
        } else if (id == R.id.tvTypeRoutes) {
            selectTab(view.getId());
            filterMode = 2;
            typeClickCount = 1 + typeClickCount;
            // the first click reuses the saved route type; later clicks let the user pick one
            if (typeClickCount == 1 && typeFilter >= 2001) {
                loadRoutes(2, typeFilter);
                return;
            }
            // The chosen item goes to a RouteTypeDialogListener that is given this fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.type_routes);
            RouteTypeDialogListener routetypedialoglistener = new RouteTypeDialogListener(this);
            CharSequence[] items = builder.getContext().getResources().getTextArray(R.array.route_type_arrays);
            builder.setItems(items, routetypedialoglistener);
            Dialog dialog = builder.create();
            dialog.show();
            activity.resizeDialog(dialog, 0.0F);
        } else if (id == R.id.ibOverflow) {
            PopupMenu popupmenu = new PopupMenu(activity, view);
            popupmenu.setOnMenuItemClickListener(this);
            popupmenu.inflate(R.menu.menu_my_route_list);
            // setForceShowIcon exists only from API level 29, so older versions show the menu
            // without icons.
            if (android.os.Build.VERSION.SDK_INT >= 29) popupmenu.setForceShowIcon(true);
            popupmenu.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("AllMyLocations", "MRLF:onCreate()---");
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // The database comes from the application object; loadRoutes does nothing while it is null
        // or closed.
        routeDatabase = MyApp.db;
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
        detailIntent = new Intent(activity, MyRouteDetailActivity.class);
        // Type names are indexed by type code minus 2001, the same index used for the type tab's
        // label.
        typeNames = getResources().getStringArray(R.array.route_type_arrays);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        List<MyRouteBean> list = adapter.routes;
        if (list != null && list.size() > 0) {
            selectedIndex = i;
            selectedRoute = list.get(i);
            MyApp.currentRoute = selectedRoute;
            // Opens the detail screen with request code 131 unless AppUtils reports the deadline
            // as passed and the current time is after a fixed cutoff; in that case an expiry hint
            // is shown instead.
            if (!AppUtils.isDeadlinePassed(activity) || System.currentTimeMillis() <= AppUtils.dateToMillis(2022, 6, 1))
                startActivityForResult(detailIntent, 131);
            else
                activity.showExpiredHint();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RouteListActivity; onCreate and every later callback rely on this
        // cast and the activity field.
        activity = (RouteListActivity) getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        Log.d("AllMyLocations", "MRLF:onCreateView-");
        rootView = layoutinflater.inflate(R.layout.fragment_myroute_list, viewgroup, false);
        routeChooseLayout = (RelativeLayout) rootView.findViewById(R.id.rlRouteChoose);
        hintLayout = rootView.findViewById(R.id.llHint);
        routeListView = (ListView) rootView.findViewById(R.id.lvMyRoutes);
        rootView.findViewById(R.id.tvAllRoutes).setOnClickListener(this);
        rootView.findViewById(R.id.tvPhotoRoutes).setOnClickListener(this);
        typeRoutesText = (TextView) rootView.findViewById(R.id.tvTypeRoutes);
        typeRoutesText.setOnClickListener(this);
        rootView.findViewById(R.id.ibOverflow).setOnClickListener(this);
        // Starts on the all-routes tab; the saved type preference, 2001 by default, labels the
        // type tab, so 2003 shows typeNames[2].
        selectTab(R.id.tvAllRoutes);
        filterMode = 0;
        typeFilter = AppUtils.getIntPref(activity, "PREF_TYPE_OF_SELECTED_ROUTE", 2001);
        if (typeFilter >= 2001)
            typeRoutesText.setText(typeNames[typeFilter - 2001]);
        routeListView.setOnItemClickListener(this);
        routeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView abslistview, int i, int j, int k) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard while an input method is active
                // and a view has focus; flag 2 is HIDE_NOT_ALWAYS.
                if (inputMethodManager.isActive() && activity.getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem) {
        int i = menuitem.getItemId();
        // The same kind of deadline check, with its own cutoff, blocks the menu; every path
        // returns true, which consumes the click.
        if (AppUtils.isDeadlinePassed(activity) && System.currentTimeMillis() > AppUtils.dateToMillis(2022, 12, 1)) {
            activity.showExpiredHint();
        } else
        if (i == R.id.miImport) {
            startActivity(new Intent(activity, ImportActivity.class));
        } else
        if (i == R.id.miStat) {
            startActivity(new Intent(activity, StatActivity2.class));
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.d("AllMyLocations", "MRLF:onPause-");
        super.onPause();
        MobclickAgent.onPageEnd("MyRouteList");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyRouteList");
        Log.d("AllMyLocations", "MRLF:onResume-");
        // A resume reloads only while MyApp.isMapReady is set, and clearing the flag means each
        // request causes one reload.
        if (MyApp.isMapReady) {
            loadRoutes(filterMode, typeFilter);
            MyApp.isMapReady = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("AllMyLocations", "MRLF:onStop---");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Log.d("AllMyLocations", "MRLF:onViewCreated-");
        view.setBackgroundColor(-1);
        // The first load happens here, and clearing the flag stops the following onResume from
        // loading a second time.
        loadRoutes(filterMode, typeFilter);
        MyApp.isMapReady = false;
    }

    /**
     * Defaults: no adapter, no selected row or tab, no filter mode, and type 2001.
     */
    public RouteListFragment() {
        adapter = null;
        selectedIndex = -1;
        typeClickCount = 0;
        filterMode = -1;
        typeFilter = 2001;
        selectedTabId = -1;
    }

    public void loadRoutes(int i, int j) {
        Log.d("AllMyLocations", "MRLF:display myRouteList.");
        if (routeDatabase == null || !routeDatabase.isDatabaseOpen()) {
            return;
        }
        // Mode i and type j decide which routes the database returns.
        routes = routeDatabase.loadRoutes(i, j);
        Log.d("AllMyLocations", (new StringBuilder()).append("MRLF:Route number = ").append(routes.size()).toString());
        // The hint is shown and the tab bar hidden only when the all-routes tab is
        // empty. Empty photo or type lists keep the tabs so another tab can be chosen.
        if (i == 0 && routes.size() == 0) {
            Log.d("AllMyLocations", "MRLF:No Route.");
            hintLayout.setVisibility(View.VISIBLE);
            routeChooseLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.GONE);
            routeChooseLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every load and shows the unfiltered list, so an open search is
        // applied to it again.
        adapter = new RouteAdapter(activity, routes, rowMenuListener, this);
        routeListView.setAdapter(adapter);
        if (activity.searchExpanded) {
            activity.applySearchFilter();
        }
        ListView listview = routeListView;
        int l;
        // Scrolls so the last opened row sits one below the top: selectedIndex 5 selects position
        // 4, while 0, -1 or an index past the end of the new list selects 0.
        if (selectedIndex >= 1 && selectedIndex < routes.size()) {
            l = selectedIndex - 1;
        } else {
            l = 0;
        }
        listview.setSelection(l);
        Log.d("AllMyLocations", "MRLF:finished to display my routes.");
    }

    public void selectTab(int i) {
        // Highlights the new tab and clears the previous one; clicking the same tab again changes
        // nothing, and -1 means there is no previous tab.
        if (selectedTabId != i) {
            rootView.findViewById(i).setSelected(true);
            if (selectedTabId >= 0)
                rootView.findViewById(selectedTabId).setSelected(false);
            selectedTabId = i;
        }
    }

    /**
     * Receives selection changes as the RouteListListener given to each RouteAdapter; once the
     * deadline check passes, only the expiry hint appears, and otherwise the flag is saved and
     * confirmed only when a row was updated and the route became selected.
     */
    @Override
    public void onRouteChanged(long l, boolean flag) {
        if (AppUtils.isDeadlinePassed(activity))
            activity.showExpiredHint();
        else
        if (routeDatabase.updateRouteSelected(l, flag) > 0 && flag)
            activity.showSnackbarRes(R.string.message_track_selected);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        Log.d("AllMyLocations", "MRLF:onActivityResult---");
        // Request 132 comes from the overflow screen: result 3 deletes selectedRoute and the
        // markers in its time range, result 5 shows a message and opens the share screen with the
        // route's srid and name, and any other result does nothing.
        if (132 == i) {
            Log.d("AllMyLocations", "MRLF:onActivityResult---longpressRoutelist");
            if (j != 3) {
                if (j == 5) {
                    activity.showSnackbarText(getString(R.string.message_share_infuture));
                    if (selectedRoute != null) {
                        Intent intent1 = new Intent(activity, RouteShareActivity.class);
                        intent1.putExtra("com.privilia.android.allmylocations.routeSrid", selectedRoute.getSrid());
                        intent1.putExtra("com.privilia.android.allmylocations.routeName", selectedRoute.getRouteName());
                        startActivity(intent1);
                    }
                }
            } else {
                int k = routeDatabase.deleteRoute(selectedRoute.getLid());
                int i1 = routeDatabase.deleteMarkersInTimeRange(selectedRoute.getStartTime(), selectedRoute.getEndTime());
                // Only a deleted route row triggers the message and the reload; markers removed on
                // their own are just counted in the log.
                if (k > 0) {
                    String s1 = selectedRoute.getRouteName();
                    activity.showSnackbarText(getString(R.string.message_route_deleted, s1));
                    Log.d("AllMyLocations", (new StringBuilder()).append("route(").append(s1).append(") is deleted, ").append(i1).append(" ").append("markers deleted.").toString());
                    loadRoutes(filterMode, typeFilter);
                    MyApp myapp = MyApp.instance;
                }
            }
        } else {
            // Every other request code, including 131 from the detail screen, reloads the list
            // only when the result is 20.
            Log.d("AllMyLocations", "return from RoutePhoto---");
            if (j == 20) {
                Log.d("AllMyLocations", "route list should be refreshed");
                loadRoutes(filterMode, typeFilter);
            }
        }
    }
}
