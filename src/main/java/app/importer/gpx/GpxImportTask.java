/*
 * Runs a GpxParser on a background thread and reports the outcome in the import activity's status
 * text. doInBackground turns a clean parse into 1, and any exception into -1 with its text saved.
 * onPostExecute then picks an error, success or no-locations message and logs a matching analytics
 * event. It also shows the send-mail button in the error and empty cases.
 */
package app.importer.gpx;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.io.ImportActivity;
import com.umeng.analytics.MobclickAgent;

import app.ui.RouteDatabase;

public class GpxImportTask extends AsyncTask<Void, String, Integer> {
    public final ImportActivity importActivity;
    public GpxParser parser;
    public String errorMessage;

    public GpxImportTask(ImportActivity importActivity, RouteDatabase routeDatabase, Uri uri) {
        this.importActivity = importActivity;
        parser = new GpxParser(importActivity, routeDatabase, uri);
    }

    @Override
    public Integer doInBackground(Void... params) {
        Log.d("AllMyLocations", "Begin to read gpx: ");
        try {
            parser.parse();
            return 1;
        } catch (Exception e) {
            errorMessage = e.toString();
            Log.e("AllMyLocations", "Exception:", e);
            return -1;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public final void setStatus(String statusText) {
        // Status text is skipped once the activity is finishing, so a late result does not touch a
        // closing screen.
        if (!(importActivity == null || importActivity.isFinishing())) {
            importActivity.hint3View.setText(statusText);
        }
    }

    @Override
    public void onPostExecute(Integer code) {
        String message;
        if (code == -1) {
            if (importActivity != null) {
                MobclickAgent.onEvent(importActivity.context, "Import_gpx_error");
            }
            message = errorMessage;
            message = importActivity.getString(R.string.error_gpx_import) + ": " + message;
            setStatus(message);
            importActivity.showSendMailButton();
        } else {
            // Success is judged only by locationCount, the number of track or route points parsed.
            // A file with waypoints alone therefore reports that nothing was imported.
            if (parser.locationCount > 0) {
                if (importActivity != null) {
                    MobclickAgent.onEvent(importActivity.context, "Import_gpx_success");
                }
                message = importActivity.getString(R.string.hint_gpx_import, new Object[] {parser.routeName, parser.locationCount});
                setStatus(message);
            } else {
                if (importActivity != null) {
                    MobclickAgent.onEvent(importActivity.context, "Import_gpx_nothing");
                }
                message = importActivity.getString(R.string.gpx_import_no_locations);
                setStatus(message);
                importActivity.showSendMailButton();
            }
            // The map-ready flag is set after every non-error result, including when no locations
            // were found.
            MyApp.isMapReady = true;
            MyApp app = MyApp.instance;
        }
    }

    @Override
    public void onProgressUpdate(String... values) {
        String message = values[0];
        if (importActivity != null && !importActivity.isFinishing()) {
            importActivity.hint3View.setText(message);
        }
    }
}
