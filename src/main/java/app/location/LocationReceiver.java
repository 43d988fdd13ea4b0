package app.location;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.common.APL;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Set;

public class LocationReceiver implements AMapLocationListener {
	public final APL owner;

	public LocationReceiver(APL service) {
		owner = service;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A non-zero error code rejects the fix before any state on owner is touched.
		if (amapLocation.getErrorCode() != 0) {
			Log.d("AllMyLocations", StringUtils.newStringBuilder("Location error:").append(amapLocation.getErrorCode()).append(",")
					.append(amapLocation.getErrorInfo()).toString());
			return;
		}

		owner.startTime = amapLocation.getTime();
		owner.lastLatitude = amapLocation.getLatitude();
		owner.lastLongitude = amapLocation.getLongitude();
		// lastBearing receives the speed here, and that speed is the value passed to
		// isLocationFresh.
		owner.lastBearing = amapLocation.getSpeed();
		owner.lastAccuracy = amapLocation.getAccuracy();

		String startTimeStr = AppUtils.formatTimestamp(owner.startTime, 19);

		if (!owner.isLocationFresh(owner.startTime, owner.lastBearing)) {
			Log.e("AllMyLocations", "PL:" + "error location time:" + startTimeStr);
				return;
		}
		// Fixes within 0.001 degrees of both zero axes, about 110 m, count as invalid.
		if(Math.abs(owner.lastLatitude)<0.001 && Math.abs(owner.lastLongitude)<0.001) {
			Log.e("AllMyLocations", "PL:" + "error location lat/lng=0");
			return;
		}

		SharedPreferences.Editor edit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner.appContext).edit();
		edit.putLong("PREF_CURRENT_LOCATION_TIME", amapLocation.getTime());
		// Stored as float: near 116 degrees that keeps steps of roughly 0.8 m.
		edit.putFloat("PREF_CURRENT_LATITUDE", (float) amapLocation.getLatitude());
		edit.putFloat("PREF_CURRENT_LONGITUDE", (float) amapLocation.getLongitude());
		edit.apply();

		if (MyApp.isDbOpen()) {
			// Only strictly newer fixes are written; a fix repeating the last timestamp is
			// skipped.
			if (owner.startTime > owner.lastFixTime) {
				// 仅GPS定位（类型1）时保存海拔、速度和方向
				boolean isGps = amapLocation.getLocationType() == 1;
				ContentValues values = new ContentValues();
				values.put("lat", amapLocation.getLatitude());
				values.put("lng", amapLocation.getLongitude());
				// -999 marks a value that is unknown because the fix did not come from GPS.
				values.put("alt", isGps ? amapLocation.getAltitude() : -999.0);
				values.put("speed", isGps ? amapLocation.getSpeed() : -999.0f);
				values.put("bearing", isGps ? amapLocation.getBearing() : -999.0f);
				values.put("accuracy", amapLocation.hasAccuracy() ? amapLocation.getAccuracy() : -999.0f);
				values.put("location_time", amapLocation.getTime());
				try {
					// A conflicting row is ignored instead of raising an error. Any SQLException
					// is logged and not rethrown.
					RouteDatabase.db.insertWithOnConflict("tLocation", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
				} catch (SQLException e) {
					Log.e("AllMyLocations", StringUtils.newStringBuilder("Exception of saveLocation:").append(e.toString()).toString());
				}
			}

		} else {
			MobclickAgent.onEvent(owner.appContext, "Error_APL_NoDB");
			Log.e("AllMyLocations", "Error_APL_NoDB----");
		}

		// Advanced even when the database is closed, so a fix that was not stored is not retried.
		owner.lastFixTime = owner.startTime;

		// notify local receivers of the new location
		owner.showLocationIntent.putExtra("com.privilia.android.allmylocations.intentExtraName_location", amapLocation);
		d.p.a.a broadcastManager = owner.prefs;
		Intent intent = owner.showLocationIntent;
		// Matching, flag reset and queueing happen under one lock, so the c flags never leak
		// between broadcasts.
		synchronized (broadcastManager.b) {
			String action = intent.getAction();
			String type = intent.resolveTypeIfNeeded(broadcastManager.a.getContentResolver());
			Uri data = intent.getData();
			String scheme = intent.getScheme();
			Set<String> categories = intent.getCategories();
			boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
			if (debug) {
				Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
			}
			ArrayList entries = broadcastManager.c.get(intent.getAction());
			if (entries != null) {
				if (debug) {
					Log.v("LocalBroadcastManager", "Action list: " + entries);
				}
				ArrayList<d.p.a.a.c_2> receivers = null;
				for (int index = 0; index < entries.size(); index++) {
					d.p.a.a.c_2 receiver = (d.p.a.a.c_2) entries.get(index);
					if (debug) {
						Log.v("LocalBroadcastManager", "Matching against filter " + receiver.a);
					}
					// c marks a receiver already collected for this intent, so a receiver listed
					// twice is added once.
					if (receiver.c) {
						if (debug) {
							Log.v("LocalBroadcastManager", "  Filter's target already added");
						}
					} else {
						int match = receiver.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
						if (match >= 0) {
							if (debug) {
								Log.v("LocalBroadcastManager",
										"  Filter matched!  match=0x" + Integer.toHexString(match));
							}
							if (receivers == null) {
								receivers = new ArrayList<>();
							}
							receivers.add(receiver);
							receiver.c = true;
						} else if (debug) {
							Log.v("LocalBroadcastManager",
									"  Filter did not match: " + (match != -4
									? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data"
									: "action" : "category"));
						}
					}
				}
				if (receivers != null) {
					for (int index = 0; index < receivers.size(); index++) {
						// Flags are reset before queueing so the next broadcast can match these
						// receivers again.
						receivers.get(index).c = false;
					}
					broadcastManager.d.add(new d.p.a.a.b(intent, receivers));
					// Message 1 is sent only if none is pending, so several queued broadcasts
					// share one delivery pass.
					if (!broadcastManager.e.hasMessages(1)) {
						broadcastManager.e.sendEmptyMessage(1);
					}
				}
			}
		}
	}
}
