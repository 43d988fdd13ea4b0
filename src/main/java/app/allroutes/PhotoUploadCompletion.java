/*
 * Handles the result of one photo upload through the Qiniu SDK. The photo's path, coordinates and
 * take time are captured at construction because the callback only receives the key, response info
 * and JSON body. On success a row is stored in tUploadedPhoto. On failure the activity's handler
 * gets message 89 and the details are logged. Message 91 is sent after either outcome.
 */
package app.allroutes;

import android.content.ContentValues;
import android.util.Log;

import com.privilia.android.allmylocations.routelist.RouteShareActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import app.ui.RouteDatabase;

import org.json.JSONObject;

final public class PhotoUploadCompletion implements UpCompletionHandler {
    final public RouteShareActivity activity;

    final public String path;
    final public double latitude;
    final public double longitude;
    final public long takeTime;

    public PhotoUploadCompletion(
            RouteShareActivity activity,
            String path,
            double latitude,
            double longitude,
            long takeTime
    ) {
        this.activity = activity;
        this.path = path;
        this.latitude = latitude;
        this.longitude = longitude;
        this.takeTime = takeTime;
    }

    @Override
    public final void complete(String key, ResponseInfo info, JSONObject response) {
        final RouteShareActivity a = activity;

        if (info.isOK()) {
            // The insert goes through the static RouteDatabase.db, but only while the activity's
            // own database reference is open; otherwise a successful upload is logged without
            // being recorded.
            if (a.database != null && a.database.isDatabaseOpen()) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("lat", latitude);
                values.put("lng", longitude);
                values.put("takeTime", takeTime);
                values.put("makeTime", System.currentTimeMillis());
                RouteDatabase.db.insertWithOnConflict("tUploadedPhoto", "_id", values, 4);
            }
            Log.d("AllMyLocations", "Photo upload succeed---");
        } else {
            a.handler.sendEmptyMessage(89);
            Log.d("AllMyLocations", "PHOTO UPLOAD response:" + info.toString());
            if (response != null){
                Log.d("AllMyLocations", "-PHOTO UPLOAD:" + response.toString());
            }
        }
        a.handler.sendEmptyMessage(91);
    }
}
