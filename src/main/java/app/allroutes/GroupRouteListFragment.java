/*
 * Shows the routes shared within the user's groups. A spinner lists the groups stored in the local
 * database, and choosing one displays that group's routes from the database. If the group already
 * has local routes, only star and review data is downloaded first; in either case, routes are then
 * requested starting from the group's latest stored share time. Network results arrive as messages
 * on GroupRouteHandler, which saves the data and redraws the list. Clicking a route opens a dialog
 * with request code 132, and its result either deletes the route locally or opens the share
 * screen.
 */
package app.allroutes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.GroupBean;
import com.privilia.android.allmylocations.bean.ResponseBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.privilia.android.allmylocations.routelist.LongPressRouteListActivity;
import com.privilia.android.allmylocations.routelist.RouteListActivity;
import com.privilia.android.allmylocations.routelist.RoutePhotoActivity32;
import com.privilia.android.allmylocations.routelist.RouteShareActivity;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements RouteListActivity.RouteListListener so the host can report selection changes through
 * onRouteChanged.
 */
public class GroupRouteListFragment extends Fragment implements RouteListActivity.RouteListListener {
    public static final int ZERO = 0;

    public InputMethodManager inputMethodManager;
    public ListView routeList;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Set in onCreateView by casting the host, so the fragment must be hosted by a
     * RouteListActivity or that cast throws.
     */
    public RouteListActivity activity;
    /**
     * Rebuilt by every displayGroupRoutes call; it may end with one blank SharedRouteBean, see
     * displayGroupRoutes.
     */
    public List<SharedRouteBean> routes;
    public RouteDatabase database = null;
    public RouteListAdapter adapter = null;
    /**
     * A value of -1 means no position; when it is 0 or more, itemClickListener shifts clicked
     * positions at or after it down by one.
     */
    public int lastClickedPosition = -1;

    public LinearLayout groupBox;
    public Spinner groupSpinner;
    public Handler handler;
    public Intent routePhotoIntent;
    public Intent longPressIntent;
    public String currentUser;
    /**
     * Indexes match the spinner rows one to one, because loadGroupSpinner builds the spinner items
     * from this list in the same order.
     */
    public ArrayList<GroupBean> groups;
    public SharedRouteBean selectedRoute;
    /**
     * A value of -1 means no restorable position; it is set by a route click and cleared on every
     * scroll event.
     */
    public int selectedPosition;
    public TextView emptyHint;
    /**
     * Holds whatever loadStarredSharedRouteIds returns, passed to the adapter together with
     * routes.
     */
    public List<Long> reviewCounts;
    /**
     * The sgid of the spinner's current group; displayGroupRoutes treats 0 as no group selected.
     */
    public long selectedGroupId;

    public GroupRouteListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AllMyLocations", "GRLF:onCreate()---");
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AllMyLocations", "GRLF:onCreateView()---");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grouproutes_list, container, false);
        activity = (RouteListActivity) getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler holds the fragment only weakly and runs on the main looper, so network
        // callbacks can touch views directly.
        handler = new GroupRouteHandler(activity.getMainLooper(), this);
        currentUser = MyApp.userId;
        lastClickedPosition = -1;

        routePhotoIntent = new Intent(activity, RoutePhotoActivity32.class);
        longPressIntent = new Intent(activity, LongPressRouteListActivity.class);
        selectedPosition = -1;

