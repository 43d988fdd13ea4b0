/*
 * Holds the shared state for writing the current route out to a content URI. That state is the
 * owning activity, the database, the output name and a writer opened on the URI. The route's name,
 * description and time span are copied from the app-wide current route when the exporter is
 * constructed.
 */
package app.importer.export;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.privilia.android.allmylocations.MainActivity;
import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.routelist.MyRouteDetailActivity;

import app.ui.RouteDatabase;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class RouteExporter {
    public final Activity activity;
    public final RouteDatabase database;
    public final String outputName;
    public PrintWriter writer;
    /**
     * These initializers run before the constructor body, so MyApp.currentRoute must be set before
     * an exporter is created.
     */
    public final String routeName = MyApp.currentRoute.getRouteName();
    public final String routeDesc = MyApp.currentRoute.getRouteDesc();
    public final long startTime = MyApp.currentRoute.getStartTime();
    public final long endTime = MyApp.currentRoute.getEndTime();
    public boolean convertCoords = false;

    public RouteExporter(Activity owner, RouteDatabase db, Uri uri, String name) {
        activity = owner;
        database = db;
        outputName = name;
        try {
            // If the URI cannot be opened, a toast is shown and writer stays null, so callers must
            // check it before writing.
            writer = new PrintWriter(owner.getContentResolver().openOutputStream(uri));
        } catch (FileNotFoundException exception) {
            Toast.makeText(activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }

    /**
     * Progress text is shown only when the owner is a MyRouteDetailActivity.
     */
    public final void showMessage(String message) {
        Activity activity = this.activity;
        if (activity instanceof MyRouteDetailActivity) {
            MyRouteDetailActivity detailActivity = (MyRouteDetailActivity) activity;
            detailActivity.showProgress(message);
        } else if (activity instanceof MainActivity) {
        }
    }
}
