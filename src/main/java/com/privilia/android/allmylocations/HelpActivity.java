/*
 * Shows the app's help screen as an expandable list: seven group headers are built as one-key maps
 * under "helphead", and seven matching lists of child rows are built from string resources under
 * "helptext", then bound by a SimpleExpandableListAdapter to the help_group and help_child
 * layouts. The header list and the children list are filled in the same order, so the group at
 * index i shows the children at index i. Most child rows are long texts built by joining several
 * resources with two or three newlines through StringUtils helpers. The options menu either closes
 * the screen or hides the list and shows a QR code layout in its place.
 */
package com.privilia.android.allmylocations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.AppUtils;
import app.ui.HelpChildClickListener;
import app.ui.HelpToggleListener;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends AppCompatActivity {
	public List<Map<String, String>> headers;
	public List<List<Map<String, String>>> children;
	public Resources resources;
	public ExpandableListView helpList;
	public LinearLayout qrCodeLayout;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AllMyLocations", "Help:onCreate---");
		setContentView(R.layout.activity_help);
		// The status bar colour is set only on API 21 and above, where Window.setStatusBarColor
		// exists, which is why onCreate carries the NewApi suppression. The colour only takes
		// effect once the translucent flag is cleared and the system bar background flag is added.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		resources = getResources();
		helpList = (ExpandableListView) findViewById(R.id.elvHelp);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int maxX = metrics.widthPixels;
		// Moves the group expand indicator to the right edge: it spans from 35 dp to 10 dp short
		// of the screen width. For example, at width 1080 and with dpToPx giving 105 and 30 at
		// density 3, the indicator spans pixels 975 to 1050.
		helpList.setIndicatorBoundsRelative(maxX - AppUtils.dpToPx(metrics.density, 35), maxX - AppUtils.dpToPx(metrics.density, 10));

		qrCodeLayout = (LinearLayout)findViewById(R.id.llQrCode);
		// The QR code layout starts hidden, and only the download menu item makes it visible. Its
		// own click listener receives this activity.
		qrCodeLayout.setVisibility(View.GONE);
		qrCodeLayout.setOnClickListener(new HelpToggleListener(this));

		// The two lists are fields, not locals, and both are filled before the adapter is created
		// at the end of onCreate.
		headers = new ArrayList<Map<String, String>> ();
		children = new ArrayList<List<Map<String, String>>> ();

		// Headers are added in display order, and each must pair with the children list added at
		// the same position below. The "helphead" key must match the adapter's group from-array.
		headers.add(createEntry("helphead", resources.getString(R.string.hh1)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh2)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh3)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh5)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh6)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh7)));
		headers.add(createEntry("helphead", resources.getString(R.string.hh8)));

		/* - for each header name of the group - a list with a item/child 
		 * create a list of details and put each list item to the matching group list
		 */
		
		// FIRST GROUP

		List<Map<String, String>> commands = new ArrayList<Map<String, String>> ();
		// Each call passes a resource id, the "helptext" key and this group's list to StringUtils,
		// so the child rows follow the order of the calls.
		StringUtils.addResourceString(resources, R.string.ht10, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht11, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht12, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht13, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht14, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht15, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht16, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht17, this, "helptext", commands);
		// The first children list is added first, so it sits under the first header, hh1.
		children.add(commands);

		// SECOND GROUP
		commands = new ArrayList<Map<String, String>> ();
		StringUtils.addResourceString(resources, R.string.ht21, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht22, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht23, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht24, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht25, this, "helptext", commands);

		children.add(commands);

		// THIRD GROUP
		commands = new ArrayList<> ();

		StringUtils.addResourceString(resources, R.string.ht31, this, "helptext", commands);
		// This row is built directly with createEntry instead of through StringUtils; either way
		// the row ends up under the "helptext" key.
		commands.add(createEntry("helptext", resources.getString(R.string.ht32)));
		// The third child is one long text. Resources are joined with separators of two or three
		// newlines, and the separators passed before and after each piece set the spacing between
		// paragraphs.
		StringBuilder sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht331, sb, "\n\n", R.string.ht332);
		StringUtils.appendResource(sb, "\n\n\n", this, R.string.ht333, "\n\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht334, sb, "\n\n\n", R.string.ht335);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht336, "\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht337, sb, "\n\n\n", R.string.ht338);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht339, "\n\n");

		StringUtils.appendResourceStrings(this, R.string.ht3310, sb, "\n\n", R.string.ht3311);
		StringUtils.appendResource(sb, "\n\n\n", this, R.string.ht3312, "\n\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht3313, sb, "\n\n", R.string.ht3314);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht3315, "\n\n\n");
		sb.append(getString(R.string.ht3316));
		// The whole concatenation becomes a single child row, so it expands as one block of text.
		commands.add(createEntry("helptext", sb.toString()));
		// A new builder is needed for each separate row; reusing the old one would carry the
		// previous row's text into the next.
		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht341, sb, "\n\n", R.string.ht342);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht343, "\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht344, sb, "\n\n", R.string.ht345);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht346, "\n\n");
		sb.append(getString(R.string.ht347));
		commands.add(createEntry("helptext", sb.toString()));

		children.add(commands);

		// FOURTH GROUP
		commands = new ArrayList<> ();

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht51, sb, "\n\n", R.string.ht511);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht512, "\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht513, sb, "\n\n", R.string.ht514);
		sb.append("\n\n").append(getString(R.string.ht515));
		commands.add(createEntry("helptext", sb.toString()));

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht5991, sb, "\n\n", R.string.ht59911);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht59912, "\n\n");
		// The builder is reassigned from addTranslated's return value. The appends that follow go
		// into whatever builder it returns, so that value must be kept rather than the old sb.
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht59913, sb, "\n\n", R.string.ht59914), commands);
		StringUtils.appendResourceStrings(this, R.string.ht5992, sb, "\n\n", R.string.ht59921);
		sb.append("\n\n").append(getString(R.string.ht59922));
		commands.add(createEntry("helptext", sb.toString()));

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht5993, sb, "\n\n", R.string.ht59931);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht59932, "\n\n");
		sb.append(getString(R.string.ht59933));
		commands.add(createEntry("helptext", sb.toString()));

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht5994, sb, "\n\n", R.string.ht59941);
		sb.append("\n\n").append(getString(R.string.ht59942));
		commands.add(createEntry("helptext", sb.toString()));

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht53, sb, "\n\n", R.string.ht531);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht532, "\n\n");
		sb.append(getString(R.string.ht533));
		commands.add(createEntry("helptext", sb.toString()));

		// A fresh StringBuilder is passed here instead of sb, so this chain does not start from
		// text left in the builder returned above.
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht54, new StringBuilder(), "\n\n", R.string.ht541), commands);

		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht55, sb, "\n\n", R.string.ht551), commands);

		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht56, sb, "\n\n", R.string.ht561), commands);

		// After three addTranslated steps, more text is appended to the builder the last one
		// returned, and that text is closed off as a row with createEntry.
		StringUtils.appendResourceStrings(this, R.string.ht57, sb, "\n\n", R.string.ht571);
		sb.append("\n\n").append(getString(R.string.ht572));
		commands.add(createEntry("helptext", sb.toString()));

		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht58, new StringBuilder(), "\n\n", R.string.ht581), commands);
		StringUtils.appendResourceStrings(this, R.string.ht59, sb, "\n\n", R.string.ht591);
		sb.append("\n\n").append(getString(R.string.ht592));
		commands.add(createEntry("helptext", sb.toString()));

		// This is a chain of addTranslated calls: each one gets the builder returned by the one
		// before, and appends continue on the last builder returned.
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht510, new StringBuilder(), "\n\n", R.string.ht5101), commands);
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5110, sb, "\n\n",  R.string.ht5111), commands);
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5120, sb, "\n\n",  R.string.ht5121), commands);
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5130, sb, "\n\n",  R.string.ht5131), commands);
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5140, sb, "\n\n",  R.string.ht5141), commands);
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5150, sb, "\n\n",  R.string.ht5151), commands);
		StringUtils.appendResourceStrings(this, R.string.ht5160, sb, "\n\n", R.string.ht5161);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht5162, "\n\n");
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5163, sb, "\n\n", R.string.ht5164), commands);

		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5170, sb, "\n\n", R.string.ht5171), commands);
		StringUtils.appendResourceStrings(this, R.string.ht5180, sb, "\n\n", R.string.ht5181);
		sb.append("\n\n").append(getString(R.string.ht5182));
		commands.add(createEntry("helptext", sb.toString()));

		sb = new StringBuilder();
		StringUtils.appendResourceStrings(this, R.string.ht5190, sb, "\n\n", R.string.ht5191);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht5192, "\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht5193, sb, "\n\n", R.string.ht5194);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht5195, "\n\n");
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5196, sb, "\n\n", R.string.ht5197), commands);
		StringUtils.appendResourceStrings(this, R.string.ht5200, sb, "\n\n", R.string.ht5201);
		sb.append("\n\n").append(getString(R.string.ht5202));
		commands.add(createEntry("helptext", sb.toString()));

		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht5210, new StringBuilder(), "\n\n", R.string.ht5211), commands);

		// The last row of the fourth group is added with createEntry on the built string, without
		// going through addTranslated.
		commands.add(createEntry("helptext", StringUtils.buildResourceString(this, R.string.ht5300, sb, "\n\n", R.string.ht5301)));

		// This fourth list pairs with the fourth header, hh5, because position in the lists, not
		// resource numbering, decides the pairing.
		children.add(commands);
		
		// FIFTH GROUP
		commands = new ArrayList<> ();

		// Within this group, ht65 is placed before ht61, so the row order follows the calls, not
		// the resource names.
		StringUtils.addResourceString(resources, R.string.ht65, this, "helptext", commands);
		commands.add(createEntry("helptext", resources.getString(R.string.ht61)));
		sb = new StringBuilder();
		sb.append(resources.getString(R.string.ht62));
		sb.append("\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht621, sb, "\n\n", R.string.ht622);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht623, "\n\n");
		// The text is built in two halves. The first half goes through addTranslated, and the ht63
		// half is appended to the builder it returns.
		sb = StringUtils.addTranslated(this, "helptext", StringUtils.buildResourceString(this, R.string.ht624, sb, "\n\n",  R.string.ht625), commands);
		sb.append(resources.getString(R.string.ht63));
		sb.append("\n\n");
		StringUtils.appendResourceStrings(this, R.string.ht632, sb, "\n\n", R.string.ht633);
		StringUtils.appendResource(sb, "\n\n", this, R.string.ht634, "\n\n");
		sb.append(getString(R.string.ht635));
		commands.add(createEntry("helptext", sb.toString()));

		StringUtils.addResourceString(resources, R.string.ht64, this, "helptext", commands);

		children.add(commands);

		// SIXTH GROUP
		commands = new ArrayList<> ();

		StringUtils.addResourceString(resources, R.string.ht71, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht72, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht73, this, "helptext", commands);
		StringUtils.addResourceString(resources, R.string.ht74, this, "helptext", commands);
		children.add(commands);

		// SEVENTH GROUP: ABOUT
		commands = new ArrayList<> ();
		sb = new StringBuilder();
		// The About row is the app name and version joined by a space, followed by a literal run
		// of spaces and ">".
		StringUtils.appendResourceStrings(this, R.string.app_name, sb, " ", R.string.app_version);
		sb.append("       >");
		// This single-row list is the seventh and last children list, so it pairs with the seventh
		// header, hh8.
		commands.add(createEntry("helptext", sb.toString()));
		children.add(commands);

		// The from arrays map the map keys to the TextViews in each row layout. The keys here must
		// match the keys used in every createEntry and StringUtils call above.
		SimpleExpandableListAdapter listAdapter = new SimpleExpandableListAdapter(
				this, 
				headers,                                              // headers
				R.layout.help_group,                                  // group layout
				new String[] {"helphead"},                            // attributes for header list - text/item
				new int[] {R.id.helphead},                            // to map to these views
				children,
				R.layout.help_child,
				new String[] {"helptext"},                            // attributes for child list - text/item
				new int[] {R.id.helptext}                             // to map to these views
				);
		helpList.setAdapter(listAdapter);
		// Child row clicks are handled by HelpChildClickListener, which receives this activity.
		helpList.setOnChildClickListener(new HelpChildClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results are only passed on to the superclass; nothing is handled here.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_download, menu);
		return true;
	}

	/**
	 * The home item closes the screen. The download item hides the list and shows the QR layout.
	 * Returning true marks the item as handled, and any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d("AllMyLocations", "Help :home pressed---");
				finish();
				break;
			case R.id.miDownload:
				Log.d("AllMyLocations", "Help: download pressed---");
				qrCodeLayout.setVisibility(View.VISIBLE);
				helpList.setVisibility(View.GONE);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * create a map entry for the simpleAdapter
	 */
	public final HashMap<String, String> createEntry(String key, String name) {
		// Builds a one-entry map because SimpleExpandableListAdapter reads each row's text from a
		// map by key. The key must be the one named in the adapter's from-array, or the text will
		// not be bound.
		HashMap<String, String> info = new HashMap<String, String> ();
		info.put(key, name);

		return info;
	}
}