        groupBox = view.findViewById(R.id.llChooseGroup);
        groupSpinner = view.findViewById(R.id.spGroup);
        refreshLayout = view.findViewById(R.id.srGroupRoutes);
        routeList = view.findViewById(R.id.lvGroupRoutes);
        emptyHint = view.findViewById(R.id.tvGroupHint);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("AllMyLocations", "spGroup selected: " + position);
                // Stores the position so that loadGroupSpinner can restore the same group the next
                // time it runs.
                AppUtils.putIntPref(activity, "PREF_LAST_SELECTED_GROUP_POSITION", position);
                // Valid because groups and the spinner items share indexes; the selected group
                // becomes the target of every later download and redisplay.
                selectedGroupId = groups.get(position).getSgid();
                displayGroupRoutes(selectedGroupId);
                // routes was just reloaded for this group, so a non-empty list means local data
                // exists and only stars and reviews are refreshed; the 79 reply then chains into
                // loadLastShareTime.
                if(routes!=null&&routes.size()>ZERO) {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // The net client is shared, so its handler is pointed at this fragment
                        // before each request; otherwise replies would go to whichever screen set
                        // it last.
                        activity.netClient.handler = handler;
                        activity.netClient.downloadStarsReviews(selectedGroupId);
                    }
                } else {//no local data. download routes from server
                    loadLastShareTime(selectedGroupId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new RouteRefreshListener(this));

        routeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //用户触摸滚动列表时，需要隐藏软键盘。(如果软键盘显示的话)
                if (inputMethodManager.isActive()) {
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当滚动条位于最顶部时，激活下拉更新
                refreshLayout.setEnabled(activity.isSearchExpanded() ? false : firstVisibleItem == 0);
                // 清空selectedPosition
                selectedPosition = -1;
            }
        });
        routeList.setOnItemClickListener(new RouteItemClickListener3(this));
        routeList.setOnItemLongClickListener(new RouteLongPressListener(this));
        Log.d("AllMyLocations", "GRLF:onCreateView finished--");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 0xffffffff is opaque white, so the fragment covers whatever lies behind it.
        view.setBackgroundColor(0xffffffff);
        Log.d("AllMyLocations", "GRLF:onViewCreated---");
        database = MyApp.db;
        // The spinner is filled only when the shared database is open; onResume can fill it again
        // later when MyApp.isTracking is set.
        if (null != database && database.isDatabaseOpen())
            loadGroupSpinner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 132 comes from the long-press dialog: resultCode 3 deletes the route, 5 shares it.
        Log.d("AllMyLocations", "GRLF:onActivityResult---");
        switch (requestCode) {
            // Request 140 only needs the current group redrawn from the database.
            case 140:
                displayGroupRoutes(selectedGroupId);
                break;
            case 132://for route list. such as, request to delete, share route
                Log.d("AllMyLocations", "GRLF:onActivityResult---longpressRoutelist");
                // itemClickListener set selectedRoute and MyApp.sharedRoute before the dialog
                // opened. Its name and srid are read here, before either branch uses them.
                if (selectedRoute == null)
                    selectedRoute = MyApp.sharedRoute;
                if (selectedRoute == null)
                    break;
                String deletedName = selectedRoute.getRouteName();
                long groupId = selectedRoute.getSgid();
                long deletedId = selectedRoute.getSrid();
                switch (resultCode) {
                    case 3://request to delete
                        // markGroupRouteDeleted returns a count, and only a count above zero is
                        // reported as a deletion and triggers a redraw.
                        int flag = database.markGroupRouteDeleted(groupId, deletedId);
                        if (flag > 0) {
                            activity.showSnackbarText(getString(R.string.hint_route_deleted, deletedName));
                            StringUtils.appendLog(new StringBuilder().append("route name:").append(deletedName).append(",").append(deletedId),
                                    " is deleted!", "AllMyLocations");
                            displayGroupRoutes(selectedGroupId);
                        } else {
                            activity.showSnackbarText(getString(R.string.hint_route_not_deleted, deletedName));
                            StringUtils.appendLog(new StringBuilder().append("route name:").append(deletedName).append(",").append(deletedId),
                                    " is NOT deleted!", "AllMyLocations");
                        }
                        break;
                    case 5://request to share
                        Intent RSActivityIntent = new Intent(activity, RouteShareActivity.class);
                        // deletedId is the route's srid, read before the switch, so the share
                        // screen gets the same route the dialog was opened for.
                        RSActivityIntent.putExtra("com.privilia.android.allmylocations.routeSrid", deletedId);
                        RSActivityIntent.putExtra("com.privilia.android.allmylocations.routeName", deletedName);
                        startActivity(RSActivityIntent);
                        break;
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AllMyLocations", StringUtils.newStringBuilder("GRLF:onResume---:").append(null != database).append(",").append(MyApp.isTracking).toString());
        // The flag is cleared after one reload, so the spinner is rebuilt once each time
        // MyApp.isTracking is set to true.
        if (null != database && MyApp.isTracking) {
            Log.d("AllMyLocations", "GRLF:getGroupListAndSetSpinner---:");
            loadGroupSpinner();
            MyApp.isTracking = false;
        }
    }

    /**
     * Finds the newest shareTime stored for the group and asks the server for the group's shared
     * routes from that time. If no row exists, 0 is sent. For example, stored times of 100 and 250
     * sort DESC so that 250 comes first and is sent. The method does nothing when there is no
     * network, and the reply arrives as message 78 or an error message on handler.
     */
    public final void loadLastShareTime(long groupId) {
        if (!AppUtils.isNetworkAvailable(activity))
            return;
        activity.netClient.handler = handler;
        long LastShareTime;
        Cursor cursor = database.db.query("tGroupRouteRelation", new String[]{"shareTime"},
                StringUtils.concatLong(" sgid = ", groupId), null, null, null,
                " shareTime DESC ");
        // Because of the DESC order, the first row is the latest share time, so only one row is
        // read.
        if (cursor.moveToNext())
            LastShareTime = cursor.getLong(0);
        else
            LastShareTime = 0;
        cursor.close();
        activity.netClient.downloadSharedGroupRoutes(groupId, LastShareTime);
    }

    /**
     * Reloads the current user's groups into the spinner. Setting a selection lets the spinner's
     * listener display that group. With no groups, the list gets an empty adapter and the hint is
     * shown instead.
     */
    public final void loadGroupSpinner() {
        //查看本地数据库有无tGroup数据,若有，显示下拉框，否则隐藏起来
        groups = database.loadGroups(currentUser, false);
        List<String> spinnerItems = new ArrayList<>();
        for (GroupBean group : groups) {
            spinnerItems.add(group.getGroupName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(adapter);
        if (spinnerItems.size() > 0) {
            groupBox.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.GONE);
            //尝试获取上一次选取的组位置。
            int groupIndex = AppUtils.getIntPref(activity, "PREF_LAST_SELECTED_GROUP_POSITION", 0);
            if (groupIndex >= 0 && groupIndex < spinnerItems.size())
                groupSpinner.setSelection(groupIndex);
            else // saved position is out of range
                groupSpinner.setSelection(0);
        } else { //隐藏组选取框，并提示无组可选择
            groupBox.setVisibility(View.GONE);
            // An empty adapter replaces any earlier one, so routes from a previous group don't
            // remain visible.
            this.adapter = new RouteListAdapter(activity, new ArrayList<>(), new ArrayList<>(), 1,
                    itemClickListener, this);
            routeList.setAdapter(this.adapter);
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    public final void stopRefreshing() {
        // The null check covers handler messages that arrive before onCreateView has set
        // refreshLayout.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Loads the group's routes and the starred ids from the database. On the first call it creates
     * the adapter; on later calls it swaps the adapter's data, re-applies an open search filter
     * and restores the scroll position. It is a no-op apart from logging when the group id is 0 or
     * the database is closed.
     */
    public final void displayGroupRoutes(long displayGroupid) {
        Log.d("AllMyLocations", "Display groupRouteList.---");
        String result;
        if (displayGroupid == 0) {
            result = "---NO group selected.";
        } else if (database != null && database.isDatabaseOpen()) {
            routes = database.loadSharedRoutes(300, displayGroupid);
            // The blank bean is appended only when lastClickedPosition lies in 0..size, which
            // keeps the list one row longer to match the position shift in itemClickListener.
            if (lastClickedPosition >= 0 && lastClickedPosition <= routes.size()) {
                routes.add(new SharedRouteBean());
            }
            reviewCounts = database.loadStarredSharedRouteIds();
            Log.d("AllMyLocations", StringUtils.newStringBuilder("---StarReview number:").append(reviewCounts.size()).toString());
            if (adapter == null) {
                adapter = new RouteListAdapter(activity, routes, reviewCounts, 1,
                        itemClickListener, this);
                routeList.setAdapter(adapter);
            } else {
                adapter.setData(routes, reviewCounts);
                adapter.notifyDataSetChanged();
                if (activity.isSearchExpanded()) {
                    activity.applySearchFilter();
                }
                // Scrolls to one row above the remembered row. For example, a selectedPosition of
                // 5 scrolls to row 4, while -1 or 0, or a value past the end, scrolls to the top.
                if (selectedPosition >= 1 && selectedPosition < routes.size()) {
                    routeList.setSelection(selectedPosition - 1);
                } else
                    routeList.setSelection(0);
            }
            result = "Finished to display shared group routes.---";
        } else {
            result = "---null == myDB || !myDB.isOpen() = ";
        }
        Log.d("AllMyLocations", result);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("AllMyLocations", "GRLF:onStop---");
        // Drops the queued messages 78, 79, 199 and 73 so that they can't change the list or
        // refresh state after the fragment stops; other message codes still get through.
        handler.removeMessages(78);
        handler.removeMessages(79);
        handler.removeMessages(199);
        handler.removeMessages(73);
    }

    @Override
    public void onPause() {
        Log.d("AllMyLocations", "GRLF:onPause---");
        super.onPause();
    }

    /**
     * 实现与宿主Activty关联
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 路径项被点击时事件
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The clicked view must be an ImageView whose tag is an Integer position, or the cast
            // throws.
            int clickPos2 = (Integer) ((ImageView) view).getTag();

            if (clickPos2 == lastClickedPosition) //再次单击同一图标，当作重复发生
                return;

            // Positions at or after lastClickedPosition are shifted down by one.
            selectedPosition = lastClickedPosition >= 0 && clickPos2 >= lastClickedPosition ? clickPos2 - 1 : clickPos2;
            // Example: with lastClickedPosition 2, a click on 4 reads row 3 and a click on 1 reads
            // row 1; with -1, no position is shifted.
            selectedRoute = adapter.routes.get(selectedPosition);
            // set global shared route
            MyApp.sharedRoute = selectedRoute;
            String points = database.loadSharedRoutePoints(selectedRoute.getSrid());
            selectedRoute.setPoints(points);
            // The flag is only logged; the dialog always gets the "shareAndDelete" action type
            // from this click.
            boolean showFollow = points.length() > 0; //判断内容跟随Menu是否显示的标志
            Log.d("AllMyLocations", StringUtils.newStringBuilder("points:").append(points.length()).append(", show Follow menu:").append(showFollow).toString());

            longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
            longPressIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "shareAndDelete");
            longPressIntent.putExtra("com.privilia.android.allmylocations.routeName", selectedRoute.getRouteName());
            longPressIntent.putExtra("com.privilia.android.allmylocations.shareTime", selectedRoute.getShareTime());
            longPressIntent.putExtra("com.privilia.android.allmylocations.isMyOwnRoute", false);
            // longPressIntent is reused, so each click overwrites the extras of the previous one;
            // the result comes back to onActivityResult under code 132.
            startActivityForResult(longPressIntent, 132);
        }
    };

    @Override
    public void onRouteChanged(long srid, boolean isSelected) {
        // Both the deadline check and the END_DATE_MILLIS comparison must hold before the expired
        // hint replaces the update.
        if (AppUtils.isDeadlinePassed(activity) && System.currentTimeMillis() > AppUtils.END_DATE_MILLIS) {
            activity.showExpiredHint();
        } else {
            // The snackbar is shown only when a row changed and the route became selected;
            // deselecting is silent.
            int count = database.updateSharedRouteSelected(srid, isSelected);
            if (count > 0 && isSelected)
                activity.showSnackbarRes(R.string.message_track_selected);
        }
    }

    /**
     * Handles download results for the group route list.
     */
    public static class GroupRouteHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued;
         * handleMessage then drops them.
         */
        public final WeakReference<GroupRouteListFragment> activityRef;

        public GroupRouteHandler(Looper mainLooper, GroupRouteListFragment activity) {
            super(mainLooper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupRouteListFragment activity = activityRef.get();
            if (activity == null) {  // The fragment has been GCed
                Log.e("AllMyLocations", "GRLF: WeakReference is GCed====");
                return;
            }
            switch (msg.what) {
                // Message 71 redraws the current group, so the new counts written to the database
                // appear in the list.
                case 71:
                    activity.displayGroupRoutes(activity.selectedGroupId);
                    break;
                case 73:
                    activity.stopRefreshing();
                    break;
                // Reply to downloadStarsReviews. A successful reply is written to the database on
                // a new thread, off the main looper. Whether it succeeds or fails, the route
                // download for the same group follows.
                case 79:
                    if (activity.refreshLayout != null) {
                        Log.d("AllMyLocations", "GRLF: set refreshing false---5");
                        activity.refreshLayout.setRefreshing(false);
                    }
                    ResponseBean responseBean = (ResponseBean) msg.obj;
                    if (responseBean.getErrorCode() == 0) {
                        new Thread(new StarsReviewsUpdater(activity, responseBean)).start();
                    } else {
                        StringUtils.logBeanError(responseBean, StringUtils.newStringBuilder("Download Error:"), "AllMyLocations");
                        activity.activity.showSnackbarText(responseBean.getMessage());
                    }
                    activity.loadLastShareTime(activity.selectedGroupId);
                    break;
                // Message 76 starts only the route download for the current group.
                case 76:
                    activity.loadLastShareTime(activity.selectedGroupId);
                    break;
                // Reply to downloadSharedGroupRoutes. A successful reply with records is parsed as
                // a SharedRouteBean array, each route is saved, and the group is redrawn. A reply
                // with zero records changes nothing, and an error reply only logs and shows its
                // message.
                case 78:
                    activity.stopRefreshing();
                    if (activity.refreshLayout != null) {
                        Log.d("AllMyLocations", "GRLY:  set refreshing false---6");
                        activity.refreshLayout.setRefreshing(false);
                    }
                    ResponseBean routesResponse = (ResponseBean) msg.obj;
                    if (routesResponse.getErrorCode() == 0) {
                        if (routesResponse.getRecordsNumber() > 0) {
                            List<SharedRouteBean> sharedRoutes;
                            try {
                                sharedRoutes = JSON.parseArray(routesResponse.getMessage(), SharedRouteBean.class);
                            } catch (JSONException e) {
                                Log.e("AllMyLocations", "JSONException", e);
                                activity.activity.showSnackbarText("Error of parsing response of routes.");
                                // A parse failure returns before displayGroupRoutes, so the list
                                // keeps its previous content.
                                return;
                            }
                            if (sharedRoutes.size() > 0) {
                                RouteDatabase database = activity.database;
                                if (database != null && database.isDatabaseOpen()) {
                                    for (SharedRouteBean route : sharedRoutes) {
                                        activity.database.saveSharedRoute(route);
                                    }
                                }
                            }
                            activity.displayGroupRoutes(activity.selectedGroupId);
                        }
                    } else {
                        StringUtils.logBeanError(routesResponse, StringUtils.newStringBuilder("Download Error:"), "AllMyLocations");
                        activity.activity.showSnackbarText(routesResponse.getMessage());
                    }
                    break;
                // Messages 199 (network error) and 198 (parse error) both stop the refresh spinner
                // before they show their snackbar.
                case 199:
                    activity.stopRefreshing();
                    activity.activity.showSnackbarRes(R.string.hint_network_error);
                    break;
                case 198:
                    activity.stopRefreshing();
                    activity.activity.showSnackbarRes(R.string.error_parsing_response);
                    break;
                default:
                    StringUtils.logVerbose(StringUtils.newStringBuilder("Unhandled message: "), msg.what, "AllMyLocations");
                    break;
            }
        }
    }
}
