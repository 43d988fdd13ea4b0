/*
 * Gatekeeper screen shown before the main screen. It first requires the privacy agreement, then
 * checks location and storage permissions, and forwards to MainActivity once both are held or
 * after the user answers a permission request. refreshPermissionState fills the two flags that
 * onCreate and requestNeededPermissions read, and onRequestPermissionsResult updates them from the
 * answers. Buttons and links are wired to separate listener classes that receive this activity.
 */
package com.privilia.android.allmylocations;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;

import app.ui.AgreementClickListener;
import app.ui.AppUtils;
import app.ui.PermissionActionListener;
import app.ui.PermissionClickListener;
import app.ui.PrivacyAgreeListener;
import app.ui.PrivacyClickListener;
import app.ui.PrivacyDialogListener;

/**
 * 权限检查并获取。
 */
public class PermissionActivity extends AppCompatActivity {
	public static final int NO_REQUEST = 0;
	/**
	 * On API 29 and up the location flag tracks background location, below that fine location;
	 * below API 23 both are true.
	 */
	public boolean hasLocationPermission, hasStoragePermission;

	public Context activityContext;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityContext = this;

		SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
		boolean hasAgreePrivacy = pref.getBoolean("PREF_AGREE_PRIVACY", false);

		int theme = AppUtils.THEME_BLUE;
		// Until the user agrees, only the privacy panel is shown, and the method returns before
		// the map SDKs are told of any agreement or any permission is checked.
		if (!hasAgreePrivacy) {
			setContentView(R.layout.activity_permission);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.llPrivacy).setVisibility(View.VISIBLE);
			findViewById(R.id.llPermission).setVisibility(View.GONE);
			findViewById(R.id.llAction).setVisibility(View.GONE);
			findViewById(R.id.btnRefuse).setOnClickListener(new PrivacyDialogListener(this));
			findViewById(R.id.btnAgree).setOnClickListener(new PrivacyAgreeListener(this));
			bindPrivacyLinks();
			findViewById(R.id.btnOk).setOnClickListener(new PermissionActionListener(this));
			return;
		}
		// Reaching here means the agreement was stored, so the map and search SDKs are marked as
		// having shown their privacy terms and had them agreed to.
		MapsInitializer.updatePrivacyShow(this, true, true);
		MapsInitializer.updatePrivacyAgree(this, true);
		ServiceSettings.updatePrivacyShow(this,true,true);
		ServiceSettings.updatePrivacyAgree(this,true);

		refreshPermissionState();
		// With both permissions already held, this screen never shows and goes straight to the
		// main screen.
		if (hasLocationPermission && hasStoragePermission) goToMain();
		else {
			setContentView(R.layout.activity_permission);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			findViewById(R.id.llPrivacy).setVisibility(View.GONE);
			findViewById(R.id.llPermission).setVisibility(View.VISIBLE);
			findViewById(R.id.llAction).setVisibility(View.VISIBLE);
			bindPrivacyLinks();
			findViewById(R.id.btnOk).setOnClickListener(new PermissionClickListener(this));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty result, as when a request is interrupted, returns without leaving this screen.
		if (grantResults.length == 0) return;

		// Code 22 is the storage-only request, so its single answer is the storage grant.
		if (requestCode == 22) {
			hasStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
		} else if (requestCode == 23) {
			// Code 23 can carry several permissions, so each answer is matched by name. Fine
			// location decides the location flag only below API 29; from 29 on, the background
			// answer decides it.
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
					hasLocationPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				} else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) hasLocationPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				} else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					hasStoragePermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				} else if (permissions[i].equals(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
					boolean hasAccessMediaLocation = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				}
			}
		}
		// The main screen opens whatever the answers were.
		goToMain();
	}

	/**
	 * Example on API 29 with neither permission: the first branch asks for fine location,
	 * background location and storage under code 23. With only storage missing, a lone storage
	 * request goes out under code 22. With both held, or below API 23, nothing is asked and the
	 * main screen opens.
	 */
	public final void requestNeededPermissions() {
		refreshPermissionState();

		String[] permissions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasLocationPermission) {
				if (!hasStoragePermission)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
						permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_BACKGROUND_LOCATION,
							Manifest.permission.READ_EXTERNAL_STORAGE};
					else
						permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_EXTERNAL_STORAGE};
				else
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
						permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_BACKGROUND_LOCATION};
					else
						permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
				requestPermissions(permissions, 23);
			} else if (!hasStoragePermission) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
			} else goToMain();
		} else goToMain();
	}

	public final void refreshPermissionState() {
		// Below API 23 permissions are granted at install, so both flags are simply set to true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					== PackageManager.PERMISSION_GRANTED;
			hasStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			boolean hasAccessMediaLocation = checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED;
			hasStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
		} else {
			hasLocationPermission = true;
			hasStoragePermission = true;
		}
	}

	public final void bindPrivacyLinks() {
		findViewById(R.id.tvPrivacy).setOnClickListener(new PrivacyClickListener(this));
		findViewById(R.id.tvAgreement).setOnClickListener(new AgreementClickListener(this));
	}

	/**
	 * type is passed on so the viewer can open on the privacy tab or the agreement tab; the
	 * request code is 24.
	 */
	public final void openPrivacyPage(String type) {
		Intent intent = new Intent(activityContext, PrivacyAndAgreementActivity.class);
		intent.putExtra("com.zihua.android.libcommonsv7.intentExtraName_url_privacy",
				"https://www.appmaker.example/privacy/amlc/?t=4");
		intent.putExtra("com.zihua.android.libcommonsv7.intentExtraName_url_agreement",
				"https://www.appmaker.example/privacy/amlc/ua.html?t=4");
		intent.putExtra("com.zihua.android.libcommonsv7.intentExtraName_privacy_agreement", type);
		startActivityForResult(intent, 24);
	}

	/**
	 * finish removes this screen, so backing out of the main screen does not return here.
	 */
	public final void goToMain() {
		Intent intent = new Intent(activityContext, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
