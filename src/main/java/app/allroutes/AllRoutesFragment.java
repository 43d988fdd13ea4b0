/*
 * Shows shared group routes stored in the local route database and keeps them filled from the
 * network. reloadRoutes joins the shared-route and group-relation tables, filters the rows by the
 * selected tab (all, with photos, by province or country, by route type) and hands them to a
 * RouteListAdapter. Network replies arrive as messages on RouteHandler, which runs on the main
 * looper. The first show loads local rows, then asks for stars and reviews if rows exist, or
 * downloads routes if none exist. Downloaded routes are saved, the province list is refreshed and
 * the list is reloaded. onViewCreated depends on the handler created in onCreateView, so the two
 * must run in that order.
 */
package app.allroutes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.privilia.android.allmylocations.routelist.RouteListActivity;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;
import com.privilia.android.allmylocations.routelist.RouteShareActivity;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a RouteListActivity, because onCreateView casts getActivity() to it. The
 * fragment handles its own tab clicks and receives route selection changes through
 * RouteListListener.onRouteChanged.
 */
public class AllRoutesFragment extends Fragment implements View.OnClickListener, RouteListActivity.RouteListListener {
    private static final String TAG = "AllMyLocations";
    /*** lowest route type value, index 0 of route_type_arrays ***/
    private static final int FIRST_ROUTE_TYPE = 2001;

    /**
     * Request codes for activities started from here; onActivityResult tells the replies apart by
     * these values.
     */
    private static final int REQ_LONGPRESS_ROUTELIST_ACTIVITY = 132;
    private static final int REQ_SEARCH_ACTIVITY = 139;
    /**
     * Result codes returned by the long-press activity: one deletes the chosen route, the other
     * opens the share screen.
     */
    private static final int RESULT_DELETE_ONE_ROUTE = 3;
    private static final int RESULT_RIDE_PUBLIC_SHARE = 5;

    /**
     * Values of Message.what that RouteHandler dispatches on.
     */
    private static final int MSG_HIDE_TABS_SHOW_LIST = 71;
    private static final int MSG_HIDE_REFRESHING = 73;
    private static final int SHOW_ALL_MY_LOCATIONS_FIRST = 77;
    private static final int MSG_DOWNLOADED_SHARED_ROUTES = 78;
    private static final int MSG_DOWNLOADED_STARS_REVIEWS = 79;
    private static final int MSG_PARSE_HTTP_RESPONSE_ERROR = 198;
    private static final int SHOW_SNACKBAR_FOR_NETWORK_ERROR = 199;

    public RouteListActivity activity;
    public RouteDatabase database;
    public RouteListAdapter adapter = null;
    public SwipeRefreshLayout swipeRefresh;
    public ListView listView;

    public Intent photoIntent;
    public Intent longPressIntent;
    public Handler handler;

    public TextView allRoutesTab, typeRoutesTab, countryRoutesTab;
    public View rootView;
    /**
     * When this is between 0 and routeCount, reloadRoutes appends one empty SharedRouteBean after
     * the queried rows.
     */
    public int pendingIndex = -1;
    /**
     * Counts clicks on the type and country tabs. The first click on each only reloads the list,
     * and later clicks open a picker dialog.
     */
    public int typeDialogClicks = 0;
    public int countryDialogClicks = 0;

    public List<SharedRouteBean> routes;
    public List<Long> routeIds;

    public String country, homeCountry;
    public String[] routeTypeNames;
    public String[] provinceNames;


    /**
     * The tapped ImageView carries its row position as an Integer tag. The route at that position
     * gets its points loaded from the database and is published in MyApp.sharedRoute. The
     * long-press activity is then started in shareAndDelete mode as a route not owned by the user,
     * and its result is handled in onActivityResult.
     */
    public final View.OnClickListener itemMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView iv = (ImageView) v;
            selectedPosition = (Integer) iv.getTag();
            selectedRoute = adapter.routes.get(selectedPosition);
            MyApp.sharedRoute = selectedRoute;
            String points = database.loadSharedRoutePoints(selectedRoute.getSrid());
            selectedRoute.setPoints(points);

            longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action",
                    "ACTION_LONGPRESS_ROUTELIST");
            longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type",
                    "shareAndDelete");
            longPressIntent.putExtra("com.privilia.android.allmylocations.routeName", selectedRoute.getRouteName());
            longPressIntent.putExtra("com.privilia.android.allmylocations.shareTime", selectedRoute.getShareTime());
            longPressIntent.putExtra("com.privilia.android.allmylocations.isMyOwnRoute", false);

            startActivityForResult(longPressIntent, REQ_LONGPRESS_ROUTELIST_ACTIVITY);
        }
    };

    /**
     * Set by itemMenuListener before the long-press activity starts, and read again when its
     * result arrives.
     */
    public SharedRouteBean selectedRoute;
    /**
     * Row to scroll back to after a reload; -1 means none, and any scroll resets it.
     */
    public int selectedPosition;

    /*** selected tab: -1-unselected ***/
    public int selectedTab = -1;
    public int routeTypeFilter = FIRST_ROUTE_TYPE;
    public int selectedTabId = -1;
    /**
     * Number of rows returned by the last query, not counting the empty placeholder entry.
     */
    public int routeCount = 0;

    public static final int ZERO = 0;
    /**
     * Share time of the first queried row, which is the newest because the query sorts by
     * shareTime descending, or 0 when no rows exist. downloadRoutes passes it to the network
     * client.
     */
    public long lastShareTime = 0L;    //set to be ZERO at first


    public AllRoutesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ARLF : onCreate()---");

        // Both argument strings are read but their values are not kept.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }

        // Index i of this array names route type FIRST_ROUTE_TYPE + i.
        routeTypeNames = getResources().getStringArray(R.array.route_type_arrays);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "ARLF :  onCreateView---");
        View v = inflater.inflate(R.layout.fragment_allroutes_list, container, false);
        rootView = v;

        // Everything below relies on the host being a RouteListActivity.
        activity = (RouteListActivity) getActivity();
        // The handler holds the fragment only weakly. A message that arrives after the fragment
        // has been collected is dropped.
        handler = new RouteHandler(activity.getMainLooper(), this);
        photoIntent = new Intent(activity, RoutePhotoActivity32.class);
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);

        // Resetting the tab state here means the block further down always selects the All tab on
        // every view creation.
        selectedPosition = -1;
        selectedTab = -1;
        selectedTabId = -1;
        LinearLayout topRadioGroup = (LinearLayout) v.findViewById(R.id.llRoutesChoose);
        allRoutesTab = (TextView) v.findViewById(R.id.tvAllRoutes);
        typeRoutesTab = (TextView) v.findViewById(R.id.tvTypeRoutes);
        countryRoutesTab = (TextView) v.findViewById(R.id.tvCountryRoutes);

        routeTypeFilter = AppUtils.getIntPref(activity, "PREF_TYPE_OF_SELECTED_ROUTE", FIRST_ROUTE_TYPE);
        // Example: a stored filter of 2003 shows routeTypeNames[2] on the type tab. Values below
        // 2001 leave the tab's layout text unchanged.
        if (routeTypeFilter >= FIRST_ROUTE_TYPE)
            typeRoutesTab.setText(routeTypeNames[routeTypeFilter - FIRST_ROUTE_TYPE]);
        homeCountry = getString(R.string.china);
        country = getString(R.string.china);
        // Default province list, replaced from the database in onViewCreated when the database is
        // open.
        provinceNames = new String[]{"上海", "江苏", "浙江"};
        countryRoutesTab.setText(country);

        allRoutesTab.setOnClickListener(this);
        typeRoutesTab.setOnClickListener(this);
        countryRoutesTab.setOnClickListener(this);
        v.findViewById(R.id.tvPhotoRoutes).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srAllRoutes);
        listView = (ListView) v.findViewById(R.id.lvAllRoutes);
        adapter = null;

        if (selectedTab < 0) {
            selectTab(R.id.tvAllRoutes);
            selectedTab = 0;
        } else {
            v.findViewById(selectedTabId).setSelected(true);
        }


        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        // Pull-to-refresh is enabled only while the first row is visible and search is collapsed,
        // so pulling down elsewhere scrolls instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                swipeRefresh.setEnabled(activity.isSearchExpanded() ? false :
                        (firstVisibleItem == 0));
                // Scrolling makes any remembered position stale.
                selectedPosition = -1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //hide keyboard
                View currentFocus = activity.getCurrentFocus();
                // Every scroll state change hides the soft keyboard, if one is focused.
                if (activity.inputMethodManager != null && null != currentFocus)
                    activity.inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        listView.setOnItemClickListener(new RouteItemClickListener(this));
        listView.setOnItemLongClickListener(new TrackLongClickListener(this));
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "ARLF : onViewCreated()---");
        view.setBackgroundColor(Color.WHITE);

        database = MyApp.db;
        // With no open database the list stays empty and no download starts.
        if (null != database && database.isDatabaseOpen()) {
            provinceNames = database.loadProvinces();
            // The first load is posted instead of called directly, so it runs on a later turn of
            // the main loop, after view creation finishes.
            handler.sendEmptyMessage(SHOW_ALL_MY_LOCATIONS_FIRST);
        }
    }


    @Override
    public void onClick(View v) {
        Dialog dialog;
        // The All and Photo tabs reload at once. Control then reaches the else branch below and
        // returns, so no dialog is resized.
        if (v.getId() == R.id.tvAllRoutes) {
            selectTab(R.id.tvAllRoutes);
            selectedTab = 0;
            reloadRoutes(selectedTab, 0);
        } else if (v.getId() == R.id.tvPhotoRoutes) {
            selectTab(R.id.tvPhotoRoutes);
            selectedTab = 1;
            reloadRoutes(selectedTab, 0);
        }

        // Width fraction passed to resizeDialog; only the country dialog changes it.
        float percentWidth = 0;  //0 keeps the default dialog width
        if (v.getId() == R.id.tvCountryRoutes) {
            selectTab(R.id.tvCountryRoutes);
            selectedTab = 2;
            // The first country click lists routes for the current country. Later clicks open the
            // province picker, whose choice is handled by ProvinceClickListener.
            if ((++countryDialogClicks == 1)) {
                reloadRoutes(selectedTab, 0);
                return;
            }
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
            builder2.setTitle(R.string.province_routes);
            builder2.setItems(provinceNames, new ProvinceClickListener(this));
            dialog = builder2.create();
            dialog.show();
            // Example: 9 province names widen the dialog to 0.7 of the screen, while 8 or fewer
            // keep the default.
            percentWidth = provinceNames.length > 8 ? 0.7F : 0;
        } else if (v.getId() == R.id.tvTypeRoutes) {
            selectTab(R.id.tvTypeRoutes);
            selectedTab = 3;
            // The counter increments even when the stored filter is below FIRST_ROUTE_TYPE. In
            // that case the dialog opens on the first click as well.
            if ((++typeDialogClicks == 1) && (routeTypeFilter >= FIRST_ROUTE_TYPE)) {
                reloadRoutes(selectedTab, routeTypeFilter);
                return;
            }
            AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
            builder3.setTitle(R.string.type_routes);
            builder3.setItems(R.array.route_type_arrays, new RouteTypeListener(this));
            dialog = builder3.create();
            dialog.show();
        } else {
            return;
        }

        // Only the two dialog branches reach this point.
        activity.resizeDialog(dialog, percentWidth);
    }


    @Override
    public void onRouteChanged(long routeId, boolean selected) {
        // Both checks must hold before the expired hint is shown and the change is ignored.
        if (AppUtils.isDeadlinePassed(activity) && System.currentTimeMillis() > AppUtils.END_DATE_MILLIS) {
            activity.showExpiredHint();
            return;
        }

        // The snackbar appears only when a row was actually updated and the route became selected;
        // deselecting stays silent.
        if (database.updateSharedRouteSelected(routeId, selected) > 0 && selected) {
            activity.showSnackbarRes(R.string.message_track_selected);
        }
    }

    /**
     * Replies from the network client go to this fragment's handler. Without a network connection
     * the call only logs.
     */
    public final void downloadRoutes() {
        if (AppUtils.isNetworkAvailable(activity)) {
            activity.netClient.handler = handler;
            Log.d(TAG, "download gr: " +
                    AppUtils.formatTimestamp(lastShareTime, 19));
            activity.netClient.downloadSharedGroupRoutes(0L, lastShareTime);
        } else {
            Log.e(TAG, "No Internet connection.");
        }
    }

    /**
     * seachType is used only for tab 3, the type tab. Tab 0 uses the base filter alone.
     */
    public final void reloadRoutes(int selectedTab, int seachType) {
        if (null == database || !database.isDatabaseOpen()) {
            Log.d(TAG, "ARLF : null == myDB || !myDB.isOpen() = ");
            return;
        }

        ArrayList<SharedRouteBean> list = new ArrayList<>();
        // The base filter keeps relations with group id 0 that are not marked deleted.
        String where = " where gpr.sgid = 0 and gpr.deleted = 0";
        String[] whereArgs = null;
        if (selectedTab == 1) {
            where = where + " and route.photos > 0";
        } else if (selectedTab == 2) {
            // routes in a province of that name, or in a country of that name
            where = where + " and (route.province like ? or route.country=?) ";
            // Example: country "X" matches rows whose province starts with "X" or whose country
            // equals "X".
            whereArgs = new String[]{country + "%", String.valueOf(country)};
        } else if (selectedTab == 3) {
            where = where + " and route.routeType=" + seachType;
        }
        // Newest shares come first, and at most 1000 rows are read. The cursor indexes in the
        // constructor below follow the column order of this select: 0 sgid, 1 srid, 2 aid, and so
        // on.
        Cursor cursor = RouteDatabase.db.rawQuery("select gpr.sgid, route.srid, aid,  nickname, routeName, routeDesc, routeType,  startTime, endTime, duration, distance, averageSpeed, maxSpeed,  photos, stars, reviews, shares, gpr.shareTime, country, province, city,  selected, color, width  from tSharedRoute as route inner join tGroupRouteRelation as gpr on route.srid = gpr.srid"
                + where + " order by gpr.shareTime DESC limit 1000", whereArgs);
        while (cursor.moveToNext()) {
            // Null text columns become empty strings before they reach the bean.
            String nickname = cursor.getString(3);
            String routeName = cursor.getString(4);
            String routeDesc = cursor.getString(5);
            SharedRouteBean bean = new SharedRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                    nickname == null ? "" : nickname,
                    routeName == null ? "" : routeName,
                    routeDesc == null ? "" : routeDesc,
                    cursor.getInt(6), cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getFloat(10),
                    cursor.getFloat(11), cursor.getFloat(12), cursor.getInt(13), cursor.getInt(14),
                    cursor.getInt(15), cursor.getInt(16), cursor.getLong(17), cursor.getString(18),
                    cursor.getString(19), cursor.getString(20), cursor.getInt(21) == 1, cursor.getInt(22),
                    cursor.getInt(23));
            list.add(bean);
        }
        cursor.close();

        routes = list;
        routeCount = routes.size();
        lastShareTime = routeCount > 0 ? routes.get(0).getShareTime() : 0L;
        // Example: pendingIndex 0 with 5 queried rows gives 6 list entries while routeCount stays
        // 5.
        if (pendingIndex >= 0 && pendingIndex <= routeCount)
            routes.add(new SharedRouteBean()); //empty entry
        // Starred ids let the adapter mark starred rows.
        routeIds = database.loadStarredSharedRouteIds();
        // The first call creates and attaches the adapter. Later calls swap its data, re-apply an
        // open search filter and restore the scroll position.
        if (null == adapter) {
            adapter = new RouteListAdapter(activity, routes, routeIds, 2,
                    itemMenuListener, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(routes, routeIds);
            adapter.notifyDataSetChanged();
            Log.d(TAG, "ActionViewExpanded:" + activity.isSearchExpanded());
            if (activity.isSearchExpanded())
                activity.applySearchFilter();
            // Example: with 10 rows, a selectedPosition of 12 scrolls to row 9, and -1 or 0
            // scrolls to the top.
            if (selectedPosition <= 0)
                listView.setSelection(0);
            else if (selectedPosition >= routeCount)
                listView.setSelection(routeCount - 1);
            else
                listView.setSelection(selectedPosition);
        }
    }

    public final void hideRefreshing() {
        if (null != swipeRefresh)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Does nothing when the tab is already selected. A selectedTabId of -1 means no previous tab
     * needs clearing.
     */
    public void selectTab(int tabId) {
        if (selectedTabId != tabId) {
            View tabView = (rootView).findViewById(tabId);
            tabView.setSelected(true);
            if (selectedTabId >= 0)
                (rootView).findViewById(selectedTabId).setSelected(false);
            selectedTabId = tabId;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from search only ensures some tab is selected, then reloads below.
        if (requestCode == REQ_SEARCH_ACTIVITY) {
            if (selectedTab < 0) {
                selectTab(R.id.tvAllRoutes);
                selectedTab = 0;
            }
        } else if (requestCode == REQ_LONGPRESS_ROUTELIST_ACTIVITY) {
            String routeName = selectedRoute.getRouteName();
            long srid = selectedRoute.getSrid();
            switch (resultCode) {
                case RESULT_DELETE_ONE_ROUTE: //delete this route
                    // A count of zero or less means nothing was marked deleted, so the method
                    // returns without reloading.
                    if (database.markGroupRouteDeleted(0L, srid) <= 0) {
                        activity.showSnackbarText(getString(R.string.hint_route_not_deleted, routeName));
                        Log.d(TAG, "route name:" + routeName + "," + srid + " is NOT deleted!");
                        return;
                    }

                    activity.showSnackbarText(getString(R.string.hint_route_deleted, routeName));
                    Log.d(TAG, "route name:" + routeName + "," + srid + " is deleted!");
                    if (selectedTab < 0) {
                        selectTab(R.id.tvAllRoutes);
                        selectedTab = 0;
                    }

                    break;
                // Sharing opens RouteShareActivity for the chosen route and returns without
                // reloading.
                case RESULT_RIDE_PUBLIC_SHARE:  //share this route
                    Intent intent = new Intent(activity, RouteShareActivity.class);
                    intent.putExtra("com.privilia.android.allmylocations.routeSrid", srid);
                    intent.putExtra("com.privilia.android.allmylocations.routeName", routeName);
                    startActivity(intent);
                    return;
                default:
                    return;
            }
        } else {
            return;
        }

        // Reached after a search result or a successful delete; the current type filter is passed
        // as the search type.
        reloadRoutes(selectedTab, routeTypeFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ARLF :  onResume---");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "ARLF :  onPause---");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending reply and refresh messages are dropped so they do not update the UI after the
        // fragment stops. The first-show and parse-error messages are not removed here.
        handler.removeMessages(MSG_DOWNLOADED_SHARED_ROUTES);
        handler.removeMessages(MSG_DOWNLOADED_STARS_REVIEWS);
        handler.removeMessages(MSG_HIDE_TABS_SHOW_LIST);
        handler.removeMessages(MSG_HIDE_REFRESHING);
        handler.removeMessages(SHOW_SNACKBAR_FOR_NETWORK_ERROR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs on the looper given in onCreateView and dispatches network replies and internal
     * requests to the fragment.
     */
    public static class RouteHandler extends Handler {
        public final WeakReference<AllRoutesFragment> ourFragment;

        public RouteHandler(Looper looper, AllRoutesFragment fragment) {
            super(looper);
            ourFragment = new WeakReference<AllRoutesFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected fragment means there is no UI left to update.
            AllRoutesFragment f = ourFragment.get();
            if (null == f) {
                Log.e(TAG, "ARLF :  WeakReference is GCed====");
                return;
            }

            List<SharedRouteBean> beans;
            ResponseBean response;

            switch (msg.what) {
                case SHOW_ALL_MY_LOCATIONS_FIRST:
                    Log.d(TAG, "ARLF: firstly show ---");
                    f.reloadRoutes(f.selectedTab, f.routeTypeFilter);
                    // When local rows exist, stars and reviews are fetched first. The
                    // stars-and-reviews case below then calls downloadRoutes whether or not that
                    // fetch succeeded.
                    if (null != f.routes && f.routeCount > 0) {
                        if (AppUtils.isNetworkAvailable(f.activity)) {
                            f.activity.netClient.handler = f.handler;
                            f.activity.netClient.downloadStarsReviews(ZERO);
                        } else {
                            Log.e(TAG, "No Internet connection.");
                        }
                        break;
                    }
                    // no local routes yet: download them
                    f.downloadRoutes();
                    break;

                case MSG_DOWNLOADED_STARS_REVIEWS:
                    f.hideRefreshing();
                    // msg.obj is expected to be a ResponseBean for this message.
                    response = (ResponseBean) msg.obj;
                    if (response.getErrorCode() != 0) {
                        Log.e(TAG, "Download Error:" + response.getErrorCode());
                        f.activity.showSnackbarText(response.getMessage());
                    } else {
                        // ReviewsUpdateTask runs on a new thread, off the main looper.
                        new Thread(new ReviewsUpdateTask(f, response)).start();
                    }
                    f.downloadRoutes();
                    break;

                case MSG_PARSE_HTTP_RESPONSE_ERROR:
                    f.hideRefreshing();
                    f.activity.showSnackbarRes(R.string.error_parsing_response);
                    break;

                case SHOW_SNACKBAR_FOR_NETWORK_ERROR:
                    f.activity.showSnackbarRes(R.string.hint_network_error);
                    // falls through
                case MSG_HIDE_REFRESHING:
                    f.hideRefreshing();
                    break;

                case MSG_DOWNLOADED_SHARED_ROUTES:
                    f.hideRefreshing();
                    response = (ResponseBean) msg.obj;
                    if (response.getErrorCode() == 0) {
                        // A successful reply with zero records changes nothing.
                        if (response.getRecordsNumber() > 0) {
                            try {
                                beans = JSON.parseArray(response.getMessage(), SharedRouteBean.class);
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException", e);
                                f.activity.showSnackbarText("Error of parsing response of routes.");
                                break;
                            }

                            if (null != f.database && f.database.isDatabaseOpen()) {
                                // Example: with lastShareTime 0 (no local rows) the first
                                // downloaded bean's share time is kept. Once it exceeds 1000, the
                                // last bean's share time is kept.
                                f.lastShareTime = beans.get(f.lastShareTime > 1000 ? beans.size() - 1 : 0).getShareTime();
                                for (SharedRouteBean r : beans) {
                                    f.database.saveSharedRoute(r);
                                    // Routes from the home country add their province to the
                                    // province list, and routes from other countries add their
                                    // country name instead.
                                    if (!f.homeCountry.equals(r.getCountry()))
                                        f.database.saveProvince(r.getCountry());   //country outside home
                                    else
                                        f.database.saveProvince(r.getProvince());
                                }
                                // Refreshes the names offered by the country tab's picker dialog.
                                f.provinceNames = f.database.loadProvinces();
                                f.reloadRoutes(f.selectedTab, f.routeTypeFilter);
                            }
                        }
                    } else {
                        Log.e(TAG, "Download Error:" + response.getErrorCode());
                        f.activity.showSnackbarText(response.getMessage());
                    }

                    break;
                case MSG_HIDE_TABS_SHOW_LIST:
                    // Ensures a tab is selected before reloading.
                    if (f.selectedTab < 0) {
                        f.selectTab(R.id.tvAllRoutes);
                        f.selectedTab = 0;
                    }
                    f.reloadRoutes(f.selectedTab, f.routeTypeFilter);
                    break;


                default:
                    // Unknown message codes are only logged.
                    Log.v(TAG, "Unhandled message: " + msg.what);
            }
        }
    }

}
