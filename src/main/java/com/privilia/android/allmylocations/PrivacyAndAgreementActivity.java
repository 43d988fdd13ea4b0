/*
 * Shows the privacy policy and user agreement as tabs under a toolbar. It opens on the agreement
 * tab when the caller passes the type AGREEMENT, and the toolbar's home item closes the screen.
 */
package com.privilia.android.allmylocations;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.AppUtils;
import app.privacy.TabsPagerAdapter;

public class PrivacyAndAgreementActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_and_agreement);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this,
				getSupportFragmentManager());
		ViewPager viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabs = findViewById(R.id.tabs);
		tabs.setSelectedTabIndicatorColor(0xFFFFFFFF);
		int theme = AppUtils.THEME_BLUE;
		// 3 dp converted to pixels: at density 2.0 the indicator is 6 px tall.
		tabs.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
		tabs.setupWithViewPager(viewPager);
		// The caller's type names the page to open on: the agreement is the second tab.
		if ("AGREEMENT".equals(getIntent().getStringExtra("com.zihua.android.libcommonsv7.intentExtraName_privacy_agreement")))
			viewPager.setCurrentItem(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Home closes the screen and reports the item as handled; every other item goes to the
			// superclass.
			Log.d("AllMyLocations", "PAA :home pressed---");

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
