/*
 * Handles each fix from the location client: failed fixes are logged and dropped, good ones are
 * copied into the owning service, filtered for staleness and near-zero coordinates, saved to
 * preferences, inserted into tLocation when newer than the last stored fix, then broadcast
 * locally.
 */
package app.location;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.common.APL;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.RouteDatabase;
import app.util.StringUtils;


public class LocationReceiver implements AMapLocationListener {
	public final APL owner;

	public LocationReceiver(APL service) {
		owner = service;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getErrorCode() != 0) {
			Log.d("AllMyLocations", StringUtils.newStringBuilder("Location error:").append(amapLocation.getErrorCode()).append(",")
					.append(amapLocation.getErrorInfo()).toString());
			return;
		}

		// These fields are overwritten before validation, so they hold the latest fix even if it
		// is rejected below; lastFixTime changes only once both checks pass.
		owner.startTime = amapLocation.getTime();
		owner.lastLatitude = amapLocation.getLatitude();
		owner.lastLongitude = amapLocation.getLongitude();
		owner.lastBearing = amapLocation.getBearing();
		owner.lastAccuracy = amapLocation.getAccuracy();

		String startTimeStr = AppUtils.formatTimestamp(owner.startTime, 19);

		// A false result from owner.isLocationFresh drops the fix before it is stored or
		// broadcast.
		if (!owner.isLocationFresh(owner.startTime, owner.lastAccuracy)) {
			Log.e("AllMyLocations", "PL:" + "error location time:" + startTimeStr);
				return;
		}
		// Both coordinates within 0.001 degrees of zero, e.g. 0.0004 and -0.0002, count as a bad
		// fix; near one axis alone still passes.
		if(Math.abs(owner.lastLatitude)<0.001 && Math.abs(owner.lastLongitude)<0.001) {
			Log.e("AllMyLocations", "PL:" + "error location lat/lng=0");
			return;
		}

		SharedPreferences.Editor edit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner.appContext).edit();
		edit.putLong("PREF_CURRENT_LOCATION_TIME", amapLocation.getTime());
		edit.putFloat("PREF_CURRENT_LATITUDE", (float) amapLocation.getLatitude());
		edit.putFloat("PREF_CURRENT_LONGITUDE", (float) amapLocation.getLongitude());
		edit.apply();

		if (MyApp.isDbOpen()) {
			// A repeated or older timestamp is not inserted again.
			if (owner.startTime > owner.lastFixTime) {
				// 仅GPS定位（类型1）时保存海拔、速度和方向
				boolean isGps = amapLocation.getLocationType() == 1;
				ContentValues values = new ContentValues();
				values.put("lat", amapLocation.getLatitude());
				values.put("lng", amapLocation.getLongitude());
				// Non-GPS fixes store -999 for altitude, speed and bearing; a fix without accuracy
				// stores -999 for accuracy.
				values.put("alt", isGps ? amapLocation.getAltitude() : -999.0);
				values.put("speed", isGps ? amapLocation.getSpeed() : -999.0f);
				values.put("bearing", isGps ? amapLocation.getBearing() : -999.0f);
				values.put("accuracy", amapLocation.hasAccuracy() ? amapLocation.getAccuracy() : -999.0f);
				values.put("location_time", amapLocation.getTime());
				try {
					// Rows breaking a table constraint are skipped, and other SQL errors are only
					// logged, so the broadcast still happens.
					RouteDatabase.db.insertWithOnConflict("tLocation", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
				} catch (SQLException e) {
					Log.e("AllMyLocations", StringUtils.newStringBuilder("Exception of saveLocation:").append(e.toString()).toString());
				}
			}

		} else {
			MobclickAgent.onEvent(owner.appContext, "Error_APL_NoDB");
			Log.e("AllMyLocations", "Error_APL_NoDB----");
		}

		owner.lastFixTime = owner.startTime;

		// notify local receivers of the new location
		owner.showLocationIntent.putExtra("com.example.android.allmylocations.intentExtraName_location", amapLocation);
		// Reuses the owner's single intent, replacing its location extra each time, and sends it
		// only within this app.
		LocalBroadcastManager broadcastManager = owner.prefs;
		Intent intent = owner.showLocationIntent;
		broadcastManager.sendBroadcast(intent);
	}
}
