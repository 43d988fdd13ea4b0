/*
 * Holds one recorded day: its yyyy-MM-dd text, a period in milliseconds and a photo count.
 * startTime is that day's midnight, parsed once in the constructor, and getMidnight returns the
 * same value.
 */
package com.privilia.android.allmylocations;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationDate {
	private static final String TAG = "AllMyLocations";
	private String locationDate;
	private long period;
	private long startTime;

	/**
	 * One parser is shared by all instances. It uses the default time zone, so startTime is local
	 * midnight.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private int photoCount;

	LocationDate(String date, long period, int photoCount) {
		locationDate = date;
		this.period = period;
		this.photoCount = photoCount;
		startTime = 0;
		try {
			// If the text does not parse, or is null, the error is logged and startTime stays 0.
			startTime = dateFormat.parse(date).getTime();
		} catch (Exception e) {
			Log.e(TAG, "LocationDate Exception:", e);
		}
	}

	public String getLocationDate() {
		return locationDate;
	}

	public long getPeriod() {
		return period;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getMidnight() {
		return startTime;
	}

	public void setLocationDate(String locationDate) {
		this.locationDate = locationDate;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
