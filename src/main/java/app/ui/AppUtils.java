/*
 * Static helpers shared across the app: pixel conversion, local-time day and year boundaries,
 * network checks, default-preference read and write wrappers, MediaStore image queries, ellipsoid
 * distance, and text formatting for speed, distance, duration and coordinates. No method keeps
 * state of its own apart from the shared DecimalFormat fields and the default SharedPreferences,
 * which the private prefs helper opens on each call. The two photo probes store
 * PREF_QUERY_PHOTO_TIME and PREF_QUERY_PHOTO_ORIENTATION, choosing a column name or flag from
 * whether a sample query works, and report the outcome as analytics events. The camera photo
 * queries filter on the datetaken column and the Camera bucket.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.privilia.android.allmylocations.bean.PhotoBean;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;


public class AppUtils {
    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast, which truncates: density 2.75
     * and 10 dp give 27.5 + 0.5 = 28. The cast truncates toward zero, so this rounding holds only
     * for non-negative products.
     */
    public static int dpToPx(float density, int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Every preference helper in this class goes through the default SharedPreferences, so keys
     * written by the put methods are the ones the getters and the photo probes read back.
     */
    private static SharedPreferences prefs(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Computed once when the class loads, through dateToMillis, so they use the device time zone
     * in effect at that moment.
     */
    public static final long START_DATE_MILLIS = AppUtils.dateToMillis(2022, 6, 1);
    public static final long END_DATE_MILLIS = AppUtils.dateToMillis(2022, 10, 1);
    public static final int THEME_BLUE = Color.argb(255, 58, 115, 226);
    private static final int color_orange = Color.argb(200, 220, 20, 20);
    public static final int ACCENT_COLOR = Color.argb(255, 58, 115, 226);

    /**
     * Shared by the format methods below. The ##0 part always prints at least one integer digit,
     * so 0.5 becomes 0.5 rather than .5. The fields are public and not final, so reassigning one
     * changes every caller.
     */
    public static DecimalFormat INTEGER_FORMAT = new DecimalFormat("##0");
    public static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("##0.0");
    public static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("##0.00");
    public static DecimalFormat SIX_DECIMAL_FORMAT = new DecimalFormat("##0.000000");

    /**
     * Month is 1-based here and shifted to Calendar's 0-based month, and the result is local
     * midnight in the default time zone. Calendar is lenient by default, so month 13 rolls into
     * the next year instead of failing.
     */
    public static long dateToMillis(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Clears the time fields of the current instant, giving local midnight of today.
     */
    public static long getStartOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Same truncation as getStartOfToday, applied to the given instant, so every time within one
     * local day maps to the same value.
     */
    public static long getStartOfDay(long pointDayMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(pointDayMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the current year and moves to local midnight on January 1st. Setting DAY_OF_YEAR after
     * MONTH is what pins the day.
     */
    public static long getStartOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Steps the year back by one before resetting to January 1st, so the result is local midnight
     * at the start of the previous calendar year.
     */
    public static long getStartOfLastYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Maps the route types 2001..2008 to 0..7. Any other type also returns 0, the same index as
     * 2001.
     */
    public static int routeTypeToIndex(int routeType) {
        if (routeType >= 2001 && routeType <= 2008) {
            return routeType - 2001;
        }
        return 0;
    }

    /**
     * Returns false when the connectivity service is absent, when there is no active network, or
     * when that network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Same test as isNetworkAvailable, for a manager the caller already holds.
     */
    public static boolean isNetworkInfoConnected(ConnectivityManager connectivityManager) {
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * With no stored PREF_DEADLINE the default 0 is used, so the current time is always at or past
     * it and this returns true until a deadline is saved.
     */
    public static boolean isDeadlinePassed(Context context) {
        SharedPreferences prefs = prefs(context);
        long deadline = prefs.getLong("PREF_DEADLINE", 0);
        return System.currentTimeMillis() >= deadline;
    }

    /**
     * Chooses which MediaStore column later photo queries treat as the photo time and stores it
     * under PREF_QUERY_PHOTO_TIME. On Android Q and later it picks datetaken without querying.
     * Below Q it stores date_added and upgrades to datetaken only when a sample of dates looks
     * valid.
     */
    public static void checkPhotoTimeField(Context context, ContentResolver resolver) {
        final String TAG = "AllMyLocations";
        Log.d(TAG, "Begin to exam field1---");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.d(TAG, "dateTaken---");
            MobclickAgent.onEvent(context, "PhotoTime-Q");
            SharedPreferences.Editor editor = prefs(context).edit();
            editor.putString("PREF_QUERY_PHOTO_TIME", "datetaken");
            editor.apply();
            return;
        }

        // The fallback is written before the query, so each early return below leaves date_added
        // in place.
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString("PREF_QUERY_PHOTO_TIME", "date_added");
        editor.apply();

        String[] projections = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN
        };

        long minDateTime = dateToMillis(2000, 1, 1);
        Cursor cursor = null;
        try {
            // The limit is appended to the sort clause, so at most 100 images with the oldest date
            // taken are sampled. If the query is rejected, the fallback stays and the method
            // returns.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " ASC limit 100");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "java.lang.IllegalArgumentException-1", e);
            MobclickAgent.onEvent(context, "PhotoTime-NullDateTaken");
            return;
        }

        if (cursor == null) {
            Log.e(TAG, "Return - cursor null");
            MobclickAgent.onEvent(context, "PhotoTime-DateAdded");
            return;
        }

        int normalCount = 0;
        int total = cursor.getCount();
        final int colDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        // Counts the sampled rows whose date taken is later than minDateTime.
        while (cursor.moveToNext()) {
            long dateTaken = cursor.getLong(colDateTaken);
            if (dateTaken > minDateTime) {
                normalCount++;
            }
        }

        cursor.close();

        // Requires strictly more than 80% of the sample: with 100 rows, 81 valid dates switch to
        // datetaken, while 80 keep date_added. An empty result gives 0 > 0, so date_added stays.
        if (normalCount > total * 0.8f) {
            SharedPreferences.Editor editor2 = prefs(context).edit();
            editor2.putString("PREF_QUERY_PHOTO_TIME", "datetaken");
            editor2.apply();

            Log.d(TAG, "dateTaken---");
            MobclickAgent.onEvent(context, "PhotoTime-DateTaken");
        } else {
            Log.d(TAG, "dateAdded---");
            MobclickAgent.onEvent(context, "PhotoTime-DateAdded");
        }
        Log.d(TAG, "End of exam field1---");
    }

    /**
     * Stores under PREF_QUERY_PHOTO_ORIENTATION whether the orientation column can be queried. On
     * Q and later it is set true directly. Below Q it is set false first and turned true only when
     * a two-row query on the column returns a cursor.
     */
    public static void checkPhotoOrientationSupport(Context context, ContentResolver resolver) {
        final String TAG = "AllMyLocations";
        Log.d(TAG, "Begin to exam field2---");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SharedPreferences.Editor editor = prefs(context).edit();
            editor.putBoolean("PREF_QUERY_PHOTO_ORIENTATION", true);
            editor.apply();
            return;
        }

        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putBoolean("PREF_QUERY_PHOTO_ORIENTATION", false);
        editor.apply();

        String[] projections = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION
        };

        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                    null, null, MediaStore.Images.Media._ID + " ASC limit 2");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "java.lang.IllegalArgumentException-2", e);
            MobclickAgent.onEvent(context, "PhotoOrient-Null");
            return;
        }

        if (cursor == null) {
            Log.e(TAG, "Return - cursor null");
            MobclickAgent.onEvent(context, "PhotoOrient-false");
            return;
        }

        // Only the query's success matters, so the cursor is closed without reading any rows
        // before the flag is set true.
        cursor.close();

        {
            SharedPreferences.Editor editor2 = prefs(context).edit();
            editor2.putBoolean("PREF_QUERY_PHOTO_ORIENTATION", true);
            editor2.apply();

            MobclickAgent.onEvent(context, "PhotoOrient-true");
            Log.d(TAG, "End of exam field2---");
        }
    }

    /**
     * Returns camera-bucket images whose date taken lies in [startTime, endTime), oldest first; a
     * null cursor yields an empty list. Latitude and longitude are always 0 in the PhotoBean built
     * here.
     */
    public static ArrayList<PhotoBean> queryCameraPhotos(ContentResolver resolver, long startTime, long endTime) {
        ArrayList<PhotoBean> results = new ArrayList<>();
        String[] projections = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION
        };

        // The long bounds are concatenated into the selection and compared against datetaken,
        // which MediaStore keeps in epoch milliseconds.
        String selection = " datetaken >= " + startTime + " and datetaken < " + endTime
                + " and bucket_display_name = 'Camera' ";

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                selection, null, " datetaken ASC");
        if (cursor == null) {
            return results;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is missing,
        // and with no catch here that reaches the caller.
        int colPhotoPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int colDateTaken = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        int colId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int colOrientation = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(colId);
            int orientation = cursor.getInt(colOrientation);
            double latitude = 0;
            double longitude = 0;
            results.add(new PhotoBean(id, orientation, latitude, longitude, cursor.getString(colPhotoPath),
                    cursor.getLong(colDateTaken)));
        }
        cursor.close();
        return results;
    }

    public static int getMaxAccuracy(Context context) {
        // Falls back to 150 when PREF_MAX_ACCURACY_VALUE has never been stored.
        return getIntPref(context, "PREF_MAX_ACCURACY_VALUE", 150);
    }

    /**
     * Converts an H:M string to minutes since midnight: 08:30 gives 8 * 60 + 30 = 510. A part that
     * is not a number counts as 0, so x:15 gives 15. The string must contain a colon, because
     * arr[1] is read unconditionally.
     */
    public static int parseHourMinute(String colonFormatTime) {
        String[] arr = colonFormatTime.split(":");
        int hour = 0;
        int minute = 0;
        try
        {
            hour = Integer.parseInt(arr[0]);
        }
        catch(NumberFormatException e)
        {
            // keep 0 for a part that is not a number
        }
        try
        {
            minute = Integer.parseInt(arr[1]);
        }
        catch(NumberFormatException e)
        {
            // keep 0 for a part that is not a number
        }
        return hour * 60 + minute;
    }

    /**
     * Below 0.01 m/s the speed is left out and only the accuracy is shown. Otherwise the speed is
     * multiplied by 3.6 to get km/h, so 2.5 m/s prints 9.0km/h. The location is read only when
     * showLocation is true, so it may be null otherwise.
     */
    public static String formatAccuracyInfo(float speedInMeter, int accuracy, LatLng location, boolean showLocation) {
        if(speedInMeter < 0.01f) {

            return "精确度 " + accuracy + "米" +
                    (showLocation ? "\n" + "lat/lng: " + SIX_DECIMAL_FORMAT.format(location.latitude) + "/"
                            + SIX_DECIMAL_FORMAT.format(location.longitude): "");

        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ONE_DECIMAL_FORMAT.format(speedInMeter * 3.6))
                    .append("km/h,  精确度 ").append(accuracy).append("米")
                    .append(showLocation ? ("\n" + "lat/lng: " + SIX_DECIMAL_FORMAT.format(location.latitude) + "/"
                                    + SIX_DECIMAL_FORMAT.format(location.longitude))
                            : "");
            return sb.toString();
        }
    }

    /**
     * Both overloads return an empty string when showLocation is false. This one always uses six
     * decimals.
     */
    public static String formatLatLing(double lat, double lng, boolean showLocation) {
        return (showLocation ? ("lat/lng: " + SIX_DECIMAL_FORMAT.format(lat) + "/"
                + SIX_DECIMAL_FORMAT.format(lng))
                : "");
    }

    public static String formatLatLing(DecimalFormat decimalFormat, double lat, double lng, boolean showLocation) {
        return (showLocation ? ("lat/lng: " + decimalFormat.format(lat) + "/"
                + decimalFormat.format(lng))
                : "");
    }

    /**
     * Unlike formatLatLing, starts with a newline so the result can be appended under another line
     * of text.
     */
    public static String formatLatLing2(DecimalFormat decimalFormat, LatLng location, boolean showLocation) {
        return (showLocation ? ("\n" + "lat/lng: " + decimalFormat.format(location.latitude) + "/"
                + decimalFormat.format(location.longitude))
                : "");
    }

    /**
     * Uses the same selection as queryCameraPhotos but returns only the row count; a null cursor
     * counts as 0.
     */
    public static int countCameraPhotos(ContentResolver resolver, long startTime, long endTime) {
        String selection = " datetaken >= " + startTime + " and datetaken < " + endTime + " and bucket_display_name = 'Camera' ";

        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA
                },
                selection, null, null);

        if (cursor == null) return 0;
        int photoCount = cursor.getCount();
        cursor.close();
        return photoCount;
    }

    /**
     * Formats the value as given, with no unit conversion, and picks the precision by size: 0.5
     * gives 0.50km/h, 12.34 gives 12.3km/h and 150 gives 150km/h.
     */
    public static String formatSpeedKmh(float speedInM) {
        String speedStr;
        if (speedInM < 1) {
            speedStr = TWO_DECIMAL_FORMAT.format(speedInM);
        } else if (speedInM < 100) {
            speedStr = ONE_DECIMAL_FORMAT.format(speedInM);
        } else {
            speedStr = INTEGER_FORMAT.format(speedInM);
        }
        speedStr += "km/h";
        return speedStr;
    }

    /**
     * Zero speed returns an empty string, which also avoids dividing by zero. Otherwise 3600 /
     * speed is truncated to whole seconds and split into minutes and seconds: a speed of 12 gives
     * 300 seconds, printed as 5'0".
     */
    public static String formatPace(float speedInM) {
        if (speedInM == 0.0f) {
            return "";
        }
        int paceTime = (int)(3600 / speedInM);
        int minute = paceTime / 60;
        int second = paceTime % 60;
        return minute < 0 ? second + "\"" : minute + "'" + second + "\"";
    }

    /**
     * Splits the total into hours, minutes and seconds and pads each to two digits: 3725 gives
     * 01:02:05. Hours are not capped, so 100 or more print three digits.
     */
    public static String formatSeconds(int totalSeconds) {
        int hour = totalSeconds / 3600;
        totalSeconds = totalSeconds % 3600;

        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(hour < 10 ? "0" : "").append(hour).append(":")
                .append(minute < 10 ? "0" : "").append(minute).append(":")
                .append(second < 10 ? "0" : "").append(second);
        return sb.toString();
    }

    /**
     * Below 0.1 m the result is a bare 0 with no unit. Under 100 m it shows one decimal (56.78
     * gives 56.8m), under 1000 m whole meters, under 10 km two decimals in km (2500 gives 2.50km),
     * and beyond that one decimal in km.
     */
    public static String formatDistance(float distanceInMeter) {
        if (distanceInMeter < 0.1f) {
            return "0";
        } else if (distanceInMeter < 100) {
            return ONE_DECIMAL_FORMAT.format(distanceInMeter) + "m";
        } else if (distanceInMeter < 1000) {
            return INTEGER_FORMAT.format(distanceInMeter) + "m";
        } else if (distanceInMeter < 10000) {
            return TWO_DECIMAL_FORMAT.format(distanceInMeter / 1000) + "km";
        }
        return ONE_DECIMAL_FORMAT.format(distanceInMeter / 1000) + "km";
    }

    public static String formatDistanceMeters(float distanceInMeter) {
        // An input of exactly 9999 or -9999 prints as a dash; every other value is rounded to
        // whole meters.
        if(Math.abs(distanceInMeter) == 9999.0f) {
            return "-";
        }
        return INTEGER_FORMAT.format(distanceInMeter) + "m";
    }

    /**
     * Anything under one second prints a dash. Hours do not wrap at 24: 3,725,000 ms is 3725 s and
     * gives 01:02:05.
     */
    public static String formatDurationHms(long milliseconds) {
        if (milliseconds < 1000) {
            return "-";
        }

        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long leftSeconds = seconds - minutes * 60;
        long leftMinutes = minutes - hours * 60;

        String strSecond = Long.toString(leftSeconds);
        if (strSecond.length() < 2) {
            strSecond = "0" + strSecond;
        }
        String strMinute = Long.toString(leftMinutes);
        if (strMinute.length() < 2) {
            strMinute = "0" + strMinute;
        }
        String strHour = Long.toString(hours);
        if (strHour.length() < 2) {
            strHour = "0" + strHour;
        }
        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * Under one second returns an empty string. The result is hours and leftover minutes as
     * two-digit fields, so 3,725,000 ms gives 01:02 and the seconds remainder does not appear.
     */
    public static String formatDurationShort(long milliseconds) {
        if (milliseconds < 1000) {
            return "";
        }

        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long leftSeconds = seconds - minutes * 60;
        long leftMinutes = minutes - hours * 60;

        int ls = Long.toString(leftSeconds).length();
        String strSecond = Long.toString(leftMinutes);
        if (strSecond.length() < 2) {
            strSecond = "0" + strSecond;
        }
        String strMinute = Long.toString(hours);
        if (strMinute.length() < 2) {
            strMinute = "0" + strMinute;
        }
        return strMinute + ":" + strSecond;
    }

    /**
     * Trims the text, replaces single and double quotes with a backtick, and replaces carriage
     * returns and newlines with spaces, so the result has no quote characters and fits on one
     * line. A null text throws NullPointerException at trim.
     */
    public static String sanitizeText(String text) {
        String upperText = text.trim();
        String quote = "'";
        upperText = upperText.replace(quote.charAt(0), '`');
        upperText = upperText.replace('"', '`');
        upperText = upperText.replace('\n', ' ').replace('\r', ' ');
        return upperText;
    }

    /**
     * Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f with at least one fraction digit, so for
     * four-digit years it is at least 21 characters and the cap of 21 keeps substring in range.
     * maxLen 10 keeps the date, 19 drops the fraction, 0 returns the whole string, and a negative
     * value throws.
     */
    public static String formatTimestamp(long timestamp, int maxLen) {
        if (maxLen == 0) {
            return new Timestamp(timestamp).toString();
        } else {
            return new Timestamp(timestamp).toString().substring(0, Math.min(maxLen, 21));
        }
    }

    // Vincenty inverse formula on the WGS-84 ellipsoid, result in meters
    public static float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        // Latitudes are converted from degrees to radians and then to reduced latitudes on the
        // ellipsoid. The longitude difference below is also in radians.
        double u1 = Math.atan(Math.tan(lat1 * 0.017453292519943295) * 0.996647189328169);
        double u2 = Math.atan(Math.tan(lat2 * 0.017453292519943295) * 0.996647189328169);
        double cosU1 = Math.cos(u1);
        double cosU2 = Math.cos(u2);
        double sinU1 = Math.sin(u1);
        double sinU2 = Math.sin(u2);
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        double lngDiff = 0.017453292519943295 * lng2 - lng1 * 0.017453292519943295;
        double lambda = lngDiff;
        int i = 0;
        double coefA = 0.0;
        double sigma = 0.0;
        double deltaSigma = 0.0;
        // Iterates lambda for at most 20 passes and stops early when its relative change drops
        // below 1e-12. If it never converges, the last computed sigma, coefA and deltaSigma are
        // used.
        while (i < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(t2 * t2 + t1 * t1);
            double cosSigma = cosLambda * cosU1cosU2 + sinU1sinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // Guards the two divisions: coincident points give sinSigma 0, and two points on the
            // equator give cosSqAlpha 0.
            if (sinSigma == 0.0) {
                sinAlpha = 0.0;
            } else {
                sinAlpha = sinLambda * cosU1cosU2 / sinSigma;
            }
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            double cos2SigmaM;
            if (cosSqAlpha == 0.0) {
                cos2SigmaM = 0.0;
            } else {
                cos2SigmaM = cosSigma - sinU1sinU2 * 2.0 / cosSqAlpha;
            }
            double uSq = 0.006739496756586903 * cosSqAlpha;
            coefA = (((320.0 - 175.0 * uSq) * uSq + -768.0) * uSq + 4096.0) * (uSq / 16384.0) + 1.0;
            double coefB = (((74.0 - 47.0 * uSq) * uSq + -128.0) * uSq + 256.0) * (uSq / 1024.0);
            double coefC = ((4.0 - cosSqAlpha * 3.0) * 0.0033528106718309896 + 4.0) * (0.00020955066698943685 * cosSqAlpha);
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            deltaSigma = (((cos2SigmaMSq * 2.0 + -1.0) * cosSigma
                    - (cos2SigmaMSq * 4.0 + -3.0) * ((sinSigma * 4.0 * sinSigma + -3.0) * (coefB / 6.0 * cos2SigmaM)))
                    * (coefB / 4.0) + cos2SigmaM) * (coefB * sinSigma);
            double newLambda = (((2.0 * cos2SigmaM * cos2SigmaM + -1.0) * (coefC * cosSigma) + cos2SigmaM)
                    * (sinSigma * coefC) + sigma)
                    * ((1.0 - coefC) * 0.0033528106718309896 * sinAlpha) + lngDiff;
            if (Math.abs((newLambda - lambda) / newLambda) < 1.0E-12) {
                break;
            }
            i++;
            lambda = newLambda;
        }
        // Identical points give sigma 0 and a deltaSigma scaled by sinSigma 0, so the distance is
        // 0. The double result is narrowed to float.
        return (float) (6.3567523142E06 * coefA * (sigma - deltaSigma));
    }

    /**
     * Each setter writes through apply, which updates the in-memory preferences at once and saves
     * to disk in the background, so a read right afterwards sees the new value.
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor  = prefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences.Editor editor  = prefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor  = prefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor  = prefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Each getter returns defaultValue when the key is absent. A key stored with a different type
     * throws ClassCastException.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = prefs(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = prefs(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = prefs(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = prefs(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Stores the time and type under PREF_MARKER_TIME and PREF_MARKER_TYPE. MapClickListener
     * attaches such a bundle to each new marker through setObject.
     */
    public static Bundle createMarkerBundle(long time, String markerType) {
        Bundle bundle = new Bundle();
        bundle.putLong("PREF_MARKER_TIME", time);
        bundle.putString("PREF_MARKER_TYPE", markerType);
        return bundle;
    }
}
