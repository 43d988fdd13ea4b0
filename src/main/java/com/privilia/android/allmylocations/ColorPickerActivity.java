/*
 * Lets the user pick the route line color with a color wheel plus saturation/value and opacity
 * bars. The intent extra decides the mode: without it (read as -1) confirm saves the color to
 * PREF_ROUTE_LINE_COLOR, and with it the color is returned as a result extra and preferences are
 * left alone. Set default resets the wheel to THEME_BLUE without closing; cancel returns
 * RESULT_CANCELED.
 */
package com.privilia.android.allmylocations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.zihua.android.libcommonsv7.colorpicker.ColorPicker;
import com.zihua.android.libcommonsv7.colorpicker.OpacityBar;
import com.zihua.android.libcommonsv7.colorpicker.SVBar;

import app.ui.AppUtils;

public class ColorPickerActivity extends AppCompatActivity implements ColorPicker.OnColorChangedListener, View.OnClickListener {

	/**
	 * -1 marks preference mode; a passed color equal to -1 (0xFFFFFFFF, opaque white) is treated
	 * the same as no extra.
	 */
	public int initialRouteColor;
	public ColorPicker colorPicker;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel){
			setResult(Activity.RESULT_CANCELED);
		}else if (v.getId() == R.id.btnSetDefault){
			this.colorPicker.setColor(AppUtils.THEME_BLUE);
			// Returning here skips finish, so the user can keep adjusting after the reset.
			return;
		}else if (v.getId() == R.id.btnConfirm) {
			Log.d("AllMyLocations", "Color:0x" + Integer.toHexString(colorPicker.getColor()).toUpperCase());
			if (initialRouteColor == -1){
				// In preference mode no result is set, so the caller gets the activity's default
				// result, RESULT_CANCELED.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PREF_ROUTE_LINE_COLOR", colorPicker.getColor()).apply();
			}else{
				Intent intent = new Intent();
				intent.putExtra("com.example.android.allmylocations.routeColor", colorPicker.getColor());
				setResult(Activity.RESULT_OK, intent);
			}
		}
		// Reached for cancel, confirm and any other view id.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_background));
		}
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		colorPicker = findViewById(R.id.picker);
		SVBar svBar = findViewById(R.id.svbar);
		OpacityBar opacityBar = findViewById(R.id.opacitybar);
		// Attach the bars to the picker and sync them with its current color
		colorPicker.svBar = svBar;
		svBar.setColorPicker(colorPicker);
		colorPicker.svBar.setColor(colorPicker.color);
		colorPicker.opacityBar = opacityBar;
		opacityBar.setColorPicker(colorPicker);
		colorPicker.opacityBar.setColor(colorPicker.color);
		colorPicker.setOnColorChangedListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSetDefault).setOnClickListener(this);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		// Starts from the saved preference, or THEME_BLUE when none is saved; a passed color
		// replaces it below.
		int defaultColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.THEME_BLUE);
		initialRouteColor = getIntent().getIntExtra("com.example.android.allmylocations.routeColor", -1);
		if (initialRouteColor != -1){
			defaultColor = initialRouteColor;
		}
		colorPicker.setOldCenterColor(defaultColor);
		// The previous color stays stored but is not drawn, so the center shows only the current
		// choice.
		colorPicker.setShowOldCenterColor(false);
		colorPicker.setColor(defaultColor);
	}
}
