/*
 * Logs a message to the debug log. When the static activity field holds a route detail screen, it
 * also shows the message there as progress text.
 */
package app.importer.gpx;

import android.app.Activity;
import android.util.Log;

import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

public class ImportLog {
    public static Activity activity = null;
    public static boolean verbose = false;
    public static String lastText = "";

    public static void logMessage(String str) {
        Log.d("AllMyLocations", str);
        Activity current = activity;
        if (current instanceof MyRouteDetailActivity) {
            MyRouteDetailActivity detailActivity = (MyRouteDetailActivity) current;
            detailActivity.showProgress(str);
        }
    }
}
