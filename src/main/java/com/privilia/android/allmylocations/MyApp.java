/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other screens
 * read and write: the route database, the user id, tracking and sharing flags, and statistics of
 * the current route. onCreate stores the instance first because openDb needs it. It then starts
 * analytics, opens the database and makes sure a user id exists. On a first run it also records
 * the install time and a deadline in preferences.
 */
package com.privilia.android.allmylocations;

import android.app.Application;
import android.util.Log;

import com.amap.api.maps.model.LatLngBounds;
import com.privilia.android.allmylocations.bean.MyRouteBean;
import com.privilia.android.allmylocations.bean.SharedRouteBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.util.UUID;

public class MyApp extends Application{
	public static String userId;
	public static MyApp instance;
	public static RouteDatabase db;

	public static boolean isTracking = false;
	public static SharedRouteBean sharedRoute;
	public static MyRouteBean currentRoute;
	public static double lastDistance = 0d;

	public static boolean isFirstRun;

	public static int selectedPhotoCount;
	public static float routeDistance,routeMaxSpeed,routeAverageAltitude,routeMaxAltitude;
	public static boolean isSharing = false;
	public static LatLngBounds mapBounds;
	public static float routeMinAltitude = 0,routeAscent = 0;
	public static float routeDescent;
	public static boolean isMapReady = false;
	
	/**
	 * Reuses the id stored in the database. Only when that comes back empty does it build a
	 * 32-character uppercase hex id from a random UUID with the hyphens stripped, and save it so
	 * later launches get the same id. Needs db assigned by openDb first.
	 */
	public final void initUserId(){
		userId = db.getUuid();
		if ("".equals(userId)){
			userId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			db.saveUuid(userId);
			Log.d("AllMyLocations", "id2:"+userId+", saved!");
		}
	}

	public static boolean isDbOpen() {
		return null != db && db.isDatabaseOpen();
	}
	
	/**
	 * Replaces db on each call and needs instance already set; a failed open is only logged, and
	 * isDbOpen reports it to later callers.
	 */
	public static void openDb(){
		db = new RouteDatabase(instance.getApplicationContext());

		db.openDatabase();
		if (!db.isDatabaseOpen()){
	    	Log.e("AllMyLocations", "Failed to open DB---.");
	    }
	}
    
	/**
	 * Saves now as an install time, then reads back the first install time kept by the database,
	 * which can be earlier than now, and stores that in preferences.
	 */
	public static void initInstallTime() {
        if (!isDbOpen()) {
            Log.e("AllMyLocations", "DB Error");
            return;
        }
        long now = System.currentTimeMillis();
		db.saveAppInstallTime(now);
		long firstInstallTime = db.getFirstInstallTime();
        AppUtils.putLongPref(instance.getApplicationContext(), "PREF_INSTALL_TIME", firstInstallTime);
		long deadline = db.getLatestPayDeadline();
		// With no paid deadline on record, the deadline is the first install plus 300 days:
		// 1000l*60*60*24*300 = 25,920,000,000 ms. The l suffix keeps the product in long, since
		// the value exceeds the int range.
		if (deadline == 0l) deadline = firstInstallTime+1000l*60*60*24*300;
        AppUtils.putLongPref(instance.getApplicationContext(), "PREF_DEADLINE", deadline);
        Log.d("AllMyLocations", "MyApp deadline:" + AppUtils.formatTimestamp(deadline, 19));
    }
	
	@Override 
	public void onCreate() { 
		super.onCreate();

		Log.d("AllMyLocations", "AppCreate:");
		
		instance = this;

		UMConfigure.preInit(this, getString(R.string.umeng_appkey), "Umeng");
		UMConfigure.init(this,getString(R.string.umeng_appkey),"Umeng", UMConfigure.DEVICE_TYPE_PHONE,null);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		AppUtils.putStringPref(instance.getApplicationContext(), "PREF_APP_VERSION", getString(R.string.app_version));

		openDb();

		initUserId();

		// A zero preference means the install time was never written for this app data, so the
		// database-backed step runs only then.
		if (0l == AppUtils.getLongPref(instance.getApplicationContext(), "PREF_INSTALL_TIME", 0l)) {
			initInstallTime();
		}

		Log.d("AllMyLocations", "AppCreate: finished");
	}
}
