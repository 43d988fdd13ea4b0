/*
 * Robolectric tests of the saved route list and the statistics screen. The save helper stores
 * routes through MyApp.db.saveRoute, and openList builds RouteListActivity and returns its
 * fragment. The tests follow a row into the detail, share and delete screens, where the long-press
 * screen's answer arrives as a bare result code. They also check the keyword filter on RouteFilter
 * directly, the deadline gate and its unlock path, checkbox selection, and the statistics totals,
 * labels and CSV export of StatActivity2.
 */
package com.privilia.android.allmylocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.pay.MyPayjsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import app.allroutes.RouteAdapter;
import app.allroutes.RouteFilter;
import app.allroutes.RouteListFragment;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

@RunWith(RobolectricTestRunner.class)
public class RouteListTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600_000L;

    /**
     * The route ends at start + duration; the description is written by a separate update because
     * the saveRoute call here takes none. Returns the new route id.
     */
    private static long save(String name, String desc, int type, long start, long duration, float distance) {
        long id = MyApp.db.saveRoute(start, start + duration, name, type, 0, distance, 10f, 5f, 0, 0);
        RouteDatabase.db.execSQL("update tRoute set routeDesc=? where _id=?", new Object[]{desc, id});
        return id;
    }

    /**
     * Idling after setup lets the list finish loading before the fragment is inspected.
     */
    private static RouteListFragment openList() {
        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.myRoutesFragment;
    }

    @Test
    public void savedRouteIsListedFoundBySearchOpenedAndDeletedFromLongPress() {
        long day = AppUtils.dateToMillis(2023, 5, 1);
        save("Lake walk", "morning", 2001, day, HOUR, 4000f);
        save("City ride", "evening", 2004, day + 24 * HOUR, HOUR, 20000f);
        RouteListFragment fragment = openList();
        RouteListActivity activity = fragment.activity;
        // Both saved routes are listed before any search.
        assertEquals(2, fragment.adapter.getCount());

        activity.searchExpanded = true;
        // The query "lake" leaves only "Lake walk"; "City ride" matches in neither its name nor
        // its description.
        activity.onQueryTextChange("lake");
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragment.adapter.getCount());
        ListView list = fragment.routeListView;
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvRouteName);
        assertEquals("Lake walk", name.getText().toString());

        // a row opens the detail screen with the route handed on in MyApp.currentRoute
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteListActivity.class.getPackage().getName() + ".MyRouteDetailActivity", detail.getComponent().getClassName());
        assertEquals("Lake walk", MyApp.currentRoute.getRouteName());
        // Relays an empty result so the list activity is back in front before the row menu is
        // used.
        shadowOf(activity).receiveResult(detail, 0, null);

        // the row's menu opens the long-press screen; its answer 5 opens sharing, 3 deletes the route
        View overflow = list.getAdapter().getView(0, null, list).findViewById(R.id.ivOverflow);
        fragment.rowMenuListener.onClick(overflow);
        Intent longPress = shadowOf(activity).getNextStartedActivity();
        assertEquals("Lake walk", longPress.getStringExtra("com.privilia.android.allmylocations.routeName"));
        // The long-press answer is the result code itself, with no data intent.
        shadowOf(activity).receiveResult(longPress, 5, null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Lake walk", share.getStringExtra("com.privilia.android.allmylocations.routeName"));
        fragment.rowMenuListener.onClick(overflow);
        longPress = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(longPress, 3, null);
        ShadowLooper.idleMainLooper();
        // Deleting "Lake walk" leaves only "City ride" in the database.
        assertEquals(1, MyApp.db.loadRoutes(0, 0).size());
        // the reloaded list still answers the open search
        assertEquals(1, fragment.adapter.filter.routes.size());
        assertEquals(0, fragment.adapter.getCount());
    }

    @Test
    public void pastTheDeadlineARowShowsTheExpiryHintAndItsUnlock() {
        save("Lake walk", "", 2001, AppUtils.dateToMillis(2023, 5, 1), HOUR, 4000f);
        // Offline, so the global tab's download sends no snackbar of its own over the hint.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RouteListFragment fragment = openList();
        // A deadline of 1 ms after the epoch is long past, so opening a row is blocked.
        PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit().putLong("PREF_DEADLINE", 1L).apply();
        fragment.routeListView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Instead of starting the detail screen, the click shows the expiry hint inside the
        // container.
        assertNull(shadowOf(fragment.activity).getNextStartedActivity());
        View container = fragment.activity.findViewById(R.id.container);
        assertNotNull(findText(container, fragment.getString(R.string.hint_expired)));
        // The hint's unlock button starts MyPayjsActivity for a result with request code 121.
        findText(container, fragment.getString(R.string.button_unlock)).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(fragment.activity).getNextStartedActivityForResult();
        assertEquals(MyPayjsActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(121, pay.requestCode);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string, visiting children in
     * order; returns the first match, or null when none is found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void noSavedRouteShowsTheHint() {
        // With no saved route, the list shows its hint layout.
        assertEquals(View.VISIBLE, openList().hintLayout.getVisibility());
    }

    @Test
    public void checkBoxSelectsItsOwnRoute() {
        long start = AppUtils.dateToMillis(2023, 6, 1);
        // The two routes start two hours apart, so "Second" is newer and comes first in the list.
        long first = save("First", "", 2001, start, HOUR, 100f);
        save("Second", "", 2001, start + HOUR * 2, HOUR, 100f);
        RouteListFragment fragment = openList();
        ListView list = fragment.routeListView;
        // rows are newest first; binding both leaves the adapter's scratch bean at row 0
        android.view.View lastRow = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, null, list);
        lastRow.findViewById(R.id.cbxRoute).performClick();
        // Index 1 is "First", because rows are sorted newest first.
        MyRouteBean firstBean = fragment.adapter.routes.get(1);
        assertTrue(firstBean.getSelected());
        assertFalse(fragment.adapter.routes.get(0).getSelected());
        // The selection is also written to the stored route.
        assertTrue(MyApp.db.loadRoutes(0, 0).stream().anyMatch(r -> r.getLid() == first && r.getSelected()));
    }

    @Test
    public void filterNeedsEveryKeywordInNameOrDescription() {
        MyRouteBean a = new MyRouteBean(1, 0, "Lake Walk", "Sunny morning", 2001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0);
        MyRouteBean b = new MyRouteBean(2, 0, "Lake ride", "evening", 2004, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0);
        MyRouteBean hidden = new MyRouteBean(0, 0, "Lake", "", 2001, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0, 0);
        // The filter is built with no adapter, over the three beans in this order.
        RouteFilter filter = new RouteFilter(null, Arrays.asList(a, b, hidden));
        // Matching ignores case, so "LAKE" finds a and b. The bean with id 0 is left out, even
        // though its name is "Lake".
        assertEquals(Arrays.asList(a, b), filterOf(filter, "LAKE"));
        // A space splits keywords and all of them must match: "morning" is only in a's
        // description.
        assertEquals(Arrays.asList(a), filterOf(filter, "lake morning"));
        assertEquals(Arrays.asList(a), filterOf(filter, "walk,sunny"));
        // The full-width comma U+FF0C splits keywords just as the ASCII comma does.
        assertEquals(Arrays.asList(b), filterOf(filter, "ride\uFF0Cevening"));
        // Whether or not "+" splits, no route holds "night" or "lake+night", so nothing matches.
        assertEquals(Arrays.asList(), filterOf(filter, "lake+night"));
        // An empty query returns all three beans, including the id 0 bean that keyword searches
        // leave out.
        assertEquals(3, filterOf(filter, "").size());
    }

    @SuppressWarnings("unchecked")
    private static List<MyRouteBean> filterOf(RouteFilter filter, String query) {
        // The result is handled as Object because FilterResults cannot be named outside a Filter
        // subclass.
        return (List<MyRouteBean>) Results.values(filter.performFiltering(query));
    }

    /**
     * An abstract Filter subclass that is never instantiated; it only gives access to the
     * protected nested type FilterResults and its values field.
     */
    private abstract static class Results extends Filter {
        static Object values(Object results) {
            return ((FilterResults) results).values;
        }
    }

    @Test
    public void statisticsSumTheRoutesOfTheChosenType() throws Exception {
        // Starting at midday keeps each route well inside its calendar day.
        long jan1 = AppUtils.dateToMillis(2022, 1, 1) + 12 * HOUR;
        // The three type-2003 routes add up to 5000 + 7000 + 1000 = 13000 m and 1 + 2 + 1 = 4
        // hours; route d is type 2001.
        save("a", "", 2003, jan1, HOUR, 5000f);
        save("b", "", 2003, jan1 + 3 * HOUR, 2 * HOUR, 7000f);
        save("c", "", 2003, AppUtils.dateToMillis(2022, 3, 7) + 12 * HOUR, HOUR, 1000f);
        save("d", "", 2001, jan1 + 30 * 24 * HOUR, HOUR, 9000f);
        StatActivity2 stat = Robolectric.buildActivity(StatActivity2.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the spinner lists the most used type first, and its name goes with it
        assertEquals(2003, stat.currentRouteType);
        assertEquals(stat.getResources().getStringArray(R.array.route_type_arrays)[2], stat.routeName);

        // The year view puts all three type-2003 routes into a single row for 2022.
        stat.findViewById(R.id.tvYear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stat.stats.size());
        assertEquals(3, stat.stats.get(0).get("tracks"));
        assertEquals(4 * HOUR, stat.stats.get(0).get("duration"));
        assertEquals(13000f, stat.stats.get(0).get("distance"));
        assertEquals("3", ((TextView) stat.findViewById(R.id.tvTracks)).getText().toString());
        // 13000 m is shown as "13.0km".
        assertEquals("13.0km", ((TextView) stat.findViewById(R.id.tvDistance)).getText().toString());

        // the export labels each type's rows with that type's name
        stat.findViewById(R.id.ibExport).performClick();
        String csv = ExportTest.read(new java.io.File(stat.exportDir).listFiles()[0]);
        String[] names = stat.getResources().getStringArray(R.array.route_type_arrays);
        assertTrue(csv.contains("," + names[2] + ",3,"));
        assertTrue(csv.contains("," + names[0] + ",1,"));
    }

    @Test
    public void statisticsPeriodsLabelTheirRows() {
        save("a", "", 2001, AppUtils.dateToMillis(2022, 1, 1) + 12 * HOUR, HOUR, 5000f);
        StatActivity2 stat = Robolectric.buildActivity(StatActivity2.class).setup().get();
        int[] views = {R.id.tvDaily, R.id.tvWeek, R.id.tvMonth, R.id.tvYear};
        // 1 January 2022 is a Saturday, before the year's first Monday: week 00, shown as week 01
        String[] labels = {"2022-01-01", "2022-01", "2022-01", "2022"};
        for (int i = 0; i < views.length; i++) {
            stat.findViewById(views[i]).performClick();
            ShadowLooper.idleMainLooper();
            ListView list = stat.statListView;
            TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.tvYearMonthWeek);
            assertEquals(labels[i], label.getText().toString());
        }
    }
}
