/*
 * Hosts a tabbed route list: a ViewPager whose RoutePagerAdapter builds the user's own route list
 * (page 0), the global route list (page 1) and, only on request, a group route list (page 2). A
 * TabLayout bound to the pager takes its tab titles from the adapter. The adapter writes each
 * fragment it creates or restores into the activity's public fields. The search menu item works
 * through those fields: each query event runs applySearchFilter over every page whose fragment and
 * adapter exist, and collapsing the search reloads the user's routes from the database unfiltered.
 * tabCount is the page count the adapter reads, and the group menu item raises it from 2 to 3.
 */
package com.privilia.android.allmylocations.routelist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.AppUtils;
import app.ui.RemoteApiClient;
import app.allroutes.AllRoutesFragment;
import app.allroutes.GroupRouteListFragment;
import app.allroutes.RouteAdapter;
import app.allroutes.RouteListFragment;
import app.allroutes.UnlockClickListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the user's own routes and the global routes in tabs, with a search filter.
 */
public class RouteListActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
	// Interface for group route selection
	public interface RouteListListener {
		public void onRouteChanged(long routeId, boolean destroyed);
	}

	/**
	 * Set by the pager adapter when it creates or restores a page, not here, so these stay null until
	 * the pager asks for that page; the search code checks each one for null first.
	 */
	public RouteListFragment myRoutesFragment = null;
	public GroupRouteListFragment groupRoutesFragment = null;
	public AllRoutesFragment globalRoutesFragment = null;

	public View progressLayout;
	public int screenWidth;
	public int screenHeight;

	public Context context;
	public RemoteApiClient netClient;

	/**
	 * Read by RoutePagerAdapter.getCount() as the page count, so it must be set before the adapter is
	 * attached.
	 */
	public int tabCount = 0;
	/**
	 * Controls page 1's title and fragment, the tab strip's visibility, and whether the global
	 * list is filtered; onCreate and onResume both set it to true.
	 */
	public boolean hasGlobalRoutes;

	public InputMethodManager inputMethodManager;
	public SearchView searchView;
	/**
	 * Flipped by the action-expand and collapse callbacks; isSearchExpanded reads the SearchView's
	 * iconified state instead of this flag.
	 */
	public boolean searchExpanded = false;
	/**
	 * Holds the last query text from the SearchView, is null until the first query event, and is
	 * passed unchanged to every filter.
	 */
	public String searchText;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Log.d("AllMyLocations", "RLA: onBackPressed-----");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_route_list);
		context = this;

		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		netClient = new RemoteApiClient(context);

		// Status bar colouring uses window APIs from API 21, so on older devices the bar keeps the
		// theme's look.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Display back button in the action bar
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// The pager starts with two pages, own routes and global routes; the group page is only
		// added from the menu.
		hasGlobalRoutes = true;
		tabCount = 2;

		pagerAdapter = new RoutePagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Setting the Tabs
		float density = getResources().getDisplayMetrics().density;
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// setupWithViewPager takes each tab's text from getPageTitle, so the tabs follow tabCount
		// and show the upper-cased titles.
		tabLayout.setupWithViewPager(viewPager);
		// -1 is 0xFFFFFFFF, which as an Android ARGB colour int is opaque white.
		tabLayout.setSelectedTabIndicatorColor(-1);
		int themeColor = AppUtils.THEME_BLUE;
		// Converts an indicator height of 3 dp to pixels, for example 6 px at density 2.0.
		tabLayout.setSelectedTabIndicatorHeight((int) (3 * density));
		tabLayout.setVisibility(hasGlobalRoutes? View.VISIBLE : View.GONE);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		progressLayout = findViewById(R.id.flProgress);

		// Caches the full display size in pixels here for resizeDialog's proportional sizes.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		Log.d("AllMyLocations", "Screen: "+screenWidth+","+screenHeight);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AllMyLocations", "RLA:onActivityResult---");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_route_list, menu);

		// setOptionalIconsVisible makes overflow items show their icons; the instanceof check
		// skips it for any other Menu implementation.
		if (menu instanceof MenuBuilder) ((MenuBuilder) menu).setOptionalIconsVisible(true);

		// The search item gets this activity as its expand listener and its action view gets it as
		// query listener, so every search event comes back to the methods below; this expects the
		// menu resource to contain miSearch.
		MenuItem mi = menu.findItem(R.id.miSearch);
		mi.setOnActionExpandListener(this);
		searchView = (SearchView) mi.getActionView();
		if (searchView != null) {
			searchView.setFocusable(true);
			searchView.setOnQueryTextListener(this);
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Called when the collapsible SearchView expands.
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		if (item.getItemId() == R.id.miSearch) {
			Log.d("AllMyLocations", "SearchView expanded:");
			searchExpanded = true;
		}
		// Return true to expand the action view.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.miSearch:
				if (searchView != null) {
					Log.d("AllMyLocations", "SearchView pop soft keyboard: 1");
					// Setting iconified by default and then setIconified(false) expands the field,
					// and requestFocusFromTouch gives it focus so the soft keyboard can open.
					searchView.setIconifiedByDefault(true);
					searchView.setFocusable(true);
					searchView.setIconified(false);
					searchView.requestFocusFromTouch();
				}
				return true;

			case R.id.miGroup:
				// The group list is the third page, added the first time it is asked for.
				tabCount = 3;
				// notifyDataSetChanged makes the pager read getCount again and build page 2
				// through getItem before setCurrentItem(2) switches to it; choosing the item again
				// leaves three pages.
				pagerAdapter.notifyDataSetChanged();
				viewPager.setCurrentItem(2);
                return true;

			case android.R.id.home:
				Log.d("AllMyLocations", "RLA:home pressed---");
				finish();
				return true;

		    default:
		        return super.onOptionsItemSelected(item);
		}
	}

	// Called when the collapsible SearchView collapses.
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		if (item.getItemId() == R.id.miSearch) {
			Log.d("AllMyLocations", "SearchView collapsed.");
			searchExpanded = false;
			// The keyboard is hidden through the focused view's window token; with no focused view
			// there is no token, so this step is skipped.
			if (inputMethodManager.isActive()) {
				View focus = getCurrentFocus();
				if (focus != null) {
					inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			if (myRoutesFragment != null) {
				Log.d("AllMyLocations", "redisplay my route list ----");

				// Reload the routes from the database and show them unfiltered
				RouteListFragment fragment = myRoutesFragment;
				// Only runs while the fragment's database is open; otherwise the list keeps its
				// filtered contents.
				if (fragment.routeDatabase != null && fragment.routeDatabase.isDatabaseOpen()) {
					// Uses the fragment's own filterMode and typeFilter, so the reload keeps its
					// non-search filtering.
					ArrayList<MyRouteBean> routes = fragment.routeDatabase.loadRoutes(fragment.filterMode, fragment.typeFilter);
					fragment.routes = routes;
					RouteAdapter adapter = fragment.adapter;
					// A fragment without an adapter gets a new one attached to its list view. With
					// an existing adapter, both its shown list and its filter's source list are
					// replaced, so later searches work on the fresh data.
					if (adapter == null) {
						adapter = fragment.adapter = new RouteAdapter(fragment.activity, fragment.routes,
								fragment.rowMenuListener, fragment);
						fragment.routeListView.setAdapter(adapter);
					} else {
						adapter.routes = routes;
						adapter.filter.routes = routes;
						adapter.notifyDataSetChanged();
					}
				}
			}
			// The global list is not reloaded here; only a log line is written.
			if (hasGlobalRoutes && globalRoutesFragment != null) {
				Log.d("AllMyLocations", "redisplay global route list ----");
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		Log.d("AllMyLocations", "RLA onPause---");
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.d("AllMyLocations", "RLA onResume-----");

		hasGlobalRoutes = true;
		MobclickAgent.onEvent(context, "resume_route_list");
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Called on every edit, including when the text is cleared to an empty string, so the
		// lists refilter as the user types.
		searchText = query;
		applySearchFilter();
		return true;
	}

	// This method is invoked only when user click the search key.
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchText = query;
		applySearchFilter();
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();

		return true;
	}

	public void applySearchFilter() {
		Log.d("AllMyLocations", "Search string:" + searchText);

		// Only pages whose fragment and adapter exist now are filtered; a page created later is
		// not touched by this call and waits for the next query event.
		if (myRoutesFragment != null && myRoutesFragment.adapter != null) {
			myRoutesFragment.adapter.filter.filter(searchText);
		}

		if (hasGlobalRoutes && globalRoutesFragment != null && globalRoutesFragment.adapter != null) {
			globalRoutesFragment.adapter.filter.filter(searchText);
			// The global fragment's pendingIndex is set to -1 each time its list is filtered.
			globalRoutesFragment.pendingIndex = -1;
		}

		if (groupRoutesFragment != null && groupRoutesFragment.adapter != null) {
			groupRoutesFragment.adapter.filter.filter(searchText);
		}
	}

	public boolean isSearchExpanded() {
		// Returns true only when a SearchView exists and is not iconified, so before the menu is
		// built the result is false.
		return searchView == null? false : !searchView.isIconified();
	}

	public void resizeDialog(Dialog alertDialog, float height) {
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		// Width is 70% of screenWidth and height a fraction of screenHeight; for example, on a
		// 1080x1920 screen a height of 0.5 gives 756x960 px, while 0.005 is under 0.01 and wraps
		// the content.
		lp.width = (int)(0.7f * screenWidth);
		// A near-zero height fraction lets the dialog wrap its content
		lp.height = height < 0.01 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(height * screenHeight);
		alertDialog.getWindow().setAttributes(lp);
	}

	public void showSnackbarRes(int resId) {
		// Snackbars anchor to the container view of the activity layout.
		Snackbar.make(findViewById(R.id.container), resId, Snackbar.LENGTH_SHORT).show();
	}

	public void showSnackbarText(String text) {
		Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_SHORT).show();
	}

	public void showExpiredHint() {
		Snackbar snackBar = Snackbar.make(findViewById(R.id.container), R.string.hint_expired, Snackbar.LENGTH_LONG);
		// The Unlock action runs an UnlockClickListener that is given this activity.
		snackBar.setAction(R.string.button_unlock, new UnlockClickListener(this));
		snackBar.show();
	}

	public ViewPager viewPager;
	public RoutePagerAdapter pagerAdapter;

	/**
	 * Page 2 is the group list; pages past it, or page 1 without global routes, get a null title and a null fragment.
	 */
	public class RoutePagerAdapter extends FragmentPagerAdapter {
		public RoutePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Reads tabCount each time, so changing the field and then calling
			// notifyDataSetChanged adds or drops pages.
			return tabCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// Titles are upper-cased with the device's default locale.
			Locale l = Locale.getDefault();

			switch (position) {
				case 0:
					title = getString(R.string.tab_my_routes);
					return title.toUpperCase(l);

				case 1:
					if (hasGlobalRoutes) {
						title = getString(R.string.tab_global_routes);
						return title.toUpperCase(l);
					}
					break;

				case 2:
					title = getString(R.string.tab_group_routes);
					return title.toUpperCase(l);

				default:
					break;
			}

			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation, FragmentPagerAdapter hands back a fragment already held by the
			// FragmentManager without calling getItem, so the fields are refreshed here as well;
			// the instanceof checks ignore any other type at a position.
			Object item = super.instantiateItem(container, position);
			if (position == 0 && item instanceof RouteListFragment) {
				myRoutesFragment = (RouteListFragment) item;
			} else if (position == 1 && item instanceof AllRoutesFragment) {
				globalRoutesFragment = (AllRoutesFragment) item;
			} else if (position == 2 && item instanceof GroupRouteListFragment) {
				groupRoutesFragment = (GroupRouteListFragment) item;
			}
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0: {
					// getItem runs only when no fragment exists yet for the position; it sets the
					// field, and instantiateItem then sets it again.
					RouteListFragment fragment = new RouteListFragment();
					Bundle args = new Bundle();
					args.putString("param1", "");
					args.putString("param2", "");
					fragment.setArguments(args);
				    myRoutesFragment = fragment;
					return myRoutesFragment;
				}

				case 1:
					if (hasGlobalRoutes) {
						AllRoutesFragment fragment = new AllRoutesFragment();
						Bundle args = new Bundle();
						args.putString("param1", "");
						args.putString("param2", "");
						fragment.setArguments(args);
						globalRoutesFragment = fragment;
						return globalRoutesFragment;
					}
					break;

			case 2: {
					// The group page is created without an arguments bundle.
					GroupRouteListFragment fragment = new GroupRouteListFragment();
					groupRoutesFragment = fragment;
					return groupRoutesFragment;
				}

				default:
					break;
			}

			return null;
		}
	}
}
