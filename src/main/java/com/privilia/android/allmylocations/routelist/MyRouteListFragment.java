/*
 * Shows the stored routes in a list. From this list the user can open a route's detail screen,
 * open a share and delete menu from each row's overflow button, and mark routes as selected. Each
 * display reads the routes from the database held by MyApp, installs a fresh MyRouteListAdapter,
 * and reapplies the activity's search while its search item is expanded. Clicks record the chosen
 * route in currentRouteIndex, myRouteClicked and MyApp.currentMyRoute before another activity
 * starts. onActivityResult then uses myRouteClicked to delete that route, or uses the result code
 * to refresh the list. The fragment must be attached to a RouteListActivity, which also supplies
 * snackbars and the search query.
 */
package com.privilia.android.allmylocations.routelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.AppUtils;
import com.privilia.android.allmylocations.LongPressRouteListActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.MyDatabaseAdapter;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyRouteListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyRouteListFragment extends Fragment implements
        AdapterView.OnItemClickListener, RouteListActivity.RouteCheckedListener {
    protected MyRouteListAdapter myRouteListAdapter = null;
    private List<MyRouteBean> listMyRoute;
    private ListView lvMyRoutes;
    private LinearLayout llRouteOption;
    private View llHint;
    private Intent intentRoutePhoto;
    /**
     * The route from the last click; a delete result in onActivityResult acts on this route.
     */
    private MyRouteBean myRouteClicked;
    /**
     * Index of the last clicked route in the adapter's current list; it is -1 until a click and is
     * used to restore the scroll position after a reload.
     */
    private int currentRouteIndex = -1;
    private MyDatabaseAdapter myDB;
    private RouteListActivity mActivity;
    private Intent intentLongpressRoutelist;
    private InputMethodManager imm;

    /**
     * Forwards messages to the fragment only while it is still reachable; the weak reference lets
     * the fragment be collected even if messages are pending.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MyRouteListFragment> mReference;

        public MyHandler(MyRouteListFragment reference) {
            mReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            MyRouteListFragment mrlf = mReference.get();
            if (mrlf != null) {
                mrlf.handleMessage(msg);
            } else {
                Log.e("AllMyLocations", "MRLF: WeakReference is GCed===");
            }
        }
    }

    private final Handler mHandler = new MyHandler(this);

    private void handleMessage(Message msg) {
        // Every message falls through to the default branch and is only logged.
        switch (msg.what) {

            default:
                Log.v("AllMyLocations", "Unhandled message: " + msg.what);
                break;
        }
    }


    /**
     * Argument keys used by newInstance; onCreate reads the values back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MyRouteListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyRouteListFragment.
     */
    public static MyRouteListFragment newInstance(String param1, String param2) {
        MyRouteListFragment fragment = new MyRouteListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cast here, so any other host throws ClassCastException; onCreate
        // relies on mActivity being set to build its intents.
        mActivity = (RouteListActivity) getActivity();
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AllMyLocations", "MRLF:onCreate()---");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        myDB = MyApp.getDB();
        // Both intents are built once and reused; the overflow handler writes new extras into the
        // long-press intent on each click, replacing the earlier values.
        intentLongpressRoutelist = new Intent(mActivity, LongPressRouteListActivity.class);
        intentRoutePhoto = new Intent(mActivity, MyRouteDetailActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("AllMyLocations", "MRLF:onCreateView-");
        View view = inflater.inflate(R.layout.fragment_myroute_list, container, false);
        llRouteOption = view.findViewById(R.id.llRouteOption);
        llHint = view.findViewById(R.id.llHint);
        lvMyRoutes = (ListView) view.findViewById(R.id.lvMyRoutes);
        lvMyRoutes.setOnItemClickListener(this);
        lvMyRoutes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
                // Any change of scroll state hides the soft keyboard, such as one opened for the
                // search field, when a view has focus.
                if (imm.isActive()) {
                    if(mActivity.getCurrentFocus()!= null) {
                        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("AllMyLocations", "MRLF:onViewCreated-");
        view.setBackgroundColor(Color.WHITE);
        // The first load happens once the views exist, because displayMyRouteList uses llHint,
        // llRouteOption and lvMyRoutes.
        displayMyRouteList();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyRouteList");
        Log.d("AllMyLocations", "MRLF:onResume-");
        // The global flag asks for a reload; it is cleared afterwards so that later resumes skip
        // the database query.
        if (MyApp.needToRefreshMyRouteList) {
            displayMyRouteList();
            MyApp.needToRefreshMyRouteList = false;
        }
    }

    @Override
    public void onPause() {
        Log.d("AllMyLocations", "MRLF:onPause-");
        super.onPause();
        MobclickAgent.onPageEnd("MyRouteList");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("AllMyLocations", "MRLF:onStop---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageView imageView = (ImageView) view;
            // The tag is the row position set by the adapter, so it indexes the adapter's current,
            // possibly filtered, list rather than listMyRoute.
            int iImageViewPosition = (Integer) imageView.getTag();
            List<MyRouteBean> listRoute = myRouteListAdapter.getRouteList();
            if (listRoute != null && listRoute.size() > 0) {
                currentRouteIndex = iImageViewPosition;
                myRouteClicked = listRoute.get(currentRouteIndex);
                MyApp.currentMyRoute = myRouteClicked;

                intentLongpressRoutelist.putExtra("com.privilia.android.allmylocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
                intentLongpressRoutelist.putExtra("com.privilia.android.allmylocations.intentExtraName_action_type", "shareAndDelete");
                intentLongpressRoutelist.putExtra("com.privilia.android.allmylocations.routeName", myRouteClicked.getRouteName());
                intentLongpressRoutelist.putExtra("com.privilia.android.allmylocations.routeDesc", myRouteClicked.getRouteDesc());
                intentLongpressRoutelist.putExtra("com.privilia.android.allmylocations.routeType", myRouteClicked.getRouteType());

                // Request code 132 sends the result to the delete and share handling in
                // onActivityResult.
                startActivityForResult(intentLongpressRoutelist, 132);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter's list so that the position matches what is shown when a search has
        // narrowed it.
        List<MyRouteBean> listRoute = myRouteListAdapter.getRouteList();
        if (listRoute != null && listRoute.size() > 0) {
            currentRouteIndex = position;
            myRouteClicked = listRoute.get(currentRouteIndex);
            MyApp.currentMyRoute = myRouteClicked;

            // Request code 131 opens the detail screen; when it returns result code 20,
            // onActivityResult reloads the list.
            startActivityForResult(intentRoutePhoto, 131);
        }
    }

    @Override
    public void onRouteChecked(long lRouteLid, boolean blChecked) {
        // While AppUtils.needToPay is true and the clock is past the cutoff from AppUtils.getTimeInMillis,
        // nothing is written to the database and an unlock prompt is shown instead.
        if (AppUtils.needToPay(mActivity) && System.currentTimeMillis() > AppUtils.dateToMillis(2021, 6, 1)) {
            mActivity.showSnackbarToUnlock();
            return;
        }
        // The return value is the number of rows updated; the confirmation appears only when a
        // route is selected and at least one row changed, never on deselection.
        int iRouteNumber = myDB.setMyRouteSelected(lRouteLid, blChecked);
        if (iRouteNumber > 0 && blChecked) {
            mActivity.showSnackBar(R.string.message_track_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AllMyLocations", "MRLF:onActivityResult---");
        String routeName;
        if (132 == requestCode) {
            Log.d("AllMyLocations", "MRLF:onActivityResult---longpressRoutelist");
            switch (resultCode) {
                case 3: //delete

                    // Result 3 deletes the route by its lid, then passes the route's start and end
                    // times to deleteMarkersBetween.
                    int iDeleteRouteNumber = myDB.deleteRoute(myRouteClicked.getLid());
                    int iDeleteMarkerNumber = myDB.deleteMarkersBetween(myRouteClicked.getStartTime(), myRouteClicked.getEndTime());
                    // The message, reload and global refresh flag apply only when a route row was
                    // removed; the marker count is only logged.
                    if (iDeleteRouteNumber > 0) {
                        routeName = myRouteClicked.getRouteName();
                        mActivity.showSnackBar(getString(R.string.message_route_deleted, routeName));
                        Log.d("AllMyLocations", "route(" + routeName + ") is deleted, " + iDeleteMarkerNumber + " markers deleted.");
                        displayMyRouteList();
                        MyApp.needToRefeshRouteListAndMarkerList = true;
                    }
                    break;
                case 5:
                    mActivity.showSnackBar(getString(R.string.message_share_infuture));
                    break;
                default:
                    break;
            }
        } else {
            Log.d("AllMyLocations", "return from RoutePhoto---");
            // Any request code other than 132 reaches this branch, and only result code 20 reloads
            // the list.
            if (resultCode == 20) {
                Log.d("AllMyLocations", "route list should be refreshed");
                displayMyRouteList();
            }

        }

    }

    /**
     * 从数据库得到RouteList,然后动态加载.
     */

    public void displayMyRouteList() {
        Log.d("AllMyLocations", "MRLF:display myRouteList.");
        // Returns without changes when the database is missing or closed, leaving the current
        // adapter in place.
        if (myDB == null || !myDB.isOpen()) {
            return;
        }

        listMyRoute = myDB.getMyRoutes();
        Log.d("AllMyLocations", "MRLF:Route number = " + listMyRoute.size());
        // An empty list shows the hint and hides the route options; a non-empty list hides the
        // hint but leaves llRouteOption as it was.
        if (listMyRoute.size() == 0) {
            Log.d("AllMyLocations", "MRLF:No Route.");
            llHint.setVisibility(View.VISIBLE);
            llRouteOption.setVisibility(View.GONE);
        } else {
            llHint.setVisibility(View.GONE);
        }
        // Each call builds a new adapter, and with it a new filter whose source is the full list,
        // so earlier search results are dropped.
        myRouteListAdapter = new MyRouteListAdapter(mActivity, listMyRoute, overflowClickListener, this);
        lvMyRoutes.setAdapter(myRouteListAdapter);

        // Reapplies the active search so the new adapter shows filtered rows again while the
        // search item is expanded.
        if (mActivity.blMenuItemSearchExpanded) mActivity.doQuery();

        // Scrolls to one row above the last clicked route: a currentRouteIndex of 5 selects row 4,
        // while an index of 0, -1 or past the end scrolls to the top.
        if (currentRouteIndex >= 1 && currentRouteIndex < listMyRoute.size()) {
            lvMyRoutes.setSelection(currentRouteIndex - 1);
        } else {
            lvMyRoutes.setSelection(0);
        }
        Log.d("AllMyLocations", "MRLF:finished to display my routes.");
    }

    /**
     * Refreshes the route list from the database.
     */
    protected void reDisplayMyRouteList() {
        // Unlike displayMyRouteList, this keeps an existing adapter rather than replacing it, and
        // leaves the hint views, the selection and the search untouched.
        if (myDB == null || !myDB.isOpen()) {
            return;
        }
        listMyRoute = myDB.getMyRoutes();
        if (myRouteListAdapter == null) {
            myRouteListAdapter = new MyRouteListAdapter(mActivity, listMyRoute, overflowClickListener, this);
            lvMyRoutes.setAdapter(myRouteListAdapter);
        } else {
            // Replaces both the shown list and the filter's source so that later searches cover
            // the reloaded routes.
            myRouteListAdapter.setRouteListAndFilterList(listMyRoute);
            myRouteListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Callback type for the host; the mListener field of this type is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
