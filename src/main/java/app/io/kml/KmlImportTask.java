/*
 * Runs a KML/KMZ import off the UI thread and reports the outcome on the import screen. The
 * constructor builds a KmlReader over the given uri. doInBackground opens that uri through the
 * activity's content resolver, passes the stream to the reader's parse, and returns 1, or -1 when
 * any exception escapes, keeping its text in errorMessage. onPostExecute then uses the reader's
 * savedCount and routeName, plus the photo count copied into resultCount, to choose the status
 * text and the analytics event. publish routes text to onProgressUpdate, which shows it in
 * hint3View while the activity is not finishing.
 */
package app.io.kml;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.privilia.android.allmylocations.MyApp;
import com.privilia.android.allmylocations.R;
import com.privilia.android.allmylocations.io.ImportActivity;
import com.umeng.analytics.MobclickAgent;

import app.ui.RouteDatabase;
import app.util.StringUtils;
import app.util2.UriUtils;

import java.io.InputStream;
import java.util.Objects;

/**
 * Raw AsyncTask, so params, progress values and the result all travel as Object; the result
 * returned here is always an Integer, 1 or -1.
 */
public class KmlImportTask extends AsyncTask{
	/**
	 * Stays -1 until a uri import runs, then holds the reader's photo count, which decides between
	 * the plain and the photo-count status message.
	 */
	public int resultCount = -1;
	public final String fileName;
	public final Uri uri;
	public String errorMessage;

	public final KmlReader importer;
	public final ImportActivity activity;

	public KmlImportTask(ImportActivity activity,
                         RouteDatabase store, Uri uri, String mimeType) {
		this.activity = activity;
		this.uri = uri;
		fileName= UriUtils.getFilePath(activity, uri); //only used for logging
		importer = new KmlReader(activity, store, uri, mimeType);
	}

	public void publish(String text){
		// Passing a String[] as the varargs argument hands that array itself to onProgressUpdate,
		// which is why the cast to String[] there succeeds.
		publishProgress(new String[]{text});
	}
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Object doInBackground(Object[] params) {
		StringBuilder sb = StringUtils.newStringBuilder("Begin to read kml/kmz: ");
		StringUtils.appendLog(sb, fileName == null ? "" : fileName, "AllMyLocations");

		int success = 1;
		try {
			// import one uri
			if (uri != null) {
				if (importer.uri != null) {
					InputStream input = importer.activity.getContentResolver().openInputStream(importer.uri);
					if (input != null) {
						importer.parse(input);
					} else {
						Log.d("AllMyLocations", "inputStream null when importing kml/kmz");
					}
				} else {
					Log.d("AllMyLocations", "uri null when importing");
				}
				// Copied even when the reader's uri or the opened stream was null, in which case
				// it is whatever the reader's count holds without parsing.
				resultCount = importer.photoCount;
			} else {
				// A null uri ends here with a NullPointerException from throw null, which the
				// catch below turns into result -1 with the exception text as errorMessage.
				Objects.requireNonNull(importer);
				throw null;
			}
		} catch (Exception e) {
			Log.e("AllMyLocations", "parse kml/kmz error", e);
			errorMessage = e.toString();
			success = -1;
		}
		return success;
	}
	@Override
	public void onProgressUpdate(Object[] values) {
		String[] obj = (String[]) values;
		StringUtils.appendLog(StringUtils.newStringBuilder("KmlReaderTask: onProgressUpdate:"), obj[0], "AllMyLocations");
		if(activity!=null && !activity.isFinishing()){
			activity.hint3View.setText(obj[0]);
		}
	}

	public final void setStatus(String message) {
		if (activity != null && !activity.isFinishing()) {
			activity.hint3View.setText(message);
		}
	}

	/**
	 * Show the import result
	 */
	@Override
	public void onPostExecute(Object o) {
		// Unboxes the Integer from doInBackground; -1 means an exception, and 1 means parsing
		// finished, even if nothing was saved.
		int result = (int) o;
		Log.d("AllMyLocations","---onPostExecute--- ");

		if (-1 == result) {
			if (activity != null ) {
				MobclickAgent.onEvent(activity.context, "Import_kml_error");
			}
			setStatus(activity.getString(R.string.error_gpx_import) + ": " + errorMessage);
			activity.showSendMailButton();
		}else {
			if (activity != null) {
				if (importer.savedCount > 0) {
					MobclickAgent.onEvent(activity.context, "Import_kml_success");
				} else {
					MobclickAgent.onEvent(activity.context, "Import_kml_nothing");
				}
			}
			// Example: savedCount 0 shows the no-locations text and the send-mail button;
			// savedCount 12 with resultCount 3 picks the KMZ message with name, 12 and 3;
			// resultCount 0 or -1 picks the shorter message with name and 12.
			if(importer.savedCount < 1) {
				setStatus(activity.getString(R.string.gpx_import_no_locations));
				activity.showSendMailButton();
			}else {
				if (resultCount < 1) {
					setStatus(activity.getString(R.string.hint_gpx_import, importer.routeName, importer.savedCount));
				} else {
					setStatus(activity.getString(R.string.hint_kmz_import, importer.routeName, importer.savedCount, resultCount));
				}
			}
			// Set on every non-error result, including one that saved nothing.
			MyApp.isMapReady = true;
			MyApp app = MyApp.instance;
		}
	}
}
